// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.TestCommand: `/test run <name>` and `/test runall`.
// The tests run one after another, batch by batch with the batch's before/after hooks, each in an area built from its
// structure template (data/<ns>/structures/<name>.json, see the launcher's notes) with its chunks force-loaded;
// one line is reported per test and the counts at the end. What joined the levels during a test is discarded after it
// (fake players are only taken out of their level).
package net.minecraft.gametest.framework;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Minecraft's command runs each batch's tests side by side near the command source, builds them
 * with structure blocks and has many more subcommands, such as runthis, runfailed, create and
 * clearall; here only run and runall exist, and a single test stands at a time.
 */
public class TestCommand {
    // The test areas, as offsets from the world spawn: four squares of 64 blocks around it, used in turn (each is
    // cleared after its test), so that the tests stand near the player who runs them, as the game places them, within
    // its despawn distance, without standing on the player.
    private static final int[][] AREAS = {{16, 16}, {16, -80}, {-80, 16}, {-80, -80}};

    private static Run running;
    private static int areasUsed;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("test").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("runall").executes(context -> start(context.getSource(),
                        new ArrayList<>(GameTestRegistry.getAllTestFunctions()))))
                .then(Commands.m_82127_("run").then(Commands.m_82129_("testName", StringArgumentType.word())
                        .executes(context -> {
                            // The name is taken as a plain word and looked up by hand, where
                            // Minecraft's command parses it with its own test function argument
                            // type.
                            String name = StringArgumentType.getString(context, "testName");
                            Optional<TestFunction> function = GameTestRegistry.findTestFunction(name);
                            if (function.isEmpty()) {
                                context.getSource().m_81352_(Component.m_237113_("No test named " + name));
                                return 0;
                            }
                            return start(context.getSource(), List.of(function.get()));
                        }))));
    }

    /**
     * Neither this method nor failRunning exists on Minecraft's TestCommand.
     */
    public static boolean isRunning() {
        return running != null;
    }

    // A failure while the server ticked (outside the test's own code) is the running test's.
    public static boolean failRunning(Throwable cause) {
        if (running == null || running.current == null) {
            return false;
        }
        running.current.fail(cause);
        return true;
    }

    private static int start(CommandSourceStack source, List<TestFunction> functions) {
        if (running != null) {
            source.m_81352_(Component.m_237113_("Tests are already running"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Running " + functions.size() + " test(s)"), false);
        // Grouped by batch, each batch once, in the order the batches first appear.
        Map<String, List<TestFunction>> batches = new LinkedHashMap<>();
        for (TestFunction function : functions) {
            batches.computeIfAbsent(function.batchName(), batch -> new ArrayList<>()).add(function);
        }
        List<TestFunction> ordered = new ArrayList<>();
        batches.values().forEach(ordered::addAll);
        running = new Run(source, ordered);
        // Minecraft ticks its tests from the server's own tick through one shared GameTestTicker;
        // here each run has its own ticker, driven by Forge's server tick event.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, running.tick);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, running.join);
        return functions.size();
    }

    private static final class Run {
        final CommandSourceStack source;
        final ServerLevel level;
        final List<TestFunction> queue;
        final GameTestTicker ticker = new GameTestTicker();
        final List<Entity> joined = new ArrayList<>();
        final Consumer<TickEvent.ServerTickEvent> tick = event -> {
            if (event.phase == TickEvent.Phase.END) {
                tick();
            }
        };
        final Consumer<EntityJoinLevelEvent> join = event -> {
            if (this.current != null) {
                joined.add(event.getEntity());
            }
        };
        int next;
        int passed;
        int failed;
        String batch;
        GameTestInfo current;
        BlockPos origin;
        int[] size;

        Run(CommandSourceStack source, List<TestFunction> queue) {
            this.source = source;
            this.level = source.m_81377_().m_129783_();
            this.queue = queue;
        }

        void tick() {
            if (current == null) {
                if (next >= queue.size()) {
                    finish();
                    return;
                }
                begin(queue.get(next++));
            }
            if (!current.m_127641_()) {
                ticker.m_127790_();
            }
            if (current.m_127641_()) {
                end();
            }
        }

        void begin(TestFunction function) {
            String before = null;
            if (!function.batchName().equals(batch)) {
                if (batch != null) {
                    hook("@AfterBatch", batch, GameTestRegistry.afterBatch(batch));
                }
                batch = function.batchName();
                before = hook("@BeforeBatch", batch, GameTestRegistry.beforeBatch(batch));
            }
            int area = areasUsed++;
            BlockPos spawn = level.m_220360_();
            BlockPos column = spawn.m_7918_(AREAS[area % AREAS.length][0], 0, AREAS[area % AREAS.length][1]);
            origin = new BlockPos(column.m_123341_(), level.m_5452_(Heightmap.Types.MOTION_BLOCKING, column).m_123342_(),
                    column.m_123343_());
            current = new GameTestInfo(function, origin, level);
            try {
                if (before != null) {
                    throw new GameTestAssertException(before);
                }
                JsonObject template = template(function.structureName());
                size = ints(template.getAsJsonArray("size"));
                forceChunks(true);
                fill(0, 0, 0, size[0] - 1, size[1] - 1, size[2] - 1, Blocks.f_50016_.m_49966_());
                for (JsonElement element : template.getAsJsonArray("blocks")) {
                    JsonObject box = element.getAsJsonObject();
                    int[] from = ints(box.getAsJsonArray("from"));
                    int[] to = ints(box.getAsJsonArray("to"));
                    fill(from[0], from[1], from[2], to[0], to[1], to[2], block(box.get("block").getAsString()).m_49966_());
                }
                ticker.add(current);
            } catch (RuntimeException e) {
                size = null;
                current.fail(e);
            }
        }

        void end() {
            GameTestInfo done = current;
            current = null;
            String name = done.m_127633_();
            Throwable error = done.m_127642_();
            if (error == null) {
                passed++;
                source.m_288197_(() -> Component.m_237113_("PASS " + name + " (" + done.tickCount() + " ticks)"), false);
            } else {
                failed++;
                String why = error instanceof GameTestAssertException ? error.getMessage() : error.toString();
                source.m_81352_(Component.m_237113_("FAIL " + name + ": " + why));
            }
            // Fake players are only taken out of their level: their factory keeps them for the next test.
            for (Entity entity : joined) {
                if (!(entity instanceof Player)) {
                    entity.m_146870_();
                } else if (!level.m_7654_().m_6846_().m_11314_().contains(entity)) {
                    entity.m_9236_().removeEntityNow(entity);
                }
            }
            joined.clear();
            if (size != null) {
                fill(0, 0, 0, size[0] - 1, size[1] - 1, size[2] - 1, Blocks.f_50016_.m_49966_());
                forceChunks(false);
            }
        }

        void finish() {
            MinecraftForge.EVENT_BUS.unregister(tick);
            MinecraftForge.EVENT_BUS.unregister(join);
            running = null;
            if (batch != null) {
                hook("@AfterBatch", batch, GameTestRegistry.afterBatch(batch));
            }
            int p = passed;
            int f = failed;
            source.m_288197_(() -> Component.m_237113_(p + " passed, " + f + " failed")
                    .m_130940_(f == 0 ? ChatFormatting.GREEN : ChatFormatting.RED), false);
        }

        // Runs a batch hook; a failure is reported (and, for a before hook, fails the batch's first test).
        String hook(String kind, String batchName, Consumer<ServerLevel> hook) {
            try {
                hook.accept(level);
                return null;
            } catch (RuntimeException e) {
                String why = kind + " of batch " + batchName + " failed: " + e;
                source.m_81352_(Component.m_237113_(why));
                return why;
            }
        }

        JsonObject template(String name) {
            ResourceLocation id = ResourceLocation.m_135820_(name);
            ResourceLocation file = new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".json");
            Optional<Resource> resource = level.m_7654_().m_177941_().m_213713_(file);
            if (resource.isEmpty()) {
                throw new GameTestAssertException("Missing structure template " + name);
            }
            try (Reader reader = level.m_7654_().m_177941_().m_215597_(file)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Unreadable structure template " + name, e);
            }
        }

        Block block(String name) {
            ResourceLocation id = ResourceLocation.m_135820_(name);
            Block block = BuiltInRegistries.f_256975_.m_7745_(id);
            if (block == null) {
                block = ForgeRegistry.of(Registries.f_256747_).getValue(id);
            }
            if (block == null) {
                throw new GameTestAssertException("Unknown block " + name + " in a structure template");
            }
            return block;
        }

        void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                        level.m_7731_(origin.m_7918_(x, y, z), state, 2 | 16);
                    }
                }
            }
        }

        void forceChunks(boolean forced) {
            for (int cx = origin.m_123341_() >> 4; cx <= (origin.m_123341_() + size[0]) >> 4; cx++) {
                for (int cz = origin.m_123343_() >> 4; cz <= (origin.m_123343_() + size[2]) >> 4; cz++) {
                    level.m_8602_(cx, cz, forced);
                }
            }
        }

        static int[] ints(JsonArray array) {
            return new int[] {array.get(0).getAsInt(), array.get(1).getAsInt(), array.get(2).getAsInt()};
        }
    }
}
