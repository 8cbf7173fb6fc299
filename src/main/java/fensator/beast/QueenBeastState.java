/*
 * Holds one queen's beast data, reached through QueenDataCapability's QueenData. The static
 * helpers return empty or default values for non-players or a missing capability. Only the
 * transformed flag, the chosen skin and the unlocked skin ids go to NBT. Deserializing forces
 * compression off and clears all transient tap, regeneration, bite, devour and motion data, so
 * ability progress does not survive a reload. Skin 1 is placed in the unlocked set at construction
 * and on every deserialize, and the chosen skin falls back to 1 whenever it is not unlocked.
 */
package fensator.beast;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import fensator.player.QueenData;
import fensator.player.QueenDataCapability;

/**
 * Состояние облика зверя у королевы: флаг трансформации, скины, сжатие тела
 * и временные данные способностей.
 */
public final class QueenBeastState {

    /**
     * These keys and the separate "UnlockedBeastSkins" key are the only NBT entries that
     * serializeNBT writes.
     */
    private static final String TAG_TRANSFORMED = "BeastTransformed";
    private static final String TAG_SKIN = "BeastSkin";

    private boolean transformed;
    /**
     * Must stay an id in unlockedSkins. copyAppearanceFrom and deserializeNBT fall back to 1 to
     * keep it so.
     */
    private int beastSkin = 1;
    /**
     * A mutable HashSet seeded from the immutable Set.of(1), so unlockSkin and clear can change
     * it.
     */
    private final Set<Integer> unlockedSkins =
            new HashSet<>(Set.of(1));
    /**
     * Not persisted. Callers recompute it from the room around the body.
     */
    private boolean compressed;
    private int transformTapCount;
    /**
     * Level game time after which a pending tap sequence expires. 0 means no sequence is running.
     */
    private long transformTapDeadline;

    // ---- Скины: скин 1 открыт всегда.
    public boolean hasSkin(int id) {
        return unlockedSkins.contains(id);
    }

    /** Открывает скин, если он существует и доступен. */
    public void unlockSkin(int id) {
        // Unknown or unavailable ids are ignored silently, and unlocking an id that is already
        // unlocked has no effect.
        if (BeastSkin.byId(id).filter(BeastSkin::isAvailable).isPresent()) {
            unlockedSkins.add(id);
        }
    }

    /** Битовая маска открытых скинов. */
    public int skinMask() {
        // Each unlocked id sets bit 1 << id. Example: {1, 3} gives 2 | 8 = 10, and the default {1}
        // gives 2.
        int mask = 0;
        for (int id : unlockedSkins) {
            mask |= 1 << id;
        }
        return mask;
    }

    /** Копирует открытые скины и выбранный скин у другого состояния. */
    public void copyAppearanceFrom(QueenBeastState other) {
        // Replaces the set wholesale rather than merging it. The chosen skin falls back to 1 if
        // the copied set lacks it.
        unlockedSkins.clear();
        unlockedSkins.addAll(other.unlockedSkins);
        this.beastSkin = hasSkin(other.beastSkin) ? other.beastSkin : 1;
    }

    // ---- Накопленное лечение для списания голода при регенерации.
    private float regenHealAccumulator;

    // ---- Время последнего укуса; -1 — укуса не было.
    private long lastBiteGameTime = -1;

    // ---- Состояние клавиши поглощения.
    private boolean devourPressed;
    /**
     * -1 means no devour press has been recorded.
     */
    private long devourPressGameTime = -1L;
    private boolean devourHoldConsumed;

    public boolean isTransformed() {
        return transformed;
    }

    public void setTransformed(boolean value) {
        this.transformed = value;
    }

    public int getBeastSkin() {
        return beastSkin;
    }

    public void setBeastSkin(int skinId) {
        // Unknown ids become the default through byIdOrDefault. This does not check unlocked
        // skins; QueenBeastController.setSkin does that before calling.
        this.beastSkin = BeastSkin.byIdOrDefault(skinId).id();
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean value) {
        this.compressed = value;
    }

    public int getTransformTapCount() {
        return transformTapCount;
    }

    public void setTransformTapCount(int count) {
        this.transformTapCount = count;
    }

    public long getTransformTapDeadline() {
        return transformTapDeadline;
    }

    public void setTransformTapDeadline(long tick) {
        this.transformTapDeadline = tick;
    }

    public void resetTransformTaps() {
        this.transformTapCount = 0;
        // A deadline of 0 lies before any later tap time, so the next tap starts a new count.
        this.transformTapDeadline = 0L;
    }

    public float getRegenHealAccumulator() {
        return regenHealAccumulator;
    }

    public void setRegenHealAccumulator(float value) {
        this.regenHealAccumulator = value;
    }

    public long getLastBiteGameTime() {
        return lastBiteGameTime;
    }

    public void setLastBiteGameTime(long gameTime) {
        this.lastBiteGameTime = gameTime;
    }

    public boolean isDevourPressed() {
        return devourPressed;
    }

    public void setDevourPressed(boolean pressed) {
        this.devourPressed = pressed;
    }

    public long getDevourPressGameTime() {
        return devourPressGameTime;
    }

    public void setDevourPressGameTime(long gameTime) {
        this.devourPressGameTime = gameTime;
    }

    public boolean isDevourHoldConsumed() {
        return devourHoldConsumed;
    }

    public void setDevourHoldConsumed(boolean consumed) {
        this.devourHoldConsumed = consumed;
    }

    /** Сбрасывает нажатия, накопленное лечение, время укуса и данные движения. */
    public void resetTransientData() {
        // The transformed flag, compression and skins are left untouched, so this can run inside
        // transform and revert without undoing them.
        resetTransformTaps();
        regenHealAccumulator = 0.0F;
        lastBiteGameTime = -1;
        clearMotion();
    }

    // ------------------------------------------------------------------
    // Данные движения: прыжок, удар о землю, таран.
    // ------------------------------------------------------------------

    /** Был ли игрок на земле в прошлом тике. */
    private boolean lastOnGround;

    // ---- Время начала зарядки прыжка; -1 — зарядки нет.
    private long jumpChargeStartGameTime = -1L;
    // Состояние удара о землю для {@link QueenBeastStomp}.
    private boolean stompArmed;
    private float stompPower;

    // ---- Состояние тарана.
    private boolean chargeActive;
    private boolean chargeBlocked;
    private int chargeActiveTicks;
    private int chargeBlockedTicks;
    /**
     * The zero vector stands for no charge direction. clearMotion restores it.
     */
    private Vec3 chargeDirection = Vec3.f_82478_;
    /**
     * Final and cleared in place. getChargeHits returns this live set, so callers change it
     * directly.
     */
    private final Set<UUID> chargeHits = new HashSet<>();

    // ---- Хитбокс тела в прошлом тике.
    private AABB lastBody;

    public boolean isLastOnGround() {
        return lastOnGround;
    }

    public void setLastOnGround(boolean onGround) {
        this.lastOnGround = onGround;
    }

    public long getJumpChargeStartGameTime() {
        return jumpChargeStartGameTime;
    }

    public void setJumpChargeStartGameTime(long gameTime) {
        this.jumpChargeStartGameTime = gameTime;
    }

    public boolean isStompArmed() {
        return stompArmed;
    }

    public void setStompArmed(boolean armed) {
        this.stompArmed = armed;
    }

    public float getStompPower() {
        return stompPower;
    }

    public void setStompPower(float power) {
        this.stompPower = power;
    }

    public boolean isChargeActive() {
        return chargeActive;
    }

    public void setChargeActive(boolean active) {
        this.chargeActive = active;
    }

    public boolean isChargeBlocked() {
        return chargeBlocked;
    }

    public void setChargeBlocked(boolean blocked) {
        this.chargeBlocked = blocked;
    }

    public int getChargeActiveTicks() {
        return chargeActiveTicks;
    }

    public void setChargeActiveTicks(int ticks) {
        this.chargeActiveTicks = ticks;
    }

    public int getChargeBlockedTicks() {
        return chargeBlockedTicks;
    }

    public void setChargeBlockedTicks(int ticks) {
        this.chargeBlockedTicks = ticks;
    }

    public Vec3 getChargeDirection() {
        return chargeDirection;
    }

    public void setChargeDirection(Vec3 direction) {
        this.chargeDirection = direction;
    }

    public Set<UUID> getChargeHits() {
        return chargeHits;
    }

    public AABB getLastBody() {
        return lastBody;
    }

    public void setLastBody(AABB box) {
        this.lastBody = box;
    }

    /** Сбрасывает данные движения и состояние клавиши поглощения. */
    public void clearMotion() {
        // Resets every motion and devour field to its field initializer value, so a cleared state
        // looks the same as a new one.
        jumpChargeStartGameTime = -1L;
        stompArmed = false;
        stompPower = 0.0F;
        chargeActive = false;
        chargeBlocked = false;
        chargeActiveTicks = 0;
        chargeBlockedTicks = 0;
        chargeDirection = Vec3.f_82478_;
        chargeHits.clear();
        lastBody = null;
        lastOnGround = false;
        devourPressed = false;
        devourPressGameTime = -1L;
        devourHoldConsumed = false;
    }

    /**
     * Копирует флаги трансформации и сжатия, а также скины из другого состояния.
     */
    public void copyFrom(QueenBeastState other) {
        // Copies only the persistent appearance and the two form flags. Taps, regeneration and
        // motion data in this object keep their own values.
        this.transformed = other.transformed;
        this.compressed = other.compressed;
        copyAppearanceFrom(other);
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(TAG_TRANSFORMED, transformed);
        tag.m_128405_(TAG_SKIN, beastSkin);
        // Ids are sorted so the same set always gives the same array order.
        tag.m_128385_("UnlockedBeastSkins",
                unlockedSkins.stream().mapToInt(Integer::intValue).sorted().toArray());
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        this.transformed = tag.m_128471_(TAG_TRANSFORMED);
        // The set is rebuilt before the chosen skin is checked, so a saved skin that is no longer
        // unlocked or available falls back to 1. A missing TAG_SKIN also gives 1.
        unlockedSkins.clear();
        unlockedSkins.add(1);
        for (int id : tag.m_128465_("UnlockedBeastSkins")) {
            unlockSkin(id);
        }
        this.beastSkin = BeastSkin.byIdOrDefault(
                tag.m_128441_(TAG_SKIN) ? tag.m_128451_(TAG_SKIN) : 1).id();
        if (!hasSkin(this.beastSkin)) {
            this.beastSkin = 1;
        }
        // Сжатие и временные данные не сохраняются.
        this.compressed = false;
        resetTransientData();
    }

    // ------------------------------------------------------------------
    // Статические помощники.
    // ------------------------------------------------------------------

    /**
     * Состояние зверя для игрока; для прочих сущностей — пусто.
     */
    public static Optional<QueenBeastState> of(Entity entity) {
        // Non-player entities and players without the capability both give an empty Optional,
        // which the helpers below turn into defaults.
        if (entity instanceof Player player) {
            return QueenDataCapability.get(player).map(QueenData::beast);
        }
        return Optional.empty();
    }

    /** Находится ли сущность в облике зверя. */
    public static boolean isTransformed(Entity entity) {
        return of(entity).map(QueenBeastState::isTransformed).orElse(false);
    }

    /** Идентификатор скина зверя (по умолчанию 1). */
    public static int skinOf(Entity entity) {
        return of(entity).map(QueenBeastState::getBeastSkin).orElse(1);
    }

    /** Сжато ли тело зверя. */
    public static boolean isCompressed(Entity entity) {
        return of(entity).map(QueenBeastState::isCompressed).orElse(false);
    }
}
