package fensator.compat.iceandfire;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import fensator.FensaTor;
import fensator.brood.BroodSelection;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkills;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireRising;
import fensator.soulfire.skill.SoulfireSkillCosts;

/**
 * Queen skill IV – Necromancy.
 *
 * <p>Point at a bone dragon's remains, pay the skill cost, and the remains are
 * raised as a soulfire dragon under a ten minute contract with the queen
 * ({@link NecromancyContract}).  If raising fails, the payment is refunded.</p>
 */
public final class NecromancySkill {

    /** Cooldown after a successful cast; currently none. */
    public static final int COOLDOWN_TICKS = 0;

    /** Hunger charged by the cast; currently none. */
    public static final int HUNGER_COST = 0;

    /**
     * Per-player ready tick. The weak keys let an entry go once its player object is no longer
     * referenced.
     */
    private static final java.util.Map<net.minecraft.world.entity.player.Player, Long> READY_AT =
            new java.util.WeakHashMap<>();

    private NecromancySkill() {}

    /**
     * The cast.
     *
     * @param player the queen, who must already hold {@code NECROMANCY_IV}.
     */
    public static void cast(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || !QueenDataCapability.isQueen(player)) {
            return;
        }
        if (!QueenSkills.has(player, QueenSkills.NECROMANCY_IV)) {
            return;
        }
        if (!IceAndFireSupport.present()) {
            tell(player, "message.spiderqueen_hungrycraft.necromancy.no_support");
            return;
        }

        // Still on cooldown.
        long now = player.m_9236_().m_46467_();
        Long readyAt = READY_AT.get(player);
        // The cast waits only while the ready tick is still in the future.
        if (readyAt != null && readyAt > now) {
            // Rounds up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2 seconds, and 20
            // ticks gives 1.
            long seconds = (readyAt - now + 19) / 20;
            player.m_5661_(Component.m_237110_(
                    "message.spiderqueen_hungrycraft.sniff_cooldown", seconds), true);
            return;
        }

        // The same reach as ProbeRay.RANGE.
        Entity target = ProbeRay.entityUnderCrosshair(player, 64.0);
        if (target == null) {
            tell(player, "message.spiderqueen_hungrycraft.necromancy.no_target");
            return;
        }

        // A dragon already under contract cannot be claimed again.
        if (NecromancyContract.isContracted(target)) {
            tell(player, "message.spiderqueen_hungrycraft.necromancy.already_contracted");
            return;
        }
        if (!IceAndFireSupport.isBoneDragon(target)) {
            tell(player, "message.spiderqueen_hungrycraft.necromancy.not_a_bone_dragon");
            return;
        }

        SoulfireSkillCosts.Payment payment =
                SoulfireSkillCosts.tryPay(player, QueenSkills.NECROMANCY_IV, HUNGER_COST);
        // A null payment means nothing was charged, so there is nothing to refund.
        if (payment == null) {
            player.m_5661_(SoulfireSkillCosts.insufficientMessage(), true);
            return;
        }

        // Raise the remains as a soulfire dragon; refund if that failed.
        SoulfireRising.Rising rising = SoulfireRising.raise(player, target);
        for (String line : rising.report().lines()) {
            FensaTor.LOGGER.info("{} {}", "[HungryCraft/IceFireProbe]", line);
        }
        // Both a successful report and a dragon are needed. Anything else refunds the payment.
        if (rising.report().ok() && rising.dragon() != null) {
            // The ready tick is the cast tick itself, so no wait follows a cast.
            READY_AT.put(player, now + 0);
            SoulfireDragonEntity dragon = rising.dragon();
            // Select the new dragon only if nothing else is selected.
            boolean selected = selectIfNothingSelected(player, dragon);
            NecromancyDiagnostics.log("skill cast: remains="
                    + target.m_20148_() + " -> soulfire dragon="
                    + dragon.m_20148_() + " owner=" + player.m_20148_()
                    + " selected=" + selected + "; the ten minute contract is already written on the unit");
            tell(player,
                    selected ? "message.spiderqueen_hungrycraft.necromancy.contracted_selected"
                            : "message.spiderqueen_hungrycraft.necromancy.contracted_kept");
        } else {
            payment.refund();
            // Every failed raise reports the same message as a target that is not a bone dragon.
            tell(player, "message.spiderqueen_hungrycraft.necromancy.not_a_bone_dragon");
        }
    }

    /** Selects the dragon only if the queen's brood selection is empty. */
    private static boolean selectIfNothingSelected(
            ServerPlayer player, Entity dragon) {
        QueenData data = QueenDataCapability.get(player).orElse(null);
        // Missing queen data is treated like an existing selection: nothing is changed.
        if (data == null || !data.broodSelection().isEmpty()) {
            return false;
        }
        data.broodSelection().selectOnly(java.util.List.of(dragon.m_20148_()));
        BroodSelection.sendSelection(player);
        return true;
    }

    private static void tell(ServerPlayer player, String key) {
        // Messages are dropped when f_8906_ is null.
        if (player.f_8906_ != null) {
            player.m_5661_(Component.m_237115_(key), true);
        }
    }
}
