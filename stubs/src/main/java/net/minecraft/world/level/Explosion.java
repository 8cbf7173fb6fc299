// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Explosion: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource,
            @Nullable ExplosionDamageCalculator damageCalculator, double x, double y, double z, float radius,
            boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        // A null calculator becomes the plain one here even when a source entity is given; the
        // real class builds an entity-based one, so that entity's own rules on block resistance
        // and breaking are not applied in this stub.
        this.damageCalculator = damageCalculator == null ? new ExplosionDamageCalculator() : damageCalculator;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.damageSource = damageSource == null ? level.m_269111_().m_269104_(source, m_252906_()) : damageSource;
    }

    public void explode() {
        Set<BlockPos> blown = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) {
                        continue;
                    }
                    double dx = i / 15.0F * 2.0F - 1.0F;
                    double dy = j / 15.0F * 2.0F - 1.0F;
                    double dz = k / 15.0F * 2.0F - 1.0F;
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx = dx / length * 0.3D;
                    dy = dy / length * 0.3D;
                    dz = dz / length * 0.3D;
                    float power = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F);
                    double px = x;
                    double py = y;
                    double pz = z;
                    while (power > 0.0F) {
                        BlockPos pos = BlockPos.m_274561_(px, py, pz);
                        if (level.m_151570_(pos)) {
                            break;
                        }
                        BlockState state = level.m_8055_(pos);
                        var resistance = damageCalculator.getBlockExplosionResistance(this, level, pos, state, level.m_6425_(pos));
                        if (resistance.isPresent()) {
                            power -= (resistance.get() + 0.3F) * 0.3F;
                        }
                        if (power > 0.0F && damageCalculator.shouldBlockExplode(this, level, pos, state, power)) {
                            blown.add(pos);
                        }
                        px += dx;
                        py += dy;
                        pz += dz;
                        power -= 0.22500001F;
                    }
                }
            }
        }
        toBlow.addAll(blown);

        float diameter = radius * 2.0F;
        AABB area = new AABB(x - diameter - 1.0D, y - diameter - 1.0D, z - diameter - 1.0D,
                x + diameter + 1.0D, y + diameter + 1.0D, z + diameter + 1.0D);
        List<Entity> entities = level.m_45933_(source, area);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        Vec3 centre = new Vec3(x, y, z);
        for (Entity entity : entities) {
            if (entity.m_6128_()) {
                continue;
            }
            double distance = Math.sqrt(entity.m_20238_(centre)) / diameter;
            if (distance > 1.0D) {
                continue;
            }
            double ex = entity.m_20185_() - x;
            double ey = entity.m_20188_() - y;
            double ez = entity.m_20189_() - z;
            double length = Math.sqrt(ex * ex + ey * ey + ez * ez);
            if (length == 0.0D) {
                continue;
            }
            // No exposure factor is applied, so blocks between an entity and the centre give no
            // cover; vanilla scales impact by how much of the entity the blast can see.
            double impact = 1.0D - distance;
            entity.m_6469_(damageSource, (float) ((impact * impact + impact) / 2.0D * 7.0D * diameter + 1.0D));
            double push = impact;
            if (entity instanceof LivingEntity living) {
                // Vanilla 1.20.1 reduces a living entity's push by its blast protection; this stub
                // uses an attribute value instead.
                push = impact * (1.0D - living.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22278_));
            }
            entity.m_20256_(entity.m_20184_().m_82520_(ex / length * push, ey / length * push, ez / length * push));
        }
    }

    /**
     * spawnParticles is ignored and no sound plays here, unlike the real method.
     */
    public void finalizeExplosion(boolean spawnParticles) {
        if (blockInteraction != BlockInteraction.KEEP) {
            for (BlockPos pos : new ArrayList<>(toBlow)) {
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_()) {
                    continue;
                }
                boolean decayed = blockInteraction == BlockInteraction.DESTROY_WITH_DECAY
                        && level.f_46441_.m_188501_() * radius > 1.0F;
                if (level instanceof ServerLevel serverLevel && !decayed
                        && state.m_60734_().canDropFromExplosion(state, level, pos, this)) {
                    Block.m_49881_(state, serverLevel, pos, level.m_7702_(pos), source, ItemStack.f_41583_);
                }
                state.m_60734_().onBlockExploded(state, level, pos, this);
            }
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.f_46441_.m_188503_(3) == 0 && level.m_8055_(pos).m_60795_()
                        && level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) {
                    level.m_46597_(pos, Blocks.f_50083_.m_49966_());
                }
            }
        }
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    @Nullable
    public LivingEntity m_252906_() {
        if (source instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    public Vec3 getPosition() {
        return new Vec3(x, y, z);
    }

    public float getRadius() {
        return radius;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY
    }
}
