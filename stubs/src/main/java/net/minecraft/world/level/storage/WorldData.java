// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.WorldData: only what the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

/**
 * A class here, not an interface as in the game; difficulty starts at normal.
 */
public class WorldData {
    private final String levelName;
    private Difficulty difficulty = Difficulty.NORMAL;

    public WorldData(String levelName) {
        this.levelName = levelName;
    }

    public String m_5462_() {
        return levelName;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }
}
