package fensator.progression;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import fensator.soul.Souls;

/**
 * Everything the screen reads when it opens, cut at one instant.
 */
public record ProgressionSnapshot(
        BlockPos corePos,
        int queenLevel,
        long souls,
        ProgressionDefinition definition,
        List<ShopEntryView> shop,
        List<SkillNodeView> skills,
        boolean legendaryEnabled,
        boolean legendaryEligible,
        /**
         * The nine slots of the contribution tray, in order.
         * Empty slots come back as empty stacks.
         */
        List<ItemStack> contribution,
        /** The stack held on the contribution cursor. */
        ItemStack contributionCursor,
        /** The value of the contribution, as computed by the contribution service. */
        long contributionValue
) {

    /** What the screen copies: fixed data, never a link to live server data. */
    public record ShopEntryView(
            ResourceLocation id,
            ResourceLocation itemId,
            int count,
            long price
    ) {
    }

    /**
     * What the screen copies from a node, prerequisites included.
     */
    public record SkillNodeView(
            ResourceLocation id,
            int requiredLevel,
            long soulCost,
            int anchorLevel,
            SkillNodeDefinition.Side side,
            int lane,
            List<ResourceLocation> parents,
            ResourceLocation icon,
            String nameKey,
            String descriptionKey,
            SkillNodeDefinition.InputHint inputHint
    ) {
    }

    private static SkillNodeView viewOf(SkillNodeDefinition node) {
        return new SkillNodeView(
                node.id(), node.requiredLevel(), node.soulCost(), node.anchorLevel(),
                node.side(), node.lane(), node.parents(), node.icon(),
                node.nameKey(), node.descriptionKey(), node.inputHint());
    }

    /**
     * Shop entries are filtered per player, skill nodes are not. Every enabled node is sent,
     * whatever its state for this player.
     */
    public static ProgressionSnapshot of(ServerPlayer player, BlockPos corePos) {
        ProgressionDefinition definition = ProgressionDefinitions.current();

        List<ShopEntryView> shop = new ArrayList<>();
        for (ShopEntry entry : SoulShop.enabledEntries()) {
            // Entries the player may not see are left out.
            if (!entry.visibleTo(player)) {
                continue;
            }

            shop.add(new ShopEntryView(
                    entry.id(),
                    BuiltInRegistries.f_257033_.m_7981_(entry.item()),
                    entry.count(),
                    entry.price()));
        }

        List<SkillNodeView> skills = new ArrayList<>();
        for (SkillNodeDefinition node : SkillNodes.enabledDefinitions()) {
            skills.add(viewOf(node));
        }

        boolean legendaryOn = LegendaryProgression.isSystemEnabled();

        // List.copyOf gives unmodifiable lists, so the screen cannot alter what it was sent.
        // Eligibility is computed and sent even when the system is off.
        return new ProgressionSnapshot(
                corePos.m_7949_(),
                QueenLevels.getLevel(player),
                Souls.getSouls(player),
                definition,
                List.copyOf(shop),
                List.copyOf(skills),
                legendaryOn,
                LegendaryProgression.isEligible(player),
                contribution(player),
                cursor(player),
                ContributionService.value(player));
    }

    /** The tray, slot by slot, empty included: their position is meant. */
    private static List<ItemStack> contribution(ServerPlayer player) {
        // Always exactly nine entries. Slots past the ninth are not sent, and trayOf must hold at
        // least nine.
        List<ItemStack> tray = new ArrayList<>(9);

        for (int index = 0; index < 9; index++) {
            // List.copyOf below throws on a null element, so each slot must yield a stack, empty
            // rather than null.
            tray.add(ContributionService.trayOf(player).get(index).m_41777_());
        }

        // fixed order, no null
        return List.copyOf(tray);
    }

    /** Empty when there is nothing. Never null. */
    private static ItemStack cursor(ServerPlayer player) {
        return ContributionService.cursor(player).m_41777_();
    }

    /** Same arithmetic as the definition used by the server. */
    public long costToReach(int targetLevel) {
        // Delegates to the carried definition, so a snapshot keeps pricing by the numbers it was
        // cut with, even after a reload on the server.
        return definition.costToReach(targetLevel);
    }
}
