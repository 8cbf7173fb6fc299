/*
 * Charges soul-fire skill costs. For skills tagged as soul-fire, it first tries mana at five per
 * food point and otherwise charges the whole food price. tryPay returns a Payment receipt naming
 * the resource used, or null when the cast must be refused. Callers keep the receipt so they can
 * refund it if the effect fails.
 */
package fensator.soulfire.skill;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import fensator.FensaTor;
import fensator.compat.ironsspellbooks.IronSpellbooksMana;
import fensator.progression.QueenSkillTags;

public final class SoulfireSkillCosts {
    /**
     * A food price of 4 becomes 20 mana, and 6 becomes 30.
     */
    public static final int MANA_PER_HUNGER = 5;

    public enum Source { FREE, HUNGER, MANA }
    public static final class Payment {
        private final ServerPlayer player; private final Source source; private final int amount;
        private final IronSpellbooksMana.Account account;
        /**
         * Set on the first refund, so any later refund call does nothing.
         */
        private boolean refunded;
        private Payment(ServerPlayer player, Source source, int amount, IronSpellbooksMana.Account account) {
            this.player = player; this.source = source; this.amount = amount; this.account = account;
        }
        public Source source() { return source; }
        public int amount() { return amount; }
        /** Refunds this payment once, in the resource it was paid with. */
        public void refund() {
            if (refunded) return;
            refunded = true;
            // Food refunds are capped at 20, while mana is added back in full with no cap.
            if (source == Source.HUNGER) player.m_36324_().m_38705_(Math.min(20, player.m_36324_().m_38702_() + amount));
            else if (source == Source.MANA) account.setMana(account.mana() + amount);
        }
    }

    private SoulfireSkillCosts() {}

    /**
     * Pay the skill cost. Mana is attempted only for soul-fire-tagged skills and only
     * when the whole five-times-hunger price is available; otherwise the original hunger price is charged whole.
     */
    @Nullable public static Payment tryPay(ServerPlayer player, ResourceLocation skill, int hungerCost) {
        // A zero cost, or a player for whom the first check holds (in the tests, creative-mode
        // players), gets a FREE receipt without any resource being read.
        if (hungerCost < 0) throw new IllegalArgumentException("Negative skill cost");
        if (player.m_7500_() || hungerCost == 0) return new Payment(player, Source.FREE, 0, null);
        if (QueenSkillTags.hasTag(skill, QueenSkillTags.SkillTag.SOULFIRE)) {
            IronSpellbooksMana.Account account = IronSpellbooksMana.account(player);
            if (account != null) try {
                // multiplyExact throws on overflow. The exception is caught below, so an
                // overflowing price refuses the cast instead of wrapping to a small mana cost.
                float before = account.mana(); int cost = Math.multiplyExact(hungerCost, MANA_PER_HUNGER);
                // Mana is taken only when the full price is available, never in part. With 29 mana
                // and a price of 6, the 30 needed is missing, so the code goes on to food.
                if (Float.isFinite(before) && before >= cost) {
                    account.setMana(before - cost); float after = account.mana();
                    // Reading the balance back confirms that the write took effect. For example,
                    // 60 - 35 = 25 must read as 25 within 0.001.
                    if (Math.abs(after - (before - cost)) < .001F) return new Payment(player, Source.MANA, cost, account);
                    // If the balance changed to some other value, the old balance is restored and
                    // the cast is refused. If the write had no effect at all, execution falls
                    // through to the food payment.
                    if (Math.abs(after - before) >= .001F) { account.setMana(before); return null; }
                }
            } catch (RuntimeException e) { FensaTor.LOGGER.error("Soulfire mana payment failed; cast refused", e); return null; }
        }
        // Food is charged whole or not at all. With 3 food and a price of 4, the result is null
        // and nothing changes.
        if (player.m_36324_().m_38702_() < hungerCost) return null;
        player.m_36324_().m_38705_(player.m_36324_().m_38702_() - hungerCost);
        return new Payment(player, Source.HUNGER, hungerCost, null);
    }

    /**
     * Chooses which message key to show by whether the mana integration is installed.
     */
    public static Component insufficientMessage() {
        return Component.m_237115_(IronSpellbooksMana.installed()
                ? "message.spiderqueen_hungrycraft.soulfire.resources_insufficient"
                : "message.spiderqueen_hungrycraft.soulfire.too_hungry");
    }
}
