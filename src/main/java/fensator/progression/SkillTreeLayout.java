package fensator.progression;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Which pixel a node's box occupies in the Codex.
 *
 * <p>Nodes are grouped by required level, lowest first. The nodes of one level share rows of at
 * most four; a level with more nodes than fit the width is folded into further rows, each
 * centred right of the level labels.
 */
public record SkillTreeLayout(Map<ResourceLocation, Position> positions, List<Band> bands, int height) {
    /**
     * A node's edge in pixels.
     */
    public static final int NODE_SIZE = 26;

    /**
     * The vertical pitch between rows.
     */
    public static final int ROW_HEIGHT = 42;

    /** Margin at the top and right of the panel. */
    private static final int PADDING = 6;

    /**
     * Room left of the nodes for a level label.
     */
    private static final int LABEL_WIDTH = 40;

    /** The horizontal pitch between nodes of one row. */
    private static final int COLUMN_STEP = NODE_SIZE + 18;

    /** The top-left corner of one node's box. */
    public record Position(int x, int y) {
    }

    /**
     * One row of a level: the level it belongs to and where the row lies.
     */
    public record Band(int requiredLevel, int y) {
    }

    /**
     * Lays out the nodes for a panel of the given width.
     *
     * <p>{@code width} decides how many nodes share a row and where a row is centred.
     */
    public static SkillTreeLayout of(List<ProgressionSnapshot.SkillNodeView> skills, int width) {
        // TreeMap keeps levels ascending, so lower levels are placed higher up.
        Map<Integer, List<ProgressionSnapshot.SkillNodeView>> byLevel = new TreeMap<>();
        for (ProgressionSnapshot.SkillNodeView node : skills) {
            byLevel.computeIfAbsent(node.requiredLevel(), ignored -> new ArrayList<>()).add(node);
        }

        Map<ResourceLocation, Position> positions = new LinkedHashMap<>();
        List<Band> bands = new ArrayList<>();

        int columnsPerRow = columnsFor(width);
        int y = PADDING;

        for (Map.Entry<Integer, List<ProgressionSnapshot.SkillNodeView>> entry : byLevel.entrySet()) {
            List<ProgressionSnapshot.SkillNodeView> order = new ArrayList<>(entry.getValue());
            // Side, lane and then id text make the order stable across reloads; the
            // wait-for-parents pass below starts from it.
            order.sort(Comparator.comparing(ProgressionSnapshot.SkillNodeView::side)
                    .thenComparingInt(ProgressionSnapshot.SkillNodeView::lane)
                    .thenComparing(node -> node.id().toString()));

            // A node waits until its parents of the same level have been placed.
            List<ProgressionSnapshot.SkillNodeView> ordered = new ArrayList<>();
            while (!order.isEmpty()) {
                // Only parents within the same level are waited on; a parent on another level
                // never holds a node back.
                ProgressionSnapshot.SkillNodeView ready = order.stream()
                        .filter(candidate -> order.stream()
                                .noneMatch(other -> candidate.parents().contains(other.id())))
                        .findFirst()
                        // A cycle loses its order rather than its nodes.
                        .orElse(order.get(0));
                ordered.add(ready);
                order.remove(ready);
            }

            for (int start = 0; start < ordered.size(); start += columnsPerRow) {
                List<ProgressionSnapshot.SkillNodeView> row = ordered.subList(start,
                        Math.min(start + columnsPerRow, ordered.size()));
                // Example: four nodes span 26 + 3 * 44 = 158 pixels.
                int rowWidth = NODE_SIZE + (row.size() - 1) * COLUMN_STEP;
                // Centre the row in the space right of the level labels.
                int originX = LABEL_WIDTH + (width - LABEL_WIDTH - PADDING - rowWidth) / 2;
                // Rows stack one pitch apart across levels with no extra gap; a level folded over
                // two rows adds two bands with the same level.
                int rowTop = PADDING + bands.size() * ROW_HEIGHT;

                bands.add(new Band(entry.getKey(), rowTop));

                for (int column = 0; column < row.size(); column++) {
                    positions.put(row.get(column).id(),
                            new Position(originX + column * COLUMN_STEP, rowTop));
                }
            }

            y = PADDING + bands.size() * ROW_HEIGHT;
        }

        if (byLevel.isEmpty()) {
            y = 0;
        }

        // Height ends at the last row's bottom plus PADDING. Example: two rows give y = 90 and a
        // height of 90 - 42 + 26 + 6 = 80; no nodes give 0.
        return new SkillTreeLayout(Map.copyOf(positions), List.copyOf(bands), y == 0 ? 0 : y - ROW_HEIGHT + NODE_SIZE + PADDING);
    }

    private static int columnsFor(int width) {
        // The most nodes whose row fits width - LABEL_WIDTH - PADDING, capped at 4 and never below
        // 1. Example: width 220 gives 192 / 44 = 4; width 200 gives 172 / 44 = 3, since four would
        // need 158 of 154 pixels.
        int usable = width - LABEL_WIDTH - PADDING + COLUMN_STEP - NODE_SIZE;
        return Math.max(1, Math.min(4, usable / COLUMN_STEP));
    }
}
