package fensator.human.spawn;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import fensator.territory.TerritoryCoreSpawnRules;

/**
 * Position checks for natural human spawns.
 */
public final class HumanSpawnValidator {
    private HumanSpawnValidator() {
    }

    /**
     * Whether this dimension is listed in the surface rules.
     */
    public static boolean isAllowedDimension(ServerLevel level, HumanSpawnConfig.SurfaceRules rules) {
        for (ResourceLocation dimension : rules.dimensions()) {
            if (!dimension.equals(level.m_46472_().m_135782_())) continue;
            return true;
        }
        return false;
    }

    /**
     * Why a candidate position was rejected.
     */
    public enum Reason {
        CHUNK_NOT_LOADED, FLUID, NO_SKY, NO_GROUND, FORBIDDEN_GROUND, GROUND_NOT_FULL, COLLISION,
        PEACEFUL, TERRITORY, BIOME
    }

    /**
     * Checks if a human can be placed at feetPos (block where feet are).
     * Returns false if any rule fails.
     */
    public static boolean isValidSurfacePosition(ServerLevel level, BlockPos feetPos,
                                                 EntityType<?> type, HumanSpawnConfig.SurfaceRules rules) {
        // Covers only the position rules. Peaceful difficulty and territory blocking are not
        // checked here; rejectNaturalSpawnReason adds them.
        return rejectReason(level, feetPos, type, rules) == null;
    }

    /**
     * Checks the peaceful difficulty and territory blocking before the position rules.
     *
     * @return null when the position passes, otherwise the first rule it fails
     */
    public static Reason rejectNaturalSpawnReason(ServerLevel level, BlockPos feetPos, EntityType<?> type,
                                                  HumanSpawnConfig.SurfaceRules rules) {
        // These level-wide checks come first, so their reason is reported even where the position
        // would also fail.
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            return Reason.PEACEFUL;
        }
        if (TerritoryCoreSpawnRules.isNaturalSpawnBlocked(level, feetPos)) {
            return Reason.TERRITORY;
        }
        return rejectReason(level, feetPos, type, rules);
    }

    /** @return null when the position passes every rule, otherwise the first rule it fails */
    public static Reason rejectReason(ServerLevel level, BlockPos feetPos,
                                      EntityType<?> type, HumanSpawnConfig.SurfaceRules rules) {
        // Must come first: the biome, fluid, sky and block reads below are only made once this
        // passes.
        if (!level.m_46749_(feetPos)) {
            return Reason.CHUNK_NOT_LOADED;
        }
        // A null biome tag means no biome limit, matching how the config leaves it unset.
        if (rules.biomeTag() != null && !level.m_204166_(feetPos).m_203656_(rules.biomeTag())) {
            return Reason.BIOME;
        }
        // Both the feet block and the block above must be free of fluid.
        if (!level.m_6425_(feetPos).m_76178_() || !level.m_6425_(feetPos.m_7494_()).m_76178_()) {
            return Reason.FLUID;
        }
        if (rules.mustSeeSky() && !level.m_45527_(feetPos)) {
            return Reason.NO_SKY;
        }
        BlockPos below = feetPos.m_7495_();
        BlockState ground = level.m_8055_(below);
        if (ground.m_60795_()) {
            return Reason.NO_GROUND;
        }
        // Forbidden tags are tested before the full-block rule, so a tagged full block reports
        // FORBIDDEN_GROUND.
        for (TagKey<Block> tag : rules.forbiddenGroundTags()) {
            if (!ground.m_204336_(tag)) continue;
            return Reason.FORBIDDEN_GROUND;
        }
        if (rules.fullBlockGround() && !ground.m_60838_(level, below)) {
            return Reason.GROUND_NOT_FULL;
        }
        EntityDimensions dimensions = type.m_20680_();
        // The box is centred on the block horizontally and rests on the feet position, sized from
        // the entity type. A larger type therefore needs more free room.
        AABB box = dimensions.m_20384_(feetPos.m_123341_() + 0.5, feetPos.m_123342_(), feetPos.m_123343_() + 0.5);
        return level.m_45756_(null, box) ? null : Reason.COLLISION;
    }
}
