/*
 * Runs a fixed set of game test classes once per overworld instance, driven from the server tick.
 * It collects each class's @GameTest methods by reflection into test functions and starts them
 * through a ticker. When every test is done, it writes a summary file. Static fields hold the
 * tracked world, the ticker, the running tests and a finished flag; they reset whenever the
 * overworld object changes, so a new world reruns the suite.
 */
package fensator.diagnostics;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.gametest.framework.GameTestTicker;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Rotation;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import fensator.FensaTor;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.progression.ImmortalContractGameTest;
import fensator.soulfire.SoulfireGrowthGameTest;
import fensator.soulfire.SoulfireItemInteractionGameTest;
import fensator.soulfire.SoulfireNativeGrowthGameTest;
import fensator.soulfire.SoulfireNoIafGameTest;

/**
 * Runs the acceptance game tests once in the overworld, only when the world name
 * starts with "ROUND9G-" and a marker file exists in the game directory.
 * Results are logged and written to logs/round9g-acceptance.txt.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class Round9GAcceptance {
  /**
   * Last overworld seen, compared by identity to detect a world switch.
   */
  private static Object world;
  private static GameTestTicker ticker;
  private static Collection<GameTestInfo> tests;
  private static boolean finished;

  private static List<TestFunction> functions(Class<?> holder) {
    ArrayList<TestFunction> list = new ArrayList<>();
    for (Method method : holder.getDeclaredMethods()) {
      GameTest annotation = method.getAnnotation(GameTest.class);
      if (annotation != null) {
        list.add(new TestFunction("round9g",
            holder.getSimpleName().toLowerCase(Locale.ROOT) + "." + method.getName().toLowerCase(Locale.ROOT),
            annotation.m_177046_(), annotation.m_177042_(), 5L, true, helper -> {
              try {
                // Test methods are static, so the receiver is null.
                method.invoke(null, helper);
              } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                // A runtime exception thrown by the test reaches the framework unchanged, while a
                // checked cause is wrapped in a RuntimeException.
                if (cause instanceof RuntimeException runtime) throw runtime;
                throw new RuntimeException(ex.getCause());
              } catch (ReflectiveOperationException ex) {
                throw new RuntimeException(ex);
              }
            }));
      }
    }
    return list;
  }

  @SubscribeEvent
  public static void tick(TickEvent.ServerTickEvent event) {
    // Acts only in the end phase, so the work happens once per server tick.
    if (event.phase != TickEvent.Phase.END) return;
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (server == null) return;
    if (!server.m_129910_().m_5462_().startsWith("ROUND9G-")) return;
    if (!Files.isRegularFile(FMLPaths.GAMEDIR.get().resolve("round9g-acceptance.run"))) return;
    // A different overworld object clears all tracked state, so the suite starts again for that
    // world.
    if (world != server.m_129783_()) { world = server.m_129783_(); ticker = null; tests = null; finished = false; }
    // Nothing is built until the server counter reaches 80, and nothing runs once the suite has
    // finished.
    if (finished || server.m_129921_() < 80) return;
    if (ticker == null) {
      ArrayList<TestFunction> fs = new ArrayList<>();
      fs.addAll(functions(ImmortalContractGameTest.class));
      fs.addAll(functions(SoulfireGrowthGameTest.class));
      fs.addAll(functions(SoulfireNoIafGameTest.class));
      // The two Ice and Fire classes are added only when that support reports present, so the
      // total test count varies.
      if (IceAndFireSupport.present()) {
        fs.addAll(functions(SoulfireItemInteractionGameTest.class));
        fs.addAll(functions(SoulfireNativeGrowthGameTest.class));
      }
      ticker = new GameTestTicker();
      // Tests are laid out from BlockPos(256, 128, 256) with no rotation in the overworld.
      tests = GameTestRunner.m_127752_(fs, new BlockPos(256, 128, 256),
          Rotation.NONE, server.m_129783_(), ticker, 2);
      FensaTor.LOGGER.info("[ROUND9G] production acceptance started: IAF={} dedicated={} tests={}",
          IceAndFireSupport.present(), server.m_6982_(), fs.size());
    }
    // Advances the running tests each tick; results are read only once every test reports done.
    ticker.m_127790_();
    if (!tests.stream().allMatch(GameTestInfo::m_127641_)) return;
    // The flag is set before the file write, so a failed write throws once and the suite does not
    // rerun for this world.
    finished = true;
    long passed = tests.stream().filter(GameTestInfo::m_127638_).count();
    ArrayList<String> lines = new ArrayList<>();
    for (GameTestInfo t : tests) {
      String line = t.m_127633_() + " passed=" + t.m_127638_() + " error=" + t.m_127642_();
      lines.add(line);
      FensaTor.LOGGER.info("[ROUND9G] {}", line);
    }
    // Summary line after the per-test lines; for example, 4 passes out of 5 gives "passed=4
    // total=5".
    lines.add("IAF=" + IceAndFireSupport.present() + " dedicated=" + server.m_6982_()
        + " passed=" + passed + " total=" + tests.size());
    try { Files.write(FMLPaths.GAMEDIR.get().resolve("logs/round9g-acceptance.txt"), lines); }
    catch (IOException ex) { throw new RuntimeException(ex); }
    FensaTor.LOGGER.info("[ROUND9G] complete: {}/{}", passed, tests.size());
  }
}
