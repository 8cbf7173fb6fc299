// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer: only what the mod calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldData worldData;
    private final PlayerList playerList;
    private final LootDataManager lootData = new LootDataManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Queue<TickTask> pendingTasks = new ArrayDeque<>();
    private Commands commands;
    private ResourceManager resourceManager;
    private int tickCount;

    public MinecraftServer(String levelName) {
        this.worldData = new WorldData(levelName);
        this.playerList = new PlayerList(this);
        ServerLevel overworld = createLevel(Level.f_46428_);
        if (!MinecraftForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(overworld, overworld.m_6106_()))) {
            overworld.setDefaultSpawnPos(overworld.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.f_121853_), 0.0F);
        }
        createLevel(Level.f_46429_);
    }

    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ChunkGenerator generator = dimension == Level.f_46428_ ? new FlatLevelSource() : new FlatLevelSource(List.of());
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key, generator));
    }

    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            playerList.remove(player);
        }
        for (ServerLevel level : m_129785_()) {
            level.m_8895_().save();
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        // A copy, so levels added later are not seen through it, while the game returns its live
        // values view.
        return new ArrayList<>(levels.values());
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public WorldData m_129910_() {
        return worldData;
    }

    public void m_129827_(Difficulty difficulty, boolean forced) {
        // The forced flag is ignored and the difficulty is set even when locked, with no hardcore
        // override or update to players, unlike the game.
        worldData.setDifficulty(difficulty);
    }

    public int m_129921_() {
        return tickCount;
    }

    public boolean m_6982_() {
        return false;
    }

    public Commands m_129892_() {
        if (commands == null) {
            commands = new Commands(Commands.CommandSelection.INTEGRATED, null);
        }
        return commands;
    }

    public ResourceManager m_177941_() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public LootDataManager m_278653_() {
        return lootData;
    }

    public CommandSourceStack m_129893_() {
        ServerLevel overworld = m_129783_();
        return new CommandSourceStack(this, Vec3.m_82539_(overworld.m_220360_()), Vec2.ZERO, overworld, 4,
                "Server", Component.m_237113_("Server"), this, null);
    }

    public void m_6937_(TickTask task) {
        pendingTasks.add(task);
    }

    public void execute(Runnable runnable) {
        // Always queued here, while the game runs the runnable at once when called on the server
        // thread.
        pendingTasks.add(new TickTask(tickCount, runnable));
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void tickServer(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        tickCount++;
        runPendingTasks();
        tickChildren(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    private void runPendingTasks() {
        int size = pendingTasks.size();
        List<TickTask> later = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            TickTask task = pendingTasks.poll();
            // A task runs as soon as its tick is reached, while the game holds it until three
            // ticks pass or time is left, between ticks.
            if (task.getTick() <= tickCount) {
                task.run();
            } else {
                later.add(task);
            }
        }
        pendingTasks.addAll(later);
    }

    public void tickChildren(BooleanSupplier haveTime) {
        for (ServerLevel level : m_129785_()) {
            MinecraftForge.EVENT_BUS.post(
                    new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
            level.tick(haveTime);
            MinecraftForge.EVENT_BUS.post(
                    new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Printed to standard output, while the game writes it to its log.
        System.out.println(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }
}
