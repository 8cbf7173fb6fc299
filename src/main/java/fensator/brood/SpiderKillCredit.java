package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;

/** Spider-specific view of {@link MinionKillCredit}. */
public final class SpiderKillCredit {
    private SpiderKillCredit() {}

    /** The spider minion credited with the kill by {@code source}, or null. */
    @Nullable
    public static SpiderMinionEntity killerOf(DamageSource source) {
        // Also null when a minion gets the credit but is not a SpiderMinionEntity.
        return MinionKillCredit.killerOf(source) instanceof SpiderMinionEntity spider
                ? spider : null;
    }
}
