// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestHelper: only what the mod calls. Positions
// are relative to the test's origin.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final GameTestInfo info;

    public GameTestHelper(GameTestInfo info) {
        this.info = info;
    }

    public ServerLevel m_177100_() {
        return info.level();
    }

    public long m_177436_() {
        return info.tickCount();
    }

    /**
     * This is a plain offset from the origin, as is the Vec3 form below, where Minecraft also
     * turns the position by the test's rotation.
     */
    public BlockPos m_177449_(BlockPos relative) {
        return info.origin().m_121955_(relative);
    }

    public Vec3 m_177227_(Vec3 relative) {
        BlockPos origin = info.origin();
        return relative.m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
    }

    public BlockState m_177232_(BlockPos relative) {
        return m_177100_().m_8055_(m_177449_(relative));
    }

    public void m_177245_(BlockPos relative, Block block) {
        m_177252_(relative, block.m_49966_());
    }

    public void m_177252_(BlockPos relative, BlockState state) {
        m_177100_().m_7731_(m_177449_(relative), state, 3);
    }

    public <E extends Entity> E m_177176_(EntityType<E> type, BlockPos relative) {
        E entity = type.m_20615_(m_177100_());
        if (entity == null) {
            throw new GameTestAssertException("Failed to create entity " + type);
        }
        if (entity instanceof Mob mob) {
            mob.m_21530_();
        }
        Vec3 at = Vec3.m_82539_(m_177449_(relative));
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, entity.m_146908_(), entity.m_146909_());
        m_177100_().m_7967_(entity);
        return entity;
    }

    // A mob without free will: its goals and targets are taken away.
    public <E extends Mob> E m_177329_(EntityType<E> type, BlockPos relative) {
        E mob = m_177176_(type, relative);
        mob.f_21345_.m_262460_(goal -> true);
        mob.f_21346_.m_262460_(goal -> true);
        return mob;
    }

    // A player in creative mode of the test's level, with no connection; it is not added to the level.
    public Player m_246554_() {
        return new Player(m_177100_(), BlockPos.f_121853_, 0.0F,
                new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean m_5833_() {
                return false;
            }

            @Override
            public boolean m_7500_() {
                return true;
            }
        };
    }

    public void m_246336_(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void m_177284_(String message) {
        throw new GameTestAssertException(message);
    }

    public void m_177412_() {
        info.succeed();
    }

    public void m_177306_(long delay, Runnable task) {
        info.runAt(info.tickCount() + delay, task);
    }

    public void m_177127_(long tick, Runnable task) {
        info.runAt(tick, task);
    }

    public void m_177423_(Runnable task) {
        info.onEachTick(task);
    }

    /**
     * Here a test can take any number of success checks, where Minecraft's helper throws
     * IllegalStateException when a test gets a second final clause.
     */
    public void m_177361_(Runnable check) {
        info.succeedWhen(check);
    }

    public GameTestSequence m_177425_() {
        return new GameTestSequence(this);
    }
}
