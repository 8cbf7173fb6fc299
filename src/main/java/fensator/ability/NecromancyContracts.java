package fensator.ability;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;

import fensator.brood.SpiderOrderMode;
import fensator.brood.goal.SpiderFollowOwnerGoal;
import fensator.contract.ContractRegistry;
import fensator.contract.ContractRiderEntity;
import fensator.contract.ContractSkeletonEntity;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftEffects;

/**
 * Shared, server-side rules behind the contract Necromancy casts. A
 * {@link SquadKind#FOOT foot} squad is made of {@link ContractSkeletonEntity
 * contract skeletons}; a {@link SquadKind#MOUNTED mounted} squad of
 * {@link ContractRiderEntity riders}. Both share one cooldown, the countdown
 * mark and the same refund rules.
 *
 * <p>The bookkeeping lives on the <em>caster</em>'s persistent data: the
 * cooldown end, the active squad id, the squad's size, its death count and the
 * tick at which the squad's mark expires. Each spawned minion carries the squad
 * id and its deadline.
 *
 * <ul>
 *   <li>{@link #begin} opens the cooldown and marks the caster after the squad
 *       has been spawned via {@link #spawnSquad}.</li>
 *   <li>Each minion's death ticks its squad's counter on the caster; once the
 *       whole squad has fallen, {@link #refund} clears the cooldown.</li>
 *   <li>On peaceful, while a cooldown stands, {@link #tickCountdown} refunds the
 *       cast.</li>
 * </ul>
 */
public final class NecromancyContracts {

    /** How long a squad's mark lasts, in ticks. */
    public static final int LIFETIME_TICKS = 18000;

    /** Minions summoned per cast. */
    public static final int SQUAD_SIZE = 4;

    /** Foot minions summoned per cast once the queen knows {@code UNDEAD_ENHANCEMENT}. */
    public static final int ENHANCED_SQUAD_SIZE = 5;

    /** Cooldown shared by the contract casts, in ticks. */
    public static final int COOLDOWN_TICKS = 12000;

    /** Soulfire cost of a cast. */
    public static final int HUNGER_COST = 4;

    /** Absolute world tick before which the contract casts are refused. */
    private static final String TAG_COOLDOWN_END = "NecromancyContractCooldownEnd";
    /** Id of the squad currently in the field, or absent when there is none. */
    private static final String TAG_SQUAD = "NecromancyContractSquad";
    /** How many minions the active squad was summoned with. */
    private static final String TAG_SQUAD_SIZE = "NecromancyContractSquadSize";
    /** How many minions of the active squad have died so far. */
    private static final String TAG_DEATHS = "NecromancyContractDeaths";
    /** Absolute world tick at which the active squad's mark lapses. */
    private static final String TAG_EXPIRES = "NecromancyContractExpires";

    /**
     * Casters of spawned squads, keyed by squad id. Session-only; a death that
     * finds no registered caster falls back to the minion's owner UUID.
     */
    private static final Map<Long, ServerPlayer> CASTERS = new HashMap<>();

    private NecromancyContracts() {
    }

    /** Which physical form a summoned contract squad takes. */
    public enum SquadKind {
        /** Contract skeletons on foot. */
        FOOT,
        /** Contract riders. */
        MOUNTED
    }

    // ======================================================================
    // Cooldown.
    // ======================================================================

    /** Absolute world tick at which the contract casts come off cooldown. */
    public static long cooldownEnd(ServerPlayer player) {
        // A caster who has never cast has no tag, which reads as 0, so the casts are ready at any
        // non-negative tick.
        return player.getPersistentData().m_128454_(TAG_COOLDOWN_END);
    }

    /** Ticks remaining on the shared contract cooldown, or {@code 0} when ready. */
    public static long cooldownRemaining(ServerPlayer player, long now) {
        return Math.max(0L, cooldownEnd(player) - now);
    }

    /** Whether the shared contract cooldown has expired. */
    public static boolean ready(ServerPlayer player, long now) {
        return cooldownEnd(player) <= now;
    }

    /** Tell the caster how many seconds they must wait. */
    public static void tellCooldown(ServerPlayer player, long now) {
        // Rounds up to whole seconds so a wait is never shown as 0. For example, 21 ticks left
        // reads as 2 seconds and 20 ticks as 1.
        tell(player, Component.m_237110_("message.spiderqueen_hungrycraft.necromancy_i.cooldown",
                (cooldownRemaining(player, now) + 19L) / 20L));
    }

    // ======================================================================
    // Summoning.
    // ======================================================================

    /**
     * Conjure a foot squad around {@code centre}, each minion owned by the caster,
     * given the deadline {@code expiresAt}, the order {@code mode} and, when
     * {@code post} is set, that anchor. Returns how many actually spawned.
     */
    public static int spawnSquad(ServerLevel level, ServerPlayer caster, BlockPos centre, long squadId, long expiresAt,
                                 SpiderOrderMode mode, @Nullable BlockPos post) {
        return spawnSquad(level, caster, centre, squadId, expiresAt, mode, post, SquadKind.FOOT);
    }

    /**
     * {@link #spawnSquad(ServerLevel, ServerPlayer, BlockPos, long, long,
     * SpiderOrderMode, BlockPos)} for the chosen {@link SquadKind}.
     *
     * <p>The {@code FOOT} squad is {@link #ENHANCED_SQUAD_SIZE} strong with
     * {@code UNDEAD_ENHANCEMENT}, else {@link #SQUAD_SIZE}; the {@code MOUNTED}
     * squad is always {@link #SQUAD_SIZE}.
     */
    public static int spawnSquad(ServerLevel level, ServerPlayer caster, BlockPos centre, long squadId, long expiresAt,
                                 SpiderOrderMode mode, @Nullable BlockPos post, SquadKind kind) {
        boolean enhanced = QueenSkills.has(caster, QueenSkills.UNDEAD_ENHANCEMENT);
        // Only the foot squad grows with UNDEAD_ENHANCEMENT. A mounted squad stays at SQUAD_SIZE
        // even for an enhanced queen.
        int size = enhanced && kind == SquadKind.FOOT ? ENHANCED_SQUAD_SIZE : SQUAD_SIZE;
        int spawned = 0;
        for (int i = 0; i < size; i++) {
            BlockPos spot = summonSpot(level, centre, i, size);
            if (spot == null) {
                continue; // No standing room for this one — let the rest still spawn rather than abort the whole cast.
            }
            if (kind == SquadKind.MOUNTED) {
                // The rider's owner, deadline and orders are set after spawnPair returns, unlike
                // the foot minion below, whose settings are applied before it joins the level.
                ContractRiderEntity rider = ContractRiderEntity.spawnPair(level, caster, spot);
                if (rider == null) {
                    continue;
                }
                rider.setQueenOwner(caster.m_20148_());
                rider.setContractDeadline(expiresAt, squadId);
                rider.setOrderMode(mode);
                if (post != null) {
                    rider.setOrderAnchor(post);
                }
                spawned++;
                continue;
            }
            ContractSkeletonEntity minion = ContractRegistry.CONTRACT_SKELETON.get().m_262455_(level, null, e -> {
                // Set the owner/deadline/order before the entity is added to the level.
                e.setQueenOwner(caster.m_20148_());
                e.setContractDeadline(expiresAt, squadId);
                e.setOrderMode(mode);
                if (post != null) {
                    e.setOrderAnchor(post);
                }
            }, spot, MobSpawnType.MOB_SUMMONED, false, false);
            // Only minions that actually spawned are counted. The caller passes this count to
            // begin as the squad size, so the refund comes after that many deaths.
            if (minion != null) {
                // Gear follows the ring slot i, not the spawn count. If slot 0 of 5 is blocked,
                // only one sword is handed out.
                if (enhanced) {
                    // An enhanced squad gets iron gear, the weapon chosen by the slot in the ring.
                    minion.equipIronLoadout(weaponFor(i));
                }
                spawned++;
            }
        }
        return spawned;
    }

    /**
     * The weapon a squad member carries, by its slot in the summoning ring:
     * slots {@code 0–1} bear {@link ContractSkeletonEntity.Weapon#SWORD swords},
     * slot {@code 2} an {@link ContractSkeletonEntity.Weapon#AXE axe}, and every
     * later slot a {@link ContractSkeletonEntity.Weapon#BOW bow}.
     */
    public static ContractSkeletonEntity.Weapon weaponFor(int slot) {
        return switch (slot) {
            // With ENHANCED_SQUAD_SIZE of 5 this gives two swords, one axe and two bows.
            case 0, 1 -> ContractSkeletonEntity.Weapon.SWORD;
            case 2 -> ContractSkeletonEntity.Weapon.AXE;
            default -> ContractSkeletonEntity.Weapon.BOW;
        };
    }

    /**
     * A spawnable spot for minion {@code i} of {@code squadSize}, spread by angle
     * around {@code centre} so the squad fans out, falling back to any safe spot
     * near the centre. {@code null} when none is found — the caller skips the minion.
     */
    @Nullable
    private static BlockPos summonSpot(ServerLevel level, BlockPos centre, int i, int squadSize) {
        // Math.max(1, …) keeps the division defined for a size of 0. For example, slot 1 of 4 sits
        // at π/2, which at radius 2.5 rounds to offset (0, 0, 3), since Math.round takes halves
        // upward.
        double angle = 2.0D * Math.PI * i / Math.max(1, squadSize);
        // Try two radii on the fan first.
        for (double radius : new double[]{2.5D, 1.5D}) {
            BlockPos around = centre.m_7918_(
                    (int) Math.round(Math.cos(angle) * radius), 0, (int) Math.round(Math.sin(angle) * radius));
            for (int attempt = 0; attempt < 8; attempt++) {
                BlockPos safe = SpiderFollowOwnerGoal.findSafeSpot(level, around);
                if (safe != null) {
                    return safe;
                }
            }
        }
        // No room on the fan — take any safe spot around the centre.
        for (int attempt = 0; attempt < 16; attempt++) {
            BlockPos safe = SpiderFollowOwnerGoal.findSafeSpot(level, centre);
            if (safe != null) {
                return safe;
            }
        }
        return null;
    }

    // ======================================================================
    // Lifecycle.
    // ======================================================================

    /**
     * Open the shared contract cooldown and record the caster's active squad of
     * {@code squadSize} minions with deadline {@code expiresAt}. The caller has
     * already paid the cost and spawned the squad (see {@link #spawnSquad}).
     */
    public static void begin(ServerPlayer caster, long squadId, long expiresAt, int squadSize) {
        // The cooldown runs from the cast tick. A cast at tick 1000 is refused until tick 13000.
        long now = caster.m_9236_().m_46467_();
        CompoundTag data = caster.getPersistentData();
        data.m_128356_(TAG_COOLDOWN_END, now + COOLDOWN_TICKS);
        data.m_128356_(TAG_SQUAD, squadId);
        data.m_128405_(TAG_SQUAD_SIZE, squadSize);
        // The death count restarts at 0 for every new squad.
        data.m_128405_(TAG_DEATHS, 0);
        data.m_128356_(TAG_EXPIRES, expiresAt);
        CASTERS.values().removeIf(p -> p.m_213877_() || p.m_20148_().equals(caster.m_20148_()));
        CASTERS.put(squadId, caster);
        // Apply the countdown effect right away.
        tickCountdown(caster, now);
        tell(caster, Component.m_237110_(
                "message.spiderqueen_hungrycraft.necromancy_i.summoned", squadSize));
    }

    /**
     * Keep the countdown effect in step with the active squad's deadline. On
     * peaceful, a standing cooldown is refunded; once the deadline passes the
     * expiry record and the effect are cleared.
     */
    public static void tickCountdown(ServerPlayer caster, long now) {
        CompoundTag data = caster.getPersistentData();
        // refund removes TAG_COOLDOWN_END, so on peaceful this fires once per cooldown rather than
        // every tick.
        if (caster.m_9236_().m_46791_() == Difficulty.PEACEFUL && data.m_128441_(TAG_COOLDOWN_END)) {
            refund(caster);
            return;
        }
        long expiresAt = data.m_128454_(TAG_EXPIRES);
        // An absent expiry reads as 0, so a caster with no active mark is left alone.
        if (expiresAt <= 0L) {
            return;
        }
        MobEffect countdown = HungryCraftEffects.NECROMANCY_COUNTDOWN.get();
        if (now >= expiresAt) {
            CASTERS.remove(data.m_128454_(TAG_SQUAD));
            data.m_128473_(TAG_EXPIRES);
            if (caster.m_21023_(countdown)) {
                caster.m_21195_(countdown);
            }
            return;
        }
        // Ticks left until the deadline, capped at the lifetime.
        int remaining = (int) Math.min(expiresAt - now, LIFETIME_TICKS);
        MobEffectInstance current = caster.m_21124_(countdown);
        // The 20-tick margin means an effect at 17980 ticks against 18000 remaining is kept, while
        // one at 17979 is replaced. The new instance is not ambient, shows no particles and shows
        // its icon.
        if (current == null || current.m_19557_() < remaining - 20) {
            // Reapply only when missing or more than a second behind, so the effect is not reset every tick.
            caster.m_7292_(new MobEffectInstance(countdown, remaining, 0, false, false, true));
        }
    }

    /**
     * A contract minion died: count it against its squad on the caster. Once the
     * whole squad has fallen, the cast is refunded.
     */
    public static void onContractDied(ContractSkeletonEntity minion) {
        long squadId = minion.getSquadId();
        // Squad id 0 is never counted. The counters live on the server-side caster, so client-side
        // deaths are ignored.
        if (squadId == 0L || !(minion.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ServerPlayer caster = casterOf(level, minion);
        if (caster == null) {
            return;
        }
        CompoundTag data = caster.getPersistentData();
        // Only deaths of the caster's current squad count.
        if (data.m_128454_(TAG_SQUAD) != squadId) {
            return;
        }
        int deaths = data.m_128451_(TAG_DEATHS) + 1;
        data.m_128405_(TAG_DEATHS, deaths);
        // A missing size reads as 0 and is raised to 1, so the first death then refunds the cast.
        int squadSize = Math.max(1, data.m_128451_(TAG_SQUAD_SIZE));
        if (deaths >= squadSize) {
            refund(caster);
        }
    }

    /**
     * The caster a minion was summoned by: the registered player when alive and in
     * the same level, otherwise resolved by owner UUID off the server's player list.
     */
    @Nullable
    private static ServerPlayer casterOf(ServerLevel level, ContractSkeletonEntity minion) {
        ServerPlayer registered = CASTERS.get(minion.getSquadId());
        // The registered player is used only while alive and in the minion's level. Otherwise the
        // owner is looked up by UUID, which gives null when that player is offline.
        if (registered != null && registered.m_6084_() && registered.m_9236_() == level) {
            return registered;
        }
        UUID owner = minion.getQueenOwnerUUID();
        return owner == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
    }

    /**
     * Return the cast to the caster: clear the cooldown, the expiry and the squad
     * record, strip the countdown effect and tell the caster.
     */
    public static void refund(ServerPlayer caster) {
        CompoundTag data = caster.getPersistentData();
        // TAG_DEATHS and TAG_SQUAD_SIZE are left in place. begin overwrites both before they are
        // read again.
        data.m_128473_(TAG_COOLDOWN_END);
        data.m_128473_(TAG_EXPIRES);
        CASTERS.remove(data.m_128454_(TAG_SQUAD));
        data.m_128473_(TAG_SQUAD);
        caster.m_21195_(HungryCraftEffects.NECROMANCY_COUNTDOWN.get());
        tell(caster, Component.m_237115_("message.spiderqueen_hungrycraft.necromancy_i.returned"));
    }

    private static void tell(ServerPlayer player, Component message) {
        // A player with no network connection cannot receive the message, so it is skipped.
        // Passing true sends it to the action bar.
        if (player.f_8906_ != null) {
            player.m_5661_(message, true);
        }
    }
}
