package fensator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.launcher.ConsoleLauncher;

import fensator.progression.ProgressionService;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftItems;

/** One game on the console launcher (the mod loaded once per JVM, a new world each time), and what it printed. */
final class Game {
    final ConsoleLauncher launcher;

    private Game(String... args) {
        launcher = ConsoleLauncher.start(args);
        launcher.tick(1);
    }

    /** Other mods named here ({@code "--with", "iceandfire"}) count only in a JVM of their own. */
    static Game start(String... args) {
        return new Game(args);
    }

    ServerPlayer player() {
        return launcher.player();
    }

    /** The overworld, where the player starts. */
    ServerLevel level() {
        return launcher.server().m_129783_();
    }

    /** A line typed at the console ("/command" or "press KEY"), then n ticks; returns all that was printed. */
    String type(String line, int ticks) {
        return capture(() -> {
            launcher.run(line);
            launcher.tick(ticks);
        });
    }

    String command(String command) {
        return type(command, 1);
    }

    /** Presses the mod's key mapping {@code key.spiderqueen_hungrycraft.NAME} and runs n ticks. */
    String press(String name, int ticks) {
        return type("press key.spiderqueen_hungrycraft." + name, ticks);
    }

    String tick(int ticks) {
        return capture(() -> launcher.tick(ticks));
    }

    /** Runs a GameTest of the first commit through {@code /test run} and checks that it passed. */
    void gameTest(String name) {
        String out = launcher.run("/test run " + name);
        assertTrue(out.contains("PASS " + name), out);
    }

    /** Unlocks the skills on the server and sends the skill state to the client, as a purchase does. */
    void unlock(ResourceLocation... skills) {
        for (ResourceLocation skill : skills) {
            QueenSkills.unlock(player(), skill);
        }
        ProgressionService.sendSkillState(player());
    }

    /** The first free block above the ground, dx and dz blocks from the player. */
    BlockPos surface(int dx, int dz) {
        return level().m_5452_(Heightmap.Types.MOTION_BLOCKING, player().m_20183_().m_7918_(dx, 0, dz));
    }

    /** Places a territory core beside the player and sits her on its throne; returns the core. */
    BlockPos throne() {
        BlockPos core = surface(2, 0);
        useOn(new ItemStack(HungryCraftItems.TERRITORY_CORE.get()), core.m_7495_(), Direction.UP);
        useOn(ItemStack.f_41583_, core, Direction.UP);
        return core;
    }

    <T> List<T> entities(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity entity : level().allEntities()) {
            if (type.isInstance(entity) && entity.m_6084_()) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** A right click with the main hand on a block face, as the game does it: the Forge event, the block, the item. */
    InteractionResult useOn(ItemStack stack, BlockPos pos, Direction face) {
        ServerPlayer player = player();
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        PlayerInteractEvent.RightClickBlock event =
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        boolean bypass = player.m_36341_() && !stack.m_41619_();
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !bypass) {
            InteractionResult result = level().m_8055_(pos).m_60664_(level(), player, InteractionHand.MAIN_HAND, hit);
            if (result.m_19077_()) {
                return result;
            }
        }
        if (event.getUseItem() == Event.Result.DENY || stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        return stack.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** A right click with the item in the main hand at the air: the Forge event, then the item. */
    InteractionResult use(ItemStack stack) {
        ServerPlayer player = player();
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return stack.m_41682_(level(), player, InteractionHand.MAIN_HAND).m_19089_();
    }

    void stop() {
        launcher.stop();
    }

    static String capture(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                copy.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                copy.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        return copy.toString(StandardCharsets.UTF_8);
    }
}
