/*
 * Replaces the drops of a web block broken by a queen player with a single stack of one fixed item
 * in a random count. Each guard in doApply returns the incoming loot unchanged, so the drops
 * change only when every check passes. Spider bed blocks and creative-mode players keep their
 * normal drops.
 */
package fensator.loot;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

import fensator.bed.SpiderBedBlock;
import fensator.player.QueenDataCapability;
import fensator.web.WebAffinity;

public class QueenWebHarvestModifier extends LootModifier {

    public static final int QUEEN_WEB_HARVEST_MIN = 4;
    public static final int QUEEN_WEB_HARVEST_MAX = 6;
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The codec reads nothing beyond the loot conditions, so the modifier's JSON carries no extra
     * fields.
     */
    public static final Codec<QueenWebHarvestModifier> CODEC = RecordCodecBuilder.create(inst -> LootModifier.codecStart(inst)
            .apply(inst, QueenWebHarvestModifier::new));

    public QueenWebHarvestModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The block state is read from the loot context, and the web check comes first so that
        // non-web blocks leave at once.
        BlockState state = context.m_78953_(LootContextParams.f_81461_);
        if (!WebAffinity.isWebBlock(state)) {
            return generatedLoot;
        }
        // Spider beds keep their normal drops.
        if (state.m_60734_() instanceof SpiderBedBlock) {
            return generatedLoot;
        }
        Entity killer = context.m_78953_(LootContextParams.f_81455_);
        // If the entity is absent or is not a Player, the pattern match fails and the drops stay
        // as generated.
        if (!(killer instanceof Player player) || !QueenDataCapability.isQueen(player)) {
            return generatedLoot;
        }
        // Creative players keep the default loot.
        if (player.m_7500_()) {
            return generatedLoot;
        }
        // The count is MIN plus a random draw with bound MAX - MIN + 1. With 4 and 6 the bound is
        // 3, so a draw of 2 gives a count of 6.
        int count = QUEEN_WEB_HARVEST_MIN + player.m_217043_().m_188503_(QUEEN_WEB_HARVEST_MAX - QUEEN_WEB_HARVEST_MIN + 1);
        LOGGER.debug("[web-harvest] queen harvest block={} count={} tool={}", state, count, player.m_21205_());
        // A fresh list is returned, so the original drops are discarded rather than added to.
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        out.add(new ItemStack(Items.f_42401_, count));
        return out;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        // The codec is taken from the registered holder, which serialization needs to match this
        // type.
        return HungryCraftLootModifiers.QUEEN_WEB_HARVEST.get();
    }
}
