/*
 * Decides which blocks the queen's body, stomp, charge and transform clearance may break.
 * builtInDefaults gives each profile a rule, and every profile protects the BEAST_PROTECTED tag.
 * canBreak applies a fixed order: protection, then unbreakable hardness, then block entities, then
 * explicit allow blocks and tags, and finally a hardness limit. This can be either a reference
 * block's hardness or a maximum value.
 */
package fensator.beast;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class QueenBeastBlockRules {

    /**
     * Data-pack block tags in the spiderqueen_hungrycraft namespace; one lets blocks be broken and
     * the other protects them.
     */
    public static final TagKey<Block> BEAST_FRAGILE = tag("beast_fragile");
    public static final TagKey<Block> BEAST_PROTECTED = tag("beast_protected");

    /**
     * Shared empty collections for rules that list no blocks or tags.
     */
    private static final Set<Block> NO_BLOCKS = Set.of();
    private static final List<TagKey<Block>> NO_TAGS = List.of();

    private QueenBeastBlockRules() {
    }

    public static QueenBeastTuning.Rule builtInDefaults(QueenBeastTuning.RuleProfile profile) {
        List<TagKey<Block>> protectedTags = List.of(BEAST_PROTECTED);
        // A switch expression must cover every profile, so adding a profile without a case here
        // fails to compile.
        return switch (profile) {
            case TRANSFORM_CLEARANCE -> new QueenBeastTuning.Rule(3.0D, null, false, false, NO_BLOCKS,
                    List.of(BlockTags.f_13106_, BlockTags.f_13090_, BlockTags.f_13035_, BEAST_FRAGILE),
                    NO_BLOCKS, protectedTags);
            case BODY_CRUSH -> new QueenBeastTuning.Rule(0.2D, null, false, false, NO_BLOCKS,
                    List.of(BlockTags.f_13106_, BlockTags.f_13035_, BEAST_FRAGILE),
                    NO_BLOCKS, protectedTags);
            case STOMP -> new QueenBeastTuning.Rule(1.0D, null, false, false, NO_BLOCKS,
                    List.of(BlockTags.f_144274_, BlockTags.f_13106_, BlockTags.f_13035_, BEAST_FRAGILE),
                    NO_BLOCKS, protectedTags);
            case CHARGE -> new QueenBeastTuning.Rule(0.0D, Blocks.f_50080_, true, true, NO_BLOCKS, NO_TAGS,
                    NO_BLOCKS, protectedTags);
        };
    }

    public static boolean canBreak(BlockGetter level, BlockPos pos, BlockState state,
                                   QueenBeastTuning.RuleProfile profile) {
        // Looks up the active rule for the profile through QueenBeastTuning, then applies the
        // rule-based check.
        return canBreak(level, pos, state, QueenBeastTuning.rule(profile));
    }

    public static boolean canBreak(BlockGetter level, BlockPos pos, BlockState state, QueenBeastTuning.Rule rule) {
        // Protection is checked first, so it overrides any allow block or tag.
        if (isProtected(state, rule)) {
            return false;
        }

        float hardness = state.m_60800_(level, pos);
        // Negative hardness marks a block as unbreakable, and nothing below can override that.
        if (hardness < 0.0F) {
            return false;
        }
        // This check comes before the allow lists, so an allowed block that holds a block entity
        // is still refused unless the rule permits block entities.
        if (state.m_155947_() && !rule.allowBlockEntities()) {
            return false;
        }
        if (rule.allowBlocks().contains(state.m_60734_())) {
            return true;
        }
        for (TagKey<Block> tag : rule.allowTags()) {
            if (state.m_204336_(tag)) {
                return true;
            }
        }

        Block hardnessReference = rule.hardnessReference();
        if (hardnessReference != null) {
            // The comparison is strict: with a reference hardness of 2.0, a block of 1.5 passes
            // but one of 2.0 fails. The reference hardness is measured at the same position.
            return hardness < hardnessReference.m_49966_().m_60800_(level, pos);
        }
        // The comparison is inclusive: with a maxHardness of 0.2, a block of exactly 0.2 may be
        // broken.
        return hardness <= rule.maxHardness();
    }

    public static boolean isProtected(BlockState state, QueenBeastTuning.Rule rule) {
        if (rule.protectedBlocks().contains(state.m_60734_())) {
            return true;
        }
        for (TagKey<Block> tag : rule.protectedTags()) {
            if (state.m_204336_(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a block tag key in the spiderqueen_hungrycraft namespace.
     */
    private static TagKey<Block> tag(String path) {
        return TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", path));
    }
}
