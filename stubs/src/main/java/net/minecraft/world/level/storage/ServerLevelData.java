// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.ServerLevelData: only what the mod calls.
package net.minecraft.world.level.storage;

/**
 * A plain class here, not an interface as in the game; spawn height starts at 64.
 */
public class ServerLevelData {
    private int xSpawn;
    private int ySpawn = 64;
    private int zSpawn;
    private float spawnAngle;
    private long dayTime;

    public int m_6789_() {
        return xSpawn;
    }

    public int m_6527_() {
        return ySpawn;
    }

    public int m_6526_() {
        return zSpawn;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void m_6247_(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setSpawn(net.minecraft.core.BlockPos pos, float angle) {
        this.xSpawn = pos.m_123341_();
        this.ySpawn = pos.m_123342_();
        this.zSpawn = pos.m_123343_();
        this.spawnAngle = angle;
    }
}
