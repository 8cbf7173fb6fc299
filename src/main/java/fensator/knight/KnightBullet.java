/*
 * A bullet that flies in a straight line, damages the first living thing it hits and then
 * disappears. Its owner and the knight protection rules decide which targets the hit test may
 * pick. The start point limits the bullet's range and drives travelled(). That start comes from
 * spawn data on the client, from saved NBT after a load, or otherwise from the first tick. Spawn
 * data and NBT both carry this state, so client and server agree on where the shot began.
 */
package fensator.knight;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

import fensator.faction.QueenOwnerProtection;

/** Одна пуля: полёт и удар по всему, кроме своих. */
public final class KnightBullet extends Projectile implements IEntityAdditionalSpawnData
{
    /**
     * This is the default for each bullet; setDamage replaces it, and the saved "Damage" tag
     * restores it on load.
     */
    private float damage = 21.0F;
    /**
     * Stays null until the first tick, spawn data or a loaded tag sets it; the lifetime check in
     * the tick relies on it being set by then.
     */
    private Vec3 start;

    public KnightBullet(EntityType<? extends KnightBullet> type, Level level)
    {
        super(type, level);
        this.m_20242_(true);
    }

    public void setDamage(float damage)
    {
        this.damage = damage;
    }

    /** Сколько пуля успела пролететь. */
    public double travelled(float partial)
    {
        // Before the start is known the answer is 0; after that it is the straight distance from
        // the start to the position interpolated by partial.
        return start == null ? 0 : m_20318_(partial).m_82554_(start);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer)
    {
        // Writes the owner id (or -1 when there is no owner), then the velocity, then the
        // position, three doubles each; readSpawnData must read them in exactly this order.
        buffer.writeInt(this.m_19749_() == null ? -1 : this.m_19749_().m_19879_());
        Vec3 v = this.m_20184_();
        buffer.writeDouble(v.f_82479_);
        buffer.writeDouble(v.f_82480_);
        buffer.writeDouble(v.f_82481_);
        buffer.writeDouble(this.m_20185_());
        buffer.writeDouble(this.m_20186_());
        buffer.writeDouble(this.m_20189_());
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer)
    {
        int ownerId = buffer.readInt();
        // The owner is looked up by id in the client's level, and only when one was sent.
        if (ownerId >= 0) this.m_5602_(this.m_9236_().m_6815_(ownerId));
        this.m_20334_(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        // The position sent at spawn becomes the start, so the client measures travel from the
        // same point as the server.
        this.start = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    @Override protected void m_8097_() {}

    /** Своих не трогает: кого можно бить, решает QueenOwnerProtection. */
    @Override
    protected boolean m_5603_(Entity entity)
    {
        // QueenOwnerProtection only has a say when the owner is a HeadlessKnightEntity and the
        // target is living; any other pairing uses the parent check alone.
        return super.m_5603_(entity) && !(this.m_19749_() instanceof HeadlessKnightEntity knight
            && entity instanceof LivingEntity living
            && !QueenOwnerProtection.mayAttack(knight, living));
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // Only fills the start here when neither spawn data nor a loaded tag has already set it.
        if (this.start == null) this.start = this.m_20182_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        // Hits are resolved only on the server; the client keeps moving the bullet until the
        // server removes it.
        if (!this.m_9236_().f_46443_ && hit.m_6662_() != HitResult.Type.MISS)
        {
            // Урон засчитывается владельцу пули.
            if (hit instanceof EntityHitResult eh
                && eh.m_82443_() instanceof LivingEntity living)
            {
                // The damage source names the bullet as the direct cause and its owner as the
                // attacker; hitting something that is not living still ends the bullet, but deals
                // no damage.
                living.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), this.damage);
            }
            this.m_146870_();
            return;
        }
        // Полёт по прямой, без гравитации.
        Vec3 v = this.m_20184_();
        this.m_146884_(this.m_20182_().m_82549_(v));
        ProjectileUtil.m_37284_(this, 1.0F);
        // Пуля живёт не больше 20 тиков и не дальше 66 блоков от старта.
        if (!this.m_9236_().f_46443_ && (this.f_19797_ > 20 || this.m_20182_().m_82557_(this.start) > 66 * 66))
        {
            // The range check compares squared distance with 66*66 = 4356, so no square root is
            // needed; removal happens only on the server.
            this.m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        // The start is written only once it is known, and loading restores it only when StartX is
        // present.
        tag.m_128350_("Damage", this.damage);
        if (this.start != null)
        {
            tag.m_128347_("StartX", this.start.f_82479_);
            tag.m_128347_("StartY", this.start.f_82480_);
            tag.m_128347_("StartZ", this.start.f_82481_);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        this.damage = tag.m_128457_("Damage");
        if (tag.m_128441_("StartX"))
        {
            this.start = new Vec3(tag.m_128459_("StartX"), tag.m_128459_("StartY"), tag.m_128459_("StartZ"));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        // The Forge spawning packet carries the extra bytes from writeSpawnData to the client.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
