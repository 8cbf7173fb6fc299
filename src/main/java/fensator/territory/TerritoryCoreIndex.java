package fensator.territory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/**
 * Territory cores — the lookup table.
 *
 * <p>A core covers a 3×3×3 block of chunk sections centered on its own section — i.e. a
 * chunk-aligned 48×48×48-block box.</p>
 */
public final class TerritoryCoreIndex {
    private TerritoryCoreIndex() {}

    /** Sections protected around a core along each axis (1 → a 3×3×3 block = 27 sections). */
    public static final int SECTION_RADIUS = 1;

    /**
     * Used to presize the list in sectionsOf, which always adds exactly this many keys.
     */
    public static final int PROTECTED_SECTIONS =
            (2 * SECTION_RADIUS + 1) * (2 * SECTION_RADIUS + 1) * (2 * SECTION_RADIUS + 1); // 27
    /** Edge length of the protected box in blocks. */
    public static final int PROTECTED_BLOCKS = (2 * SECTION_RADIUS + 1) * 16;               // 48

    /** The 3×3×3 packed section keys a core at {@code corePos} protects. */
    public static List<Long> sectionsOf(BlockPos corePos) {
        // Section coordinates are block coordinates divided by 16, rounded down. The region is
        // therefore aligned to section borders, not centered on the core block: cores at x=5 and
        // x=15 both cover x -16..31.
        SectionPos center = SectionPos.m_123199_(corePos);
        List<Long> keys = new ArrayList<>(PROTECTED_SECTIONS);
        for (int dx = -SECTION_RADIUS; dx <= SECTION_RADIUS; dx++) {
            for (int dy = -SECTION_RADIUS; dy <= SECTION_RADIUS; dy++) {
                for (int dz = -SECTION_RADIUS; dz <= SECTION_RADIUS; dz++) {
                    // These keys must match the key isProtected derives from a block position, or
                    // lookups miss.
                    keys.add(SectionPos.m_123209_(
                            center.m_123170_() + dx, center.m_123206_() + dy, center.m_123222_() + dz));
                }
            }
        }
        return keys;
    }

    /** The protected region as a block-aligned box. */
    public static AABB protectedBox(BlockPos corePos) {
        SectionPos center = SectionPos.m_123199_(corePos);
        // Example: a core at block (5, 70, -3) sits in section (0, 4, -1). Its box spans x
        // -16..32, y 48..96 and z -32..16. The +1 below turns the last covered block into the
        // box's far face.
        SectionPos min = center.m_7918_(-SECTION_RADIUS, -SECTION_RADIUS, -SECTION_RADIUS);
        SectionPos max = center.m_7918_(SECTION_RADIUS, SECTION_RADIUS, SECTION_RADIUS);
        return new AABB(
                min.m_123229_(), min.m_123234_(), min.m_123239_(),
                max.m_123244_() + 1.0D, max.m_123247_() + 1.0D, max.m_123248_() + 1.0D);
    }

    /** A core was placed. Already-known cores are a no-op. */
    public static void register(ServerLevel level, BlockPos corePos) {
        TerritoryCoreSavedData.get(level).addCore(corePos);
    }

    /** A core was removed. Unknown cores are a no-op. */
    public static void unregister(ServerLevel level, BlockPos corePos) {
        TerritoryCoreSavedData.get(level).removeCore(corePos);
    }

    /** Is the point inside some core's 3×3×3 protected area? */
    public static boolean isProtected(ServerLevel level, BlockPos pos) {
        // This is one hash lookup however many cores exist, because coverage is precomputed per
        // section in the saved data.
        return TerritoryCoreSavedData.get(level).isSectionProtected(SectionPos.m_175568_(pos));
    }
}
