/*
 * Tracks one entity's soulfire afterburn as three values: remaining ticks, a damage cooldown and
 * an optional igniter UUID. apply starts or refreshes the burn, tick counts it down once per
 * server tick and deals a hit when the cooldown is spent and the target's invulnerability is low
 * enough, and clear resets all three. save, load and copyFrom move the same three fields to NBT or
 * another instance; save writes nothing while inactive, so a round trip of an idle state stays
 * idle.
 */
package fensator.soulfire.burning;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 续烧状态机:存剩余 tick、伤害计时器与点燃者 UUID。
 *
 * 再点燃一个已经在烧的生物只会把剩余时长抬到新时长,不会叠加。
 * 点燃者只记 UUID,造成伤害时再在目标所在的服务端维度里查找。
 */
public final class SoulfireBurningState {

    /** 目标的受伤无敌时间不超过这个值时,才落下一跳伤害。 */
    private static final int OPEN_WINDOW = 10;

    private static final String TAG_REMAINING = "SoulfireRemaining";
    private static final String TAG_DAMAGE_TIMER = "SoulfireDamageTimer";
    private static final String TAG_SOURCE = "SoulfireSource";

    private int remainingTicks;
    private int damageTimer;
    @Nullable
    private UUID sourceUuid;

    public boolean isActive() {
        return remainingTicks > 0;
    }

    public int remainingTicks() {
        return remainingTicks;
    }

    @Nullable
    public UUID sourceUuid() {
        return sourceUuid;
    }

    /**
     * 点燃或再点燃:剩余时长取原值与新时长中的较大者,绝不叠加。
     * 点燃者给了就替换,不给就保留上一次的记录。
     *
     * @return 点燃从无到有;{@code false} 表示这一下只是刷新
     */
    public boolean apply(int durationTicks, @Nullable UUID source) {
        // Durations of zero or below are raised to 1, so apply always leaves the state active;
        // apply(0, null) on an idle state gives one burning tick and returns true.
        int duration = Math.max(1, durationTicks);
        boolean wasActive = remainingTicks > 0;
        // Refresh example: with 30 ticks left, apply(100) sets 100; with 100 left, apply(30) keeps
        // 100.
        if (duration > remainingTicks) {
            remainingTicks = duration;
        }
        if (source != null) {
            sourceUuid = source;
        }
        // A refresh leaves a running cooldown alone, so igniting an already burning target again
        // does not bring the next hit forward.
        if (!wasActive) {
            // 从无到有:计时器归零,点上后第一次 tick 即可烧一拍。
            damageTimer = 0;
        }
        return !wasActive;
    }

    public void clear() {
        remainingTicks = 0;
        damageTimer = 0;
        sourceUuid = null;
    }

    /**
     * 每个服务端 tick 调用一次。
     *
     * @return 这一 tick 自然熄灭(时长走到零)
     */
    public boolean tick(LivingEntity living) {
        if (remainingTicks <= 0) {
            return false;
        }
        if (damageTimer > 0) {
            damageTimer--;
        }
        // 无敌时间还长时跳过,计时器保持为零,下一 tick 再试。
        if (damageTimer <= 0 && living.f_19802_ <= OPEN_WINDOW) {
            dealDamage(living);
            // The cooldown is decremented before the check on each later tick, so with 20 here the
            // next hit comes 20 ticks after this one at the earliest.
            damageTimer = 20;
        }
        // The countdown runs on every active tick whether or not damage landed; true is returned
        // only on the tick it reaches zero, because later calls return false at the top.
        remainingTicks--;
        return remainingTicks <= 0;
    }

    private void dealDamage(LivingEntity living) {
        living.m_6469_(SoulfireDamageTypes.burning(living, resolveSource(living)), 1.0F);
    }

    /**
     * 按记录的 UUID 在目标所在的服务端维度里找点燃者;没有记录、不在服务端或找不到时返回 null。
     */
    @Nullable
    private Entity resolveSource(LivingEntity living) {
        if (sourceUuid != null && living.m_9236_() instanceof ServerLevel level) {
            return level.m_8791_(sourceUuid);
        }
        return null;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (remainingTicks > 0) {
            tag.m_128405_(TAG_REMAINING, remainingTicks);
            tag.m_128405_(TAG_DAMAGE_TIMER, damageTimer);
            if (sourceUuid != null) {
                tag.m_128362_(TAG_SOURCE, sourceUuid);
            }
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        // The clamps keep both counters non-negative whatever the tag holds.
        remainingTicks = Math.max(0, tag.m_128451_(TAG_REMAINING));
        damageTimer = Math.max(0, tag.m_128451_(TAG_DAMAGE_TIMER));
        // Without a stored source the field is cleared rather than keeping the previous igniter.
        sourceUuid = tag.m_128403_(TAG_SOURCE) ? tag.m_128342_(TAG_SOURCE) : null;
    }

    public void copyFrom(SoulfireBurningState other) {
        remainingTicks = other.remainingTicks;
        damageTimer = other.damageTimer;
        sourceUuid = other.sourceUuid;
    }
}
