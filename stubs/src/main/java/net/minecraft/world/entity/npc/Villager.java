// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.npc.Villager: only what the mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private final GossipContainer gossips = new GossipContainer();
    private final Brain<Villager> brain = new Brain<>();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6785_(double distanceToPlayer) {
        return false;
    }

    public GossipContainer m_35517_() {
        return gossips;
    }

    public Brain<Villager> m_6274_() {
        return brain;
    }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        // The game's offspring also takes a villager type from a parent or the biome and runs its
        // spawn setup.
        return EntityType.f_20492_.m_20615_(level);
    }

    @Override
    protected void serverAiStep() {
        brain.tick();
        super.serverAiStep();
    }
}
