// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.gossip.GossipContainer: only what the mod calls.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

    public void m_26191_(UUID target, GossipType type, int value) {
        // Sums without bounds, unlike Minecraft, which clamps per type.
        gossips.computeIfAbsent(target, id -> new EnumMap<>(GossipType.class)).merge(type, value, Integer::sum);
    }
}
