package fensator.contract;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import fensator.ability.PurgatoryFlame;
import fensator.faction.QueenOwnedEntity;

/**
 * The mount of a contract rider: a skeleton horse bound to one {@link ContractRiderEntity}.
 * It takes no damage and ignores player interaction.
 *
 * <p>It vanishes by purgatory flame when anyone else rides it, when its rider is around but not mounted,
 * when it stays riderless too long, or when it falls into the void.
 */
public class ContractWarHorse extends SkeletonHorse implements QueenOwnedEntity {

    /**
     * Also the movement speed used when building the attributes below.
     */
    public static final double MOVEMENT_SPEED = 0.36D;

    private static final String TAG_RIDER = "WarHorseRider";
    private static final String TAG_OWNER = "WarHorseOwner";
    /** Give the rider a moment to actually take the saddle before an empty back counts. */
    private static final int SADDLE_GRACE_TICKS = 20;
    /** Consecutive riderless ticks before the horse vanishes. */
    private static final int ORPHAN_WAIT_TICKS = 200;
    /** Blocks below the dimension's floor at which the horse counts as lost to the void. */
    private static final int VOID_MARGIN = 10;

    private @Nullable UUID riderUuid;
    private @Nullable UUID ownerUuid;
    private int orphanTicks;

    public ContractWarHorse(EntityType<? extends ContractWarHorse> type, Level level) {
        super(type, level);
        this.m_30923_(false);
        this.m_21530_();
    }

    @Override
    public int m_213860_() {
        return 0;
    }

    public boolean m_6149_() {
        return false;
    }

    public static AttributeSupplier.Builder m_30918_() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 15.0D)
                .m_22268_(Attributes.f_22279_, MOVEMENT_SPEED)
                .m_22266_(Attributes.f_22288_);
    }

    // --- setup ----------------------------------------------------------

    /**
     * Bind a rider to this mount and saddle it.
     *
     * @param owner the queen who owns this horse, or {@code null}
     * @param rider the rider this mount answers to
     */
    public void prepareFor(@Nullable UUID owner, UUID rider) {
        this.ownerUuid = owner;
        this.riderUuid = rider;
        // Inventory slot 0 holds the saddle, and slot 1 holds the barding.
        this.m_30651_(true);
        this.m_21530_();
        // The tame owner is set only when an owner is given. A null owner leaves it as it was.
        if (owner != null) {
            this.m_30586_(owner);
        }
        this.f_30520_.m_6836_(0, new ItemStack(Items.f_42450_));    // saddle
    }

    /** Put armor into the horse's armor slot. */
    public void wearIronBarding() {
        this.f_30520_.m_6836_(1, new ItemStack(Items.f_42651_));
    }

    public boolean isWearingBarding() {
        // Only this one item counts as barding. Anything else in slot 1 does not.
        return this.f_30520_.m_8020_(1).m_150930_(Items.f_42651_);
    }

    @Override
    public @Nullable UUID getQueenOwnerUUID() {
        return this.ownerUuid;
    }

    /** The rider this horse stands and falls with. */
    public @Nullable UUID riderUuid() {
        return this.riderUuid;
    }

    // --- owner protection -----------------------------------------------

    @Override
    public boolean m_6673_(DamageSource source) {
        // Every damage source is refused. Loss to the void is handled by the void check in the
        // tick instead.
        return true;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Refuses every player interaction, so no player can mount it or open its inventory by
        // hand.
        return InteractionResult.PASS;
    }

    // --- upkeep -----------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;

        // give the rider a moment to actually take the reins before an empty back counts as an orphan
        if (this.f_19797_ <= SADDLE_GRACE_TICKS) {
            return;
        }

        // fell into the void
        if (this.m_20186_() < this.m_9236_().m_141937_() - VOID_MARGIN) {
            vanish();
            return;
        }

        // a mount carries only the rider it was bound to
        for (Entity passenger : this.m_20197_()) {
            // Any passenger other than the bound rider makes it vanish. With no bound rider, any
            // passenger at all does.
            if (!(passenger instanceof ContractRiderEntity rider)
                    || this.riderUuid == null || !this.riderUuid.equals(rider.m_20148_())) {
                // Passengers are thrown off before the horse is removed.
                this.m_20153_();
                vanish();
                return;
            }
        }

        if (!this.m_20197_().isEmpty()) {
            this.orphanTicks = 0;   // mounted: reset the orphan count
            return;
        }

        // riderless outside the grace window
        Entity rider;
        if (this.riderUuid == null) {
            rider = null;   // no bound rider
        } else if (this.m_9236_() instanceof ServerLevel serverLevel) {
            rider = serverLevel.m_8791_(this.riderUuid);
        } else {
            rider = null;
        }
        // A rider that exists but isn't mounted ends the horse at once. Only a rider that can't be
        // found runs the orphan count.
        if (rider != null) {
            vanish();      // rider is around but not mounted: gone
            return;
        }
        // Vanishes on the 201st consecutive riderless tick, about 10 seconds. Any mounted tick
        // resets the count.
        if (++this.orphanTicks > ORPHAN_WAIT_TICKS) {
            vanish();      // rider gone for too long: gone
        }
    }

    /** Purgatory flame burst, particles and sound, then the horse is removed. */
    public void vanish() {
        if (this.m_9236_() instanceof ServerLevel level) {
            // The owner is looked up among online players, and is null when offline or not set.
            Player ownerPlayer = this.ownerUuid == null ? null
                    : level.m_7654_().m_6846_().m_11259_(this.ownerUuid);
            PurgatoryFlame.explode(level, this.m_20182_(), ownerPlayer);
            level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.6, this.m_20189_(),
                    30, 0.4, 0.7, 0.4, 0.02);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12404_, SoundSource.NEUTRAL, 0.7f, 1.4f);
        }
        this.m_146870_();
    }

    // --- nbt ----------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Barding is stored under its own key. On load it is restored only when that key holds a
        // compound tag (type 10).
        if (!this.f_30520_.m_8020_(1).m_41619_()) {
            tag.m_128365_("WarHorseBarding", this.f_30520_.m_8020_(1).m_41739_(new CompoundTag()));
        }
        if (this.riderUuid != null) {
            tag.m_128362_(TAG_RIDER, this.riderUuid);
        }
        if (this.ownerUuid != null) {
            tag.m_128362_(TAG_OWNER, this.ownerUuid);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("WarHorseBarding", 10)) {
            this.f_30520_.m_6836_(1, ItemStack.m_41712_(tag.m_128469_("WarHorseBarding")));
        }
        // A missing key leaves the rider or owner null.
        this.riderUuid = tag.m_128403_(TAG_RIDER) ? tag.m_128342_(TAG_RIDER) : null;
        this.ownerUuid = tag.m_128403_(TAG_OWNER) ? tag.m_128342_(TAG_OWNER) : null;
    }
}
