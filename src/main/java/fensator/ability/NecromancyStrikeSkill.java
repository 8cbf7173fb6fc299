package fensator.ability;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import fensator.beast.QueenBeastState;
import fensator.brood.SpiderOrderMode;
import fensator.progression.QueenSkillTags;
import fensator.progression.QueenSkills;
import fensator.soulfire.skill.SoulfireSkillCosts;

/**
 * Contract Necromancy cast: strike the ground within {@link #RANGE} blocks with
 * lightning and summon a contract squad there. Level II summons a foot squad,
 * level III a mounted one. Both are built on {@link NecromancyContracts} and
 * share its cooldown.
 */
public final class NecromancyStrikeSkill {

    /** Maximum range of the strike's view ray. */
    public static final double RANGE = 48.0D;
    /** Where the strike lands when the view ray hits nothing. */
    private static final double MISS_DISTANCE = 24.0D;

    private NecromancyStrikeSkill() {
    }

    /**
     * The single-argument form always casts a foot squad.
     */
    public static boolean tryStrike(ServerPlayer player) {
        return tryStrike(player, NecromancyContracts.SquadKind.FOOT);
    }

    /**
     * Validate, pay, strike and summon, then report the outcome to the caster.
     * When no minion could be spawned the payment is refunded.
     *
     * @return whether the summon went off
     */
    public static boolean tryStrike(ServerPlayer player, NecromancyContracts.SquadKind kind) {
        boolean mounted = kind == NecromancyContracts.SquadKind.MOUNTED;
        // Dead and spectating players cannot cast.
        if (!player.m_6084_() || player.m_5833_()) {
            return false;
        }
        // The mounted squad needs level III, the foot squad level II.
        ResourceLocation covenant = mounted ? QueenSkills.NECROMANCY_III : QueenSkills.NECROMANCY_II;
        if (!QueenSkills.has(player, covenant)) {
            return false;
        }
        // Beast form blocks the cast only when that level's skill is tagged as forbidden there.
        if (QueenBeastState.isTransformed(player)
                && QueenSkillTags.isForbiddenInBeastForm(covenant)) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        // The cooldown is checked before payment, so a cast refused for cooldown costs nothing.
        if (!NecromancyContracts.ready(player, now)) {
            NecromancyContracts.tellCooldown(player, now);
            return false;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        // Pay up front; refunded below if nothing spawns.
        SoulfireSkillCosts.Payment paid = SoulfireSkillCosts.tryPay(player, covenant,
                NecromancyContracts.HUNGER_COST);
        if (paid == null) {
            tell(player, SoulfireSkillCosts.insufficientMessage());
            return false;
        }

        // Swings the main arm as the cast animation.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        if (mounted) {
            Vec3 strike = strikePoint(player);
            BlockPos ground = standAt(level, strike);
            strike(level, strike, ground);
            long expiresAt = now + NecromancyContracts.LIFETIME_TICKS;
            // Mixes the cast tick with a random long so that two casts in the same tick get
            // distinct squad ids.
            long squadId = now * 31L + level.f_46441_.m_188505_();
            int summoned = NecromancyContracts.spawnSquad(
                    level, player, ground, squadId, expiresAt, SpiderOrderMode.PATROL, ground, kind);
            if (summoned <= 0) {
                paid.refund();
                tell(player, Component.m_237115_(
                        "message.spiderqueen_hungrycraft.necromancy_iii.failed"));
                return false;
            }
            // begin receives the number actually summoned. If only 2 of 4 found room, the cast is
            // refunded after 2 deaths.
            NecromancyContracts.begin(player, squadId, expiresAt, summoned);
            tell(player, Component.m_237115_(
                    "message.spiderqueen_hungrycraft.necromancy_iii.cast"));
            return true;
        }
        Vec3 strike = strikePoint(player);
        BlockPos ground = standAt(level, strike);
        strike(level, strike, ground);

        // The squad patrols around the strike point.
        long expiresAt = now + NecromancyContracts.LIFETIME_TICKS;
        long squadId = now * 31L + level.f_46441_.m_188505_();
        int summoned = NecromancyContracts.spawnSquad(level, player, ground, squadId, expiresAt,
                SpiderOrderMode.PATROL, ground);
        if (summoned <= 0) {
            // No standing room at the strike point: the cast is refunded rather than eaten.
            paid.refund();
            tell(player, Component.m_237115_("message.spiderqueen_hungrycraft.necromancy_ii.failed"));
            return false;
        }
        NecromancyContracts.begin(player, squadId, expiresAt, summoned);
        tell(player, Component.m_237115_("message.spiderqueen_hungrycraft.necromancy_ii.cast"));
        return true;
    }

    /** Where the view ray lands; {@link #MISS_DISTANCE} blocks ahead of the eyes when it hits nothing. */
    private static Vec3 strikePoint(ServerPlayer player) {
        // The ray ignores fluids, so a strike aimed at water lands on whatever lies beyond or
        // beneath it.
        HitResult hit = player.m_19907_(RANGE, 1.0F, false);
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return player.m_146892_().m_82549_(player.m_20154_().m_82490_(MISS_DISTANCE));
        }
        if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            // A block hit is moved one block out of the hit face, so the strike lands in the space
            // in front of that face rather than inside the block.
            return Vec3.m_82512_(blockHit.m_82425_().m_121945_(blockHit.m_82434_()));
        }
        return hit.m_82450_();
    }

    /** Climb (up to 8 blocks) until two open blocks are found, then drop down to the ground. */
    private static BlockPos standAt(ServerLevel level, Vec3 strike) {
        BlockPos pos = BlockPos.m_274446_(strike);
        // Climb until this block and the one above are both air, for at most 8 steps. If no such
        // gap turns up, the position reached is used as it is.
        for (int climbed = 0; climbed < 8 && (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())); climbed++) {
            pos = pos.m_7494_();
        }
        // Then sink while the block below is air, stopping at the level's minimum height, so the
        // squad starts on the first non-air block below.
        while (pos.m_123342_() > level.m_141937_() && level.m_46859_(pos.m_7495_())) {
            pos = pos.m_7495_();
        }
        return pos;
    }

    private static void strike(ServerLevel level, Vec3 strike, BlockPos ground) {
        LightningBolt skyfire = EntityType.f_20465_.m_20615_(level);
        if (skyfire != null) {
            skyfire.m_20874_(true); // Visual only.
            // The bolt is centred on the ground block, while particles and sounds play at the
            // strike point, which can sit higher up.
            skyfire.m_6027_(ground.m_123341_() + 0.5D, ground.m_123342_(), ground.m_123343_() + 0.5D);
            level.m_7967_(skyfire);
        }
        level.m_8767_(ParticleTypes.f_123812_, strike.f_82479_, strike.f_82480_, strike.f_82481_,
                2, 0.6D, 0.4D, 0.6D, 0.0D);
        level.m_8767_(ParticleTypes.f_123745_, strike.f_82479_, strike.f_82480_ + 0.4D, strike.f_82481_,
                90, 1.1D, 0.7D, 1.1D, 0.09D);
        level.m_8767_(ParticleTypes.f_123746_, strike.f_82479_, strike.f_82480_ + 0.4D, strike.f_82481_,
                30, 0.8D, 0.6D, 0.8D, 0.03D);
        level.m_6263_(null, strike.f_82479_, strike.f_82480_, strike.f_82481_,
                SoundEvents.f_12090_, SoundSource.PLAYERS, 0.6F, 1.2F);
        level.m_6263_(null, strike.f_82479_, strike.f_82480_, strike.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F, 1.3F);
    }

    private static void tell(ServerPlayer player, Component message) {
        if (player.f_8906_ != null) {
            player.m_5661_(message, true);
        }
    }
}
