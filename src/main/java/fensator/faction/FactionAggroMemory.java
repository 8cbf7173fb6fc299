/*
 * Keeps one grudge per mob in its persistent data: the last attacker's id and the tick at which
 * the grudge ends. remember overwrites it on each hit, isAngryAt reads it and clears it once
 * expired, and forget removes both keys.
 */
package fensator.faction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Persistent-data memory of "X attacked this entity".
 */
public final class FactionAggroMemory {

    /** How long (ticks) one hit keeps the quarrel alive. 20 s. */
    public static final int MEMORY_DURATION_TICKS = 400;

    private static final String TAG_ATTACKER = "spiderqueen_hungrycraft:faction_attacker";
    private static final String TAG_UNTIL = "spiderqueen_hungrycraft:faction_attack_until";

    private FactionAggroMemory() {}

    /** Record that attacker hit victim just now. */
    public static void remember(LivingEntity victim, LivingEntity attacker) {
        // Only Mob victims keep this memory, and self-hits or null attackers are ignored. A new
        // hit replaces any earlier attacker, so only the latest one is remembered.
        if (!(victim instanceof Mob mob) || attacker == null || attacker == victim) {
            return;
        }
        CompoundTag tag = mob.getPersistentData();
        tag.m_128362_(TAG_ATTACKER, attacker.m_20148_());
        // Expiry is the current game time plus 400. For example, a hit at tick 1000 keeps the
        // grudge through tick 1399.
        tag.m_128356_(TAG_UNTIL, mob.m_9236_().m_46467_() + MEMORY_DURATION_TICKS);
    }

    /** True while victim remembers attacker hitting it. */
    public static boolean isAngryAt(LivingEntity victim, LivingEntity attacker) {
        if (!(victim instanceof Mob mob) || attacker == null) {
            return false;
        }
        CompoundTag tag = mob.getPersistentData();
        if (!tag.m_128441_(TAG_UNTIL) || !tag.m_128403_(TAG_ATTACKER)) {
            return false;
        }
        if (!attacker.m_20148_().equals(tag.m_128342_(TAG_ATTACKER))) {
            return false;
        }
        // Expired entries are removed here when read, so stale data lingers until queried.
        if (mob.m_9236_().m_46467_() >= tag.m_128454_(TAG_UNTIL)) {
            forget(mob);
            return false;
        }
        return true;
    }

    /** Drop the memory. */
    public static void forget(LivingEntity victim) {
        if (!(victim instanceof Mob mob)) {
            return;
        }
        CompoundTag tag = mob.getPersistentData();
        tag.m_128473_(TAG_ATTACKER);
        tag.m_128473_(TAG_UNTIL);
    }
}
