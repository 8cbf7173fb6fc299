/*
 * Holds one player's queen state and saves and loads it as a single tag: the queen flag,
 * appearance, silk, souls, level and unlocked skills, plus nested beast, roster, brood-selection
 * and contribution objects. The numeric setters bound their inputs, and deserializeNBT routes
 * loaded numbers through those setters, so missing or odd tag values still end up in range.
 * serializeNBT and deserializeNBT must agree on keys. copyFrom copies into the existing nested
 * objects rather than replacing them, because those fields are final.
 */
package fensator.player;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import fensator.appearance.PlayerAppearance;
import fensator.beast.QueenBeastState;
import fensator.progression.ContributionTray;

public class QueenData {
    public static final int MIN_QUEEN_LEVEL = 1;

    private static final String TAG_IS_QUEEN = "isQueen";
    private static final String TAG_BEAST = "BeastState";
    private static final String TAG_SILK = "SilkAmount";
    private static final String TAG_SOULS = "Souls";
    private static final String TAG_QUEEN_LEVEL = "QueenLevel";
    private static final String TAG_UNLOCKED_SKILLS = "UnlockedSkills";

    /**
     * Defaults to true, matching deserializeNBT, which also treats a missing key as true.
     */
    private boolean isQueen = true;
    private int playerAppearance = 1;

    public int getPlayerAppearance() {
        return playerAppearance;
    }

    public void setPlayerAppearance(int value) {
        this.playerAppearance = PlayerAppearance.normalize(value);
    }

    private final QueenBeastState beast = new QueenBeastState();
    private int silkAmount = QueenSilk.MAX_AMOUNT;
    private long souls = 0L;
    private int queenLevel = MIN_QUEEN_LEVEL;
    private final FollowRoster followRoster = new FollowRoster();
    private final BroodSelectionSet broodSelection = new BroodSelectionSet();
    /**
     * Insertion-ordered, so skills are saved and listed in the order they were unlocked.
     */
    private final Set<ResourceLocation> unlockedSkills = new LinkedHashSet<>();
    private final ContributionTray contribution = new ContributionTray();

    public ContributionTray contribution() {
        return contribution;
    }

    public BroodSelectionSet broodSelection() {
        return broodSelection;
    }

    public FollowRoster followRoster() {
        return followRoster;
    }

    public boolean isQueen() {
        return this.isQueen;
    }

    public void setQueen(boolean queen) {
        this.isQueen = queen;
    }

    public QueenBeastState beast() {
        return this.beast;
    }

    public int getSilkAmount() {
        return silkAmount;
    }

    public void setSilkAmount(int amount) {
        // Clamped to 0..QueenSilk.MAX_AMOUNT; e.g. -5 stores 0, and anything above MAX_AMOUNT
        // stores MAX_AMOUNT.
        this.silkAmount = Mth.m_14045_(amount, 0, QueenSilk.MAX_AMOUNT);
    }

    public long getSouls() {
        return souls;
    }

    public void setSouls(long amount) {
        // Negative amounts are stored as 0, so the count never goes below zero.
        this.souls = Math.max(0L, amount);
    }

    public int getQueenLevel() {
        return queenLevel;
    }

    public void setQueenLevel(int level) {
        this.queenLevel = Math.max(MIN_QUEEN_LEVEL, level);
    }

    public boolean isSkillUnlocked(ResourceLocation skill) {
        return skill != null && unlockedSkills.contains(skill);
    }

    /**
     * Returns true only when the skill was not already unlocked; null is rejected with false.
     */
    public boolean unlockSkill(ResourceLocation skill) {
        return skill != null && unlockedSkills.add(skill);
    }

    public boolean revokeSkill(ResourceLocation skill) {
        return skill != null && unlockedSkills.remove(skill);
    }

    public Set<ResourceLocation> unlockedSkills() {
        // A read-only view: callers can't modify it, but it reflects later unlocks and revokes.
        return Collections.unmodifiableSet(unlockedSkills);
    }

    /**
     * All-or-nothing: with 5 silk, consuming 7 returns false and leaves 5, while consuming 3
     * leaves 2. Zero or negative amounts succeed without changing anything.
     */
    public boolean consumeSilk(int amount) {
        if (amount <= 0) {
            return true;
        }
        if (silkAmount < amount) {
            return false;
        }
        silkAmount -= amount;
        return true;
    }

    public void restoreSilk(int amount) {
        if (amount <= 0) {
            return;
        }
        // Goes through setSilkAmount, so restored silk is capped at QueenSilk.MAX_AMOUNT.
        setSilkAmount(silkAmount + amount);
    }

    public void copyFrom(QueenData other) {
        this.isQueen = other.isQueen;
        this.playerAppearance = other.playerAppearance;
        // beast is final, so its state is copied in through copyAppearanceFrom instead of being
        // reassigned.
        this.beast.copyAppearanceFrom(other.beast);
        this.silkAmount = other.silkAmount;
        this.souls = other.souls;
        this.queenLevel = other.queenLevel;
        // Cleared first so skills only present on this instance do not survive the copy.
        this.unlockedSkills.clear();
        this.unlockedSkills.addAll(other.unlockedSkills);
        this.followRoster.copyFrom(other.followRoster);
        this.broodSelection.copyFrom(other.broodSelection);
        this.contribution.copyFrom(other.contribution);
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(TAG_IS_QUEEN, this.isQueen);
        tag.m_128405_("PlayerAppearance", this.playerAppearance);
        tag.m_128365_(TAG_BEAST, this.beast.serializeNBT());
        tag.m_128405_(TAG_SILK, this.silkAmount);
        tag.m_128356_(TAG_SOULS, this.souls);
        tag.m_128405_(TAG_QUEEN_LEVEL, this.queenLevel);
        tag.m_128365_(TAG_UNLOCKED_SKILLS, writeSkills());
        // Only the FollowRoster list inside the roster's own compound is stored here;
        // followRoster.deserializeNBT is later given this whole tag.
        tag.m_128365_("FollowRoster", followRoster.serializeNBT().m_128437_("FollowRoster", 10));
        broodSelection.save(tag);
        tag.m_128365_("ContributionTray", contribution.serializeNBT());
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // A missing key means queen, so tags without this entry load as queen.
        this.isQueen = !tag.m_128441_(TAG_IS_QUEEN) || tag.m_128471_(TAG_IS_QUEEN);
        this.beast.deserializeNBT(tag.m_128469_(TAG_BEAST));
        // A missing PlayerAppearance entry reads as the tag's default value and is then passed
        // through PlayerAppearance.normalize.
        this.setPlayerAppearance(tag.m_128451_("PlayerAppearance"));
        // Silk defaults to full, souls to 0 and level to MIN_QUEEN_LEVEL when absent; present
        // values still pass through the bounding setters.
        this.setSilkAmount(tag.m_128441_(TAG_SILK) ? tag.m_128451_(TAG_SILK) : QueenSilk.MAX_AMOUNT);
        this.setSouls(tag.m_128441_(TAG_SOULS) ? tag.m_128454_(TAG_SOULS) : 0L);
        this.setQueenLevel(tag.m_128441_(TAG_QUEEN_LEVEL) ? tag.m_128451_(TAG_QUEEN_LEVEL) : MIN_QUEEN_LEVEL);
        readSkills(tag);
        followRoster.deserializeNBT(tag);
        broodSelection.load(tag);
        contribution.deserializeNBT(tag);
    }

    private ListTag writeSkills() {
        ListTag list = new ListTag();
        for (ResourceLocation skill : unlockedSkills) {
            list.add(StringTag.m_129297_(skill.toString()));
        }
        return list;
    }

    private void readSkills(CompoundTag tag) {
        unlockedSkills.clear();
        // When no entry of the expected type exists, the set stays empty after the clear above.
        if (!tag.m_128425_(TAG_UNLOCKED_SKILLS, 9)) {
            return;
        }
        ListTag list = tag.m_128437_(TAG_UNLOCKED_SKILLS, 8);
        for (int index = 0; index < list.size(); index++) {
            ResourceLocation skill = ResourceLocation.m_135820_(list.m_128778_(index));
            // Entries for which parsing yields null are skipped.
            if (skill != null) {
                unlockedSkills.add(skill);
            }
        }
    }
}
