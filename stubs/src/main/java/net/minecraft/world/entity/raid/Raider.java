// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.raid.Raider: only what the mod calls.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class Raider extends Monster {
    private Raid raid;

    public Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    public Raid m_37885_() {
        return raid;
    }

    /**
     * Ignores whether the raid is active, which the game also checks.
     */
    public boolean m_33067_() {
        return raid != null;
    }
}
