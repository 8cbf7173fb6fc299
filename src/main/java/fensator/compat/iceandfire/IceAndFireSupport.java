package fensator.compat.iceandfire;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

/**
 * The seam callers use to reach Ice and Fire.
 *
 * <p>Every call into {@link IceAndFireBridge} sits behind a {@code present()}
 * check, so the bridge is never touched on a modpack without the dragons mod.
 */
public final class IceAndFireSupport {
    /**
     * Mod id checked by present(); it must match Ice and Fire's own id, or every call here takes
     * its no-mod fallback.
     */
    public static final String ICE_AND_FIRE_MOD_ID = "iceandfire";
    public static final String NOT_INSTALLED = "Ice and Fire is not installed.";
    public static final String PROBE_LOG_PREFIX = "[HungryCraft/IceFireProbe]";
    public static final List<String> DRAGON_TYPES = List.of("fire", "ice", "lightning");
    public static final int DEFAULT_AGE_DAYS = 75;
    public static final int MIN_AGE_DAYS = 5;
    public static final int MAX_AGE_DAYS = 200;

    private IceAndFireSupport() {
    }

    /** The dragon flight speed multiplier from Ice and Fire, or 1.0 without the mod. */
    public static double dragonFlightSpeedModifier() {
        return present() ? IceAndFireBridge.dragonFlightSpeedModifier() : 1.0;
    }

    /** Whether Ice and Fire is loaded; false while the mod list is not available yet. */
    public static boolean present() {
        // Called before every bridge call rather than cached. Early in loading, ModList.get() can
        // return null or throw, and both count as absent, so the bridge is never reached then.
        try {
            ModList mods = ModList.get();
            return mods != null && mods.isLoaded(ICE_AND_FIRE_MOD_ID);
        } catch (Throwable tooEarly) {
            return false;
        }
    }

    /**
     * Returns ProbeReport.unavailable() without the mod; type and ageDays are passed on as given.
     */
    public static ProbeReport spawnBoneDragon(ServerPlayer player, String type, int ageDays) {
        if (!present()) {
            return ProbeReport.unavailable();
        }
        return IceAndFireBridge.spawnBoneDragon(player, type, ageDays);
    }

    public static ProbeReport inspect(ServerPlayer player) {
        if (!present()) {
            return ProbeReport.unavailable();
        }
        // The 64-block reach here matches the distance named in noTarget(), so change both
        // together.
        Entity pointed = ProbeRay.entityUnderCrosshair(player, 64.0);
        // No creature under the crosshair gives a failure report, not unavailable().
        return pointed == null ? noTarget() : IceAndFireBridge.inspect(pointed);
    }

    public static ProbeReport revive(ServerPlayer player) {
        if (!present()) {
            return ProbeReport.unavailable();
        }
        Entity pointed = ProbeRay.entityUnderCrosshair(player, 64.0);
        // Same shape as inspect(), but the bridge also receives the player.
        return pointed == null ? noTarget() : IceAndFireBridge.revive(player, pointed);
    }

    public static ProbeReport restore(ServerPlayer player) {
        if (!present()) {
            return ProbeReport.unavailable();
        }
        Entity pointed = ProbeRay.entityUnderCrosshair(player, 64.0);
        return pointed == null ? noTarget() : IceAndFireBridge.restore(pointed);
    }

    public static ProbeReport restoreAll(ServerPlayer player) {
        if (!present()) {
            return ProbeReport.unavailable();
        }
        // Takes no target; the bridge gets only the player.
        return IceAndFireBridge.restoreAll(player);
    }

    public static ProbeReport lightningRevive(ServerPlayer player) {
        if (!present()) {
            return ProbeReport.unavailable();
        }
        Entity pointed = ProbeRay.entityUnderCrosshair(player, 64.0);
        return pointed == null ? noTarget() : IceAndFireBridge.lightningRevive(player, pointed);
    }

    /** Re-sends the dragon to {@code player}; safe to call without Ice and Fire. */
    public static void resyncTracking(ServerPlayer player, Entity target) {
        if (present()) {
            IceAndFireBridge.resyncTracking(player, target);
        }
    }

    /** Describes the revival marker, or null when the entity carries none. */
    public static @Nullable String describeMarker(Entity entity) {
        // Reads this mod's marker directly, with no present() check; a missing owner prints as
        // "?".
        return NecromancyMarker.isRevived(entity)
            ? "revived=true owner=" + NecromancyMarker.owner(entity).map(Object::toString).orElse("?")
            : null;
    }

    private static ProbeReport noTarget() {
        // Shared by every crosshair lookup; the 64 in this text must follow the ray distance.
        return ProbeReport.failure("no pickable creature within 64 blocks");
    }

    /** Hands {@code pointed} to the player under a timed contract. */
    public static ProbeReport contractDragon(ServerPlayer player, Entity pointed, int durationTicks) {
        if (!present()) {
            return ProbeReport.unavailable();
        }
        // The caller picks the target here, unlike contractInFront, which casts its own ray.
        return IceAndFireBridge.startContract(player, pointed, durationTicks);
    }

    /** {@link #contractDragon} without a target: takes the creature in front. */
    public static ProbeReport contractInFront(ServerPlayer player, int durationTicks) {
        if (!present()) {
            return ProbeReport.unavailable();
        }
        Entity pointed = ProbeRay.entityUnderCrosshair(player, 64.0);
        return pointed == null ? noTarget()
            : IceAndFireBridge.startContract(player, pointed, durationTicks);
    }

    /** Spawns an awakened dragon of the given type and age for a limited time. */
    public static ProbeReport spawnAwakenedDragon(
        ServerPlayer player,
        String type,
        int ageDays,
        int durationTicks
    ) {
        if (!present()) {
            // This and spawnSoulfireDragon report NOT_INSTALLED as a failure, where the other
            // probes return ProbeReport.unavailable().
            return ProbeReport.failure(NOT_INSTALLED);
        }
        return IceAndFireBridge.spawnAwakenedDragon(player, type, ageDays, durationTicks);
    }

    /** Necromancy authority over a contracted Ice and Fire dragon. */
    public static boolean mayActAsNecromancyOwner(Entity dragon, Entity who) {
        // False without the mod, so no one holds necromancy authority over a dragon while Ice and
        // Fire is absent.
        return present() && IceAndFireBridge.mayActAsNecromancyOwner(dragon, who);
    }

    /** Whether {@code entity} is Ice and Fire's own undead dragon type. */
    public static boolean isBoneDragon(Entity entity) {
        return present() && IceAndFireBridge.isBoneDragon(entity);
    }

    /* ---- the mechanics the contract needs -------------------------------
       Every one of these reaches an Ice and Fire type, so each is a no-op
       without the mod rather than a crash. */

    public static void enforceContract(LivingEntity dragon) {
        if (present()) {
            IceAndFireBridge.enforceContract(dragon);
        }
    }

    public static void endContract(Entity dragon) {
        if (present()) {
            IceAndFireBridge.endContract(dragon);
        }
    }

    public static void keepGoals(LivingEntity dragon) {
        if (present()) {
            IceAndFireBridge.keepGoals(dragon);
        }
    }

    public static void dropGoals(LivingEntity dragon) {
        if (present()) {
            IceAndFireBridge.dropGoals(dragon);
        }
    }

    public static void hover(Entity dragon) {
        if (present()) {
            IceAndFireBridge.hover(dragon);
        }
    }

    public static void approach(Entity dragon, Vec3 target, double speed) {
        if (present()) {
            IceAndFireBridge.approach(dragon, target, speed);
        }
    }

    public static void straightLine(Entity dragon, Vec3 target, double speed) {
        if (present()) {
            IceAndFireBridge.straightLine(dragon, target, speed);
        }
    }

    public static void holdStill(Entity dragon) {
        if (present()) {
            IceAndFireBridge.holdStill(dragon);
        }
    }

    public static void interrupt(Entity dragon) {
        if (present()) {
            IceAndFireBridge.interrupt(dragon);
        }
    }

    public static String describeState(Entity dragon) {
        // Returns text rather than null without the mod, so callers can print the result directly.
        return present() ? IceAndFireBridge.describeState(dragon) : "Ice and Fire is not installed";
    }

    public static boolean contractFlight(Entity dragon) {
        return present() && IceAndFireBridge.contractFlight(dragon);
    }

    public static void setSitting(Entity dragon, boolean sitting) {
        if (present()) {
            IceAndFireBridge.setSitting(dragon, sitting);
        }
    }

    public static boolean canBreathe(Entity dragon) {
        return present() && IceAndFireBridge.canBreathe(dragon);
    }

    public static boolean breatheAt(Entity dragon, Vec3 target) {
        return present() && IceAndFireBridge.breatheAt(dragon, target);
    }

    public static void stopBreath(Entity dragon) {
        if (present()) {
            IceAndFireBridge.stopBreath(dragon);
        }
    }

    public static void breathSound(Entity dragon) {
        if (present()) {
            IceAndFireBridge.breathSound(dragon);
        }
    }

    public static void warnTooYoungToBreathe(Entity dragon) {
        if (present()) {
            IceAndFireBridge.warnTooYoungToBreathe(dragon);
        }
    }

    /**
     * Whether a right-click on {@code target} must be refused; false without
     * Ice and Fire. Pass the click's local hit position whenever it is known.
     */
    public static boolean guardInteraction(
        ServerPlayer player,
        InteractionHand hand,
        Entity target,
        @Nullable Vec3 localHit
    ) {
        // Short-circuits to false, so without the mod no click is refused; localHit may be null.
        return present() && IceAndFireBridge.guardInteraction(player, hand, target, localHit);
    }

    /** Whether using {@code stack} must be cancelled; false without Ice and Fire. */
    public static boolean blocksInteraction(ItemStack stack) {
        return present() && IceAndFireBridge.blocksInteraction(stack);
    }

    /** Ticks every contract on {@code level}. */
    public static void tickContracts(ServerLevel level) {
        // Not behind present(): the contract service ticks whether or not Ice and Fire is loaded.
        NecromancyService.tickLevel(level);
    }

    /** Ends every open contract on {@code level}; see {@link NecromancyService#endAll}. */
    public static int endAllContracts(ServerLevel level, String why) {
        // Also not behind present(); the count comes straight from NecromancyService.endAll.
        return NecromancyService.endAll(level, why);
    }

    /** Saved state of an Ice and Fire bone dragon, so it can be put back as what it was. */
    public record BoneRecord(String origin, int stage, @org.jetbrains.annotations.Nullable CompoundTag state) {
        /**
         * Written out by hand so the getter carries the same nullable annotation as the component.
         */
        @org.jetbrains.annotations.Nullable
        public CompoundTag state() {
            return state;
        }
    }

    /** The bone record of {@code pointed}, or null without Ice and Fire. */
    public static @Nullable BoneRecord boneRecord(Entity pointed) {
        return present() ? IceAndFireBridge.boneRecordOf(pointed) : null;
    }

    /** Puts a skeleton back as the bone dragon it was; true on success. */
    public static boolean restoreBone(ServerLevel level, BoneRecord record, UUID identity, Vec3 where, float yaw) {
        // Only record.state() reaches the bridge, and it may be null; origin and stage are not
        // passed on. False without the mod.
        return present() && IceAndFireBridge.restoreBone(
            level,
            record.state(),
            identity,
            where,
            yaw
        );
    }

    /** Spawns a soulfire dragon of the given type and age for a limited time. */
    public static ProbeReport spawnSoulfireDragon(
        ServerPlayer player,
        String type,
        int ageDays,
        int durationTicks
    ) {
        if (!present()) {
            return ProbeReport.failure(NOT_INSTALLED);
        }
        return IceAndFireBridge.spawnSoulfireDragon(player, type, ageDays, durationTicks);
    }

    /** A visual-only lightning strike at {@code where}. */
    public static boolean strikeLightning(ServerLevel level, Vec3 where) {
        // False without the mod even though the strike itself comes from VisualLightning.
        return present() && VisualLightning.strike(level, where);
    }
}
