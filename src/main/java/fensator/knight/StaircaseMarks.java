/*
 * Stores timed marks in a living entity's persistent data, one compound per head UUID under a
 * single key. add writes or replaces a head's mark and remove deletes it. active prunes entries
 * that are dead, expired or incomplete while it reads them, so isMarked also cleans up.
 */
package fensator.knight;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class StaircaseMarks {
    public static final String KEY = "StaircaseProgramMarks";

    public record Mark(UUID head, UUID owner, UUID knight, long expiresAt) {}

    public static void add(LivingEntity target, Mark mark) {
        // A missing key yields a new empty compound, which is why it is put back at the end.
        var entries = target.getPersistentData().m_128469_(KEY);
        var tag = new CompoundTag();
        tag.m_128362_("Head", mark.head());
        tag.m_128362_("Owner", mark.owner());
        tag.m_128362_("Knight", mark.knight());
        tag.m_128356_("ExpiresAt", mark.expiresAt());
        entries.m_128365_(mark.head().toString(), tag);
        target.getPersistentData().m_128365_(KEY, entries);
    }

    public static void remove(LivingEntity target, UUID head) {
        var entries = target.getPersistentData().m_128469_(KEY);
        entries.m_128473_(head.toString());
        if (entries.m_128456_()) target.getPersistentData().m_128473_(KEY);
    }

    public static List<Mark> active(LivingEntity target) {
        var entries = target.getPersistentData().m_128469_(KEY);
        var result = new ArrayList<Mark>();
        long now = target.m_9236_().m_46467_();
        // Iterates over a copy of the keys because entries are removed during the loop.
        for (var k : new HashSet<>(entries.m_128431_())) {
            var tag = entries.m_128469_(k);
            // A mark expires once game time reaches ExpiresAt, and a dead target loses all its
            // marks.
            if (!target.m_6084_() || tag.m_128454_("ExpiresAt") <= now || !tag.m_128403_("Head") || !tag.m_128403_("Owner") || !tag.m_128403_("Knight")) entries.m_128473_(k);
            else result.add(new Mark(tag.m_128342_("Head"), tag.m_128342_("Owner"), tag.m_128342_("Knight"), tag.m_128454_("ExpiresAt")));
        }
        if (entries.m_128456_()) target.getPersistentData().m_128473_(KEY);
        return List.copyOf(result);
    }

    public static boolean isMarked(LivingEntity target) { return !active(target).isEmpty(); }
}
