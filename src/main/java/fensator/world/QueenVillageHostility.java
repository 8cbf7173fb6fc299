/*
 * Holds the shared checks that decide whether villagers and village defenders react to a queen
 * player. isActiveQueen and isExemptByHero filter players. findNearestQueen combines them with a
 * per-observer check to pick the closest eligible queen within a range. ignoresSpiderQueen lets
 * some iron golems sit out, depending on config.
 */
package fensator.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;

import fensator.config.HungryCraftConfig;
import fensator.player.QueenDataCapability;

/** Shared eligibility checks for active queen hostility against village defenders. */
public final class QueenVillageHostility {
    private QueenVillageHostility() {
    }

    /**
     * An iron golem ignores the queen only when m_28876_ returns true and the config setting that
     * lets player-created golems attack her is off.
     */
    public static boolean ignoresSpiderQueen(Mob mob) {
        return mob instanceof IronGolem golem && golem.m_28876_()
                && !HungryCraftConfig.playerCreatedGolemsAttackSpiderQueen();
    }

    public static boolean isActiveQueen(Player player) {
        return QueenDataCapability.isQueen(player) && player.m_6084_() && !player.m_7500_() && !player.m_5833_();
    }

    public static boolean isExemptByHero(Player player) {
        return HungryCraftConfig.heroOfTheVillageDisablesVillageHostility() && player.m_21023_(MobEffects.f_19595_);
    }

    /**
     * The bound starts at range * range, so range 16 gives 256. Because the test is <=, a
     * candidate exactly at the bound is accepted, and a later candidate at an equal distance
     * replaces the earlier one. The method returns null if no candidate qualifies.
     */
    public static Player findNearestQueen(ServerLevel level, LivingEntity observer, double range, boolean ignoreHeroExemption) {
        double bestDistance = range * range;
        Player found = null;
        for (ServerPlayer candidate : level.m_6907_()) {
            // When ignoreHeroExemption is true, queens that the hero rule would exempt can still
            // be found.
            if (!isActiveQueen(candidate) || (!ignoreHeroExemption && isExemptByHero(candidate)) || !observer.m_142582_(candidate)) {
                continue;
            }
            double distance = observer.m_20280_(candidate);
            if (distance <= bestDistance) {
                bestDistance = distance;
                found = candidate;
            }
        }
        return found;
    }
}
