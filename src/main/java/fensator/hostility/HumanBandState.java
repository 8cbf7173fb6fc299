/*
 * Keeps a human mob's band state as keys in the entity's persistent NBT: squad id and leader flag,
 * a locked target UUID with an expiry tick, a peace expiry tick, a returning-to-post flag and a
 * post position. Every method reads or writes that compound directly, so the state is saved with
 * the entity and every caller sees the same values. Time checks take the caller's current game
 * time instead of reading it themselves.
 */
package fensator.hostility;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Сквад, зафиксированная цель, мир и точка поста моба-человека в его сохраняемых NBT.
 *
 * <p>Цель хранится по UUID вместе с тиком, до которого фиксация действует.
 */
public final class HumanBandState {
    /**
     * The namespaced keys keep these entries apart from other data in the same persistent
     * compound.
     */
    private static final String TAG_SQUAD = "spiderqueen_hungrycraft:human_squad";
    private static final String TAG_SQUAD_LEADER = "spiderqueen_hungrycraft:human_squad_leader";
    private static final String TAG_TARGET = "spiderqueen_hungrycraft:human_band_target";
    private static final String TAG_TARGET_UNTIL = "spiderqueen_hungrycraft:human_band_until";
    private static final String TAG_PEACE_UNTIL = "spiderqueen_hungrycraft:human_band_peace_until";
    private static final String TAG_RETURNING = "spiderqueen_hungrycraft:human_band_returning";
    private static final String TAG_ANCHOR_SET = "spiderqueen_hungrycraft:human_band_anchor_set";
    private static final String TAG_ANCHOR_X = "spiderqueen_hungrycraft:human_band_anchor_x";
    private static final String TAG_ANCHOR_Y = "spiderqueen_hungrycraft:human_band_anchor_y";
    private static final String TAG_ANCHOR_Z = "spiderqueen_hungrycraft:human_band_anchor_z";

    private HumanBandState() {
    }

    /** ID сквада; пустая строка, если сквада нет. */
    public static String squadOf(Entity human) {
        // A missing key reads as the empty string, which callers treat as no squad.
        return human.getPersistentData().m_128461_(TAG_SQUAD);
    }

    public static void setSquad(Entity human, String squadId) {
        // Null is stored as the empty string, so squadOf never returns null for a squad set here.
        human.getPersistentData().m_128359_(TAG_SQUAD, squadId == null ? "" : squadId);
    }

    public static boolean isSquadLeader(Entity human) {
        // False when it was never set.
        return human.getPersistentData().m_128471_(TAG_SQUAD_LEADER);
    }

    public static void setSquadLeader(Entity human, boolean leader) {
        human.getPersistentData().m_128379_(TAG_SQUAD_LEADER, leader);
    }

    /** Зафиксированная цель, если она ещё в силе; иначе {@code null}. */
    @Nullable
    public static UUID lockedTarget(LivingEntity human, long now) {
        CompoundTag data = human.getPersistentData();
        // A lock counts only if the UUID is present and its expiry is later than now. For example,
        // a lock set at tick 100 for 20 ticks is valid through tick 119 and returns null from 120.
        if (!data.m_128403_(TAG_TARGET) || data.m_128454_(TAG_TARGET_UNTIL) <= now) return null;
        return data.m_128342_(TAG_TARGET);
    }

    public static boolean isLockedOn(LivingEntity human, LivingEntity candidate, long now) {
        UUID locked = lockedTarget(human, now);
        return locked != null && locked.equals(candidate.m_20148_());
    }

    public static void lock(LivingEntity human, LivingEntity target, long now, int ticks) {
        CompoundTag data = human.getPersistentData();
        data.m_128362_(TAG_TARGET, target.m_20148_());
        // At least one tick, so a lock of 0 or negative ticks is still valid on the tick it was
        // set.
        data.m_128356_(TAG_TARGET_UNTIL, now + Math.max(1, ticks));
    }

    /**
     * Removes both keys, so lockedTarget returns null whatever the old expiry was.
     */
    public static void releaseLock(LivingEntity human) {
        CompoundTag data = human.getPersistentData();
        data.m_128473_(TAG_TARGET);
        data.m_128473_(TAG_TARGET_UNTIL);
    }

    /** Мир на указанное число тиков. */
    public static void markPeace(LivingEntity human, long now, int ticks) {
        // Negative durations become 0, and since inPeace needs an expiry later than now, a 0-tick
        // peace has no effect.
        human.getPersistentData().m_128356_(TAG_PEACE_UNTIL, now + Math.max(0, ticks));
    }

    public static boolean inPeace(LivingEntity human, long now) {
        // Peace that was never set reads as 0, so this is false for any positive game time.
        return human.getPersistentData().m_128454_(TAG_PEACE_UNTIL) > now;
    }

    /** Запомненная точка поста или {@code null}, если её ещё нет. */
    @Nullable
    public static BlockPos anchor(LivingEntity human) {
        CompoundTag data = human.getPersistentData();
        // A separate flag is checked so that an anchor at 0,0,0 can be told apart from no anchor.
        if (!data.m_128471_(TAG_ANCHOR_SET)) return null;
        return BlockPos.m_274561_(data.m_128459_(TAG_ANCHOR_X), data.m_128459_(TAG_ANCHOR_Y), data.m_128459_(TAG_ANCHOR_Z));
    }

    public static void rememberAnchor(LivingEntity human) {
        CompoundTag data = human.getPersistentData();
        data.m_128379_(TAG_ANCHOR_SET, true);
        // Stores the exact current position as doubles, which anchor turns back into a block
        // position; calling again overwrites the post.
        data.m_128347_(TAG_ANCHOR_X, human.m_20185_());
        data.m_128347_(TAG_ANCHOR_Y, human.m_20186_());
        data.m_128347_(TAG_ANCHOR_Z, human.m_20189_());
    }

    public static boolean isReturning(LivingEntity human) {
        // False when it was never set.
        return human.getPersistentData().m_128471_(TAG_RETURNING);
    }

    public static void setReturning(LivingEntity human, boolean returning) {
        human.getPersistentData().m_128379_(TAG_RETURNING, returning);
    }
}
