/*
 * Game tests that clear a 48 by 48 area, build one named obstacle course in it, start a navigation
 * probe with a stage 4 flying dragon and send it to the far side of the arena. A per-tick callback
 * reads the private detourWaypoint field by reflection and tracks yaw steps, reversals,
 * collisions, stalls, height and takeoffs in one-element arrays. It also logs a JSON row each
 * tick. At tick 600 it writes the rows and a summary under logs/soulfire-obstacles and checks the
 * course's expectations. Each annotated method calls run with its course name.
 */
package fensator.diagnostics;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Solid obstacle courses exercising dragon pathing and movement. */
@GameTestHolder("soulfire_obstacles")
@PrefixGameTestTemplate(false)
public final class SoulfireObstacleGameTest {
    /**
     * The course string picks which blocks are added; "open", or any name matching no branch, adds
     * nothing.
     */
    private static void run(GameTestHelper helper, String course) {
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        // Blocks from y 1 to 25 are cleared, and layer 0 is left as the floor.
        for (int x = 0; x < 48; x++) for (int z = 0; z < 48; z++) for (int y = 1; y <= 25; y++)
            if (!helper.m_177100_().m_8055_(origin.m_7918_(x, y, z)).m_60795_())
                helper.m_177100_().m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
        Soulfire9CExperiment.Session s =
                Soulfire9CExperiment.startNavigationProbe(helper.m_177100_(), origin, "obstacle_" + course);
        s.dragon.setStage(4);
        // The start (8, 6, 24) and the destination (42, 1, 24) share z 24, so every obstacle built
        // around x 24 crosses the straight line between them.
        s.dragon.m_146884_(s.point(8, 6, 24)); s.dragon.m_146922_(-90); s.dragon.f_20883_ = -90;
        s.dragon.setFlying(true); s.owner.m_146884_(s.point(5, 1, 5)); s.owner.m_6853_(true);
        // The wall spans z 8 to 40 and reaches y 17, leaving routes around its ends at z 0 to 7
        // and 41 to 47, and over its top.
        if (course.equals("wall")) for (int z = 8; z <= 40; z++) for (int y = 1; y <= 17; y++)
            helper.m_177100_().m_7731_(origin.m_7918_(24, y, z), Blocks.f_50069_.m_49966_(), 2);
        if (course.equals("pillar") || course.equals("pillar_ceiling")) {
            // The pillar is a 3 by 5 column centred on the straight line at x 24, z 24.
            for (int x = 23; x <= 25; x++) for (int z = 22; z <= 26; z++) for (int y = 1; y <= 17; y++)
                helper.m_177100_().m_7731_(origin.m_7918_(x, y, z), Blocks.f_50069_.m_49966_(), 2);
        }
        // The ceiling at y 11 crosses the full width over z 8 to 40 and cuts through the pillar,
        // so going over the pillar is closed and only lateral routes remain.
        if (course.equals("pillar_ceiling")) for (int x = 0; x < 48; x++) for (int z = 8; z <= 40; z++)
            helper.m_177100_().m_7731_(origin.m_7918_(x, 11, z), Blocks.f_50069_.m_49966_(), 2);
        if (course.equals("mound")) {
            // The ridge height is 10 - |x - 24|: x 24 gets 10 layers, and x 18 or 30 gets 4.
            for (int x = 18; x <= 30; x++) for (int z = 15; z <= 33; z++)
                for (int y = 1; y <= 10 - Math.abs(x - 24); y++)
                    helper.m_177100_().m_7731_(origin.m_7918_(x, y, z), Blocks.f_50493_.m_49966_(), 2);
        }
        if (course.equals("tree")) {
            // A fixed seed makes the generated tree the same on every run; the block at y 0 below
            // it is set first, before the feature is placed.
            @SuppressWarnings("unchecked") var tree = (ConfiguredFeature<?, ? extends Feature<?>>)
                    helper.m_177100_().m_9598_().m_175515_(Registries.f_256911_).m_6246_(TreeFeatures.f_195130_);
            helper.m_177100_().m_7731_(origin.m_7918_(24, 0, 24), Blocks.f_50440_.m_49966_(), 3);
            helper.m_246336_(tree != null && tree.m_224953_(
                    helper.m_177100_(), helper.m_177100_().m_7726_().m_8481_(),
                    RandomSource.m_216335_(20_261_013L), origin.m_7918_(24, 1, 24)),
                    "real vanilla FANCY_OAK configured feature generated a tree");
        }
        // Only cells on a face are set: walls at x 4 and 14 and at z 18 and 30, plus a roof at y
        // 12. The dragon's start at (8, 6, 24) lies inside, so no route out exists.
        if (course.equals("sealed")) for (int x = 4; x <= 14; x++) for (int z = 18; z <= 30; z++)
            for (int y = 1; y <= 12; y++) if (x == 4 || x == 14 || z == 18 || z == 30 || y == 12)
                helper.m_177100_().m_7731_(origin.m_7918_(x, y, z), Blocks.f_50069_.m_49966_(), 2);
        Vec3 destination = s.point(42, 1, 24);
        s.dragon.setMoveTo(BlockPos.m_274446_(destination), 91_001);
        // The lambda can only capture effectively final locals, so each counter is a one-element
        // array it can mutate.
        int[] blocked = {0}, stall = {0}, maxStall = {0}, waypointChanges = {0};
        int[] reversals = {0}, takeoffs = {0};
        double[] cumulativeYaw = {0}, maxTurn = {0};
        double[] maxHeight = {s.dragon.m_20186_()};
        double[] lastTurn = {0};
        float[] lastYaw = {s.dragon.m_146908_()};
        Vec3[] previous = {s.dragon.m_20182_()}, lastWaypoint = {null};
        boolean[] wasAir = {true};
        ArrayList<String> rows = new ArrayList<>();
        Field detour;
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there; any failure becomes an IllegalStateException.
        try { detour = s.dragon.getClass().getDeclaredField("detourWaypoint"); detour.setAccessible(true); }
        catch (Exception ex) { throw new IllegalStateException(ex); }
        helper.m_177423_(() -> {
            // Callbacks after tick 600 do nothing, so the summary and checks run once.
            if (s.tick >= 600) return;
            Vec3 point;
            try { point = (Vec3) detour.get(s.dragon); }
            catch (Exception ex) { throw new IllegalStateException(ex); }
            // Objects.equals handles null, so changes to and from having no detour both count,
            // including the first non-null waypoint.
            if (!Objects.equals(lastWaypoint[0], point)) waypointChanges[0]++;
            lastWaypoint[0] = point;
            double yaw = Mth.m_14177_(s.dragon.m_146908_() - lastYaw[0]); lastYaw[0] = s.dragon.m_146908_();
            cumulativeYaw[0] += Math.abs(yaw); maxTurn[0] = Math.max(maxTurn[0], Math.abs(yaw));
            // A reversal needs this step and the last to both exceed 0.5 with opposite signs: +2
            // then -1 counts, but +2 then -0.3 does not.
            if (Math.abs(yaw) > 0.5 && Math.abs(lastTurn[0]) > 0.5 && yaw * lastTurn[0] < 0) reversals[0]++;
            lastTurn[0] = yaw; if (s.dragon.f_19862_) blocked[0]++;
            double speed = s.dragon.m_20182_().m_82554_(previous[0]); previous[0] = s.dragon.m_20182_();
            // The stall run resets on any move of 0.015 or more, or once arrival is reported;
            // maxStall keeps the longest run.
            if (speed < 0.015 && !s.dragon.hasReportedMoveArrival()) stall[0]++; else stall[0] = 0;
            maxStall[0] = Math.max(maxStall[0], stall[0]); maxHeight[0] = Math.max(maxHeight[0], s.dragon.m_20186_());
            boolean air = s.dragon.isFlying() || s.dragon.isHovering();
            // wasAir starts true, so only a later grounded-to-air change counts, not the dragon's
            // initial flight.
            if (air && !wasAir[0]) takeoffs[0]++; wasAir[0] = air;
            JsonObject row = SoulfireDiagnostics.state(s.dragon); row.addProperty("course", course);
            row.addProperty("detour", point == null ? "none" : point.toString());
            row.addProperty("horizontalCollision", s.dragon.f_19862_); rows.add(row.toString());
            // The row is recorded before step, so each row holds the state at the start of that
            // tick.
            s.step();
            if (s.tick == 600) {
                boolean arrived = s.dragon.hasReportedMoveArrival();
                // The rise is measured from the arena origin's y, not from the start height of 6;
                // the summary stores it under maximumHeight.
                double equilibriumRise = maxHeight[0] - origin.m_123342_();
                JsonObject summary = new JsonObject(); summary.addProperty("course", course);
                summary.addProperty("arrived", arrived); summary.addProperty("collisionTicks", blocked[0]);
                summary.addProperty("maximumStall", maxStall[0]); summary.addProperty("cumulativeYaw", cumulativeYaw[0]);
                summary.addProperty("maximumYawStep", maxTurn[0]); summary.addProperty("turnReversals", reversals[0]);
                summary.addProperty("waypointChanges", waypointChanges[0]);
                summary.addProperty("maximumHeight", equilibriumRise); summary.addProperty("extraTakeoffs", takeoffs[0]);
                Path directory = FMLPaths.GAMEDIR.get().resolve("logs/soulfire-obstacles");
                try { Files.createDirectories(directory); Files.write(directory.resolve(course + ".jsonl"), rows);
                    Files.writeString(directory.resolve(course + "-summary.json"), summary.toString()); }
                catch (IOException ex) { throw new IllegalStateException(ex); }
                System.out.println("[OBSTACLES] " + summary); s.finish("obstacles");
                // The sealed case must not arrive, must turn under 30 degrees in total and rise
                // under 10, and returns before the general checks.
                if (course.equals("sealed")) {
                    helper.m_246336_(!arrived && cumulativeYaw[0] < 30
                            && equilibriumRise < 10, "an enclosed no-route case waits without orbiting or unlimited climb");
                    helper.m_177412_(); return;
                }
                helper.m_246336_(arrived, "reaches and retains MOVE post through " + course);
                // 300 degrees stays below the 360 of one full circle.
                helper.m_246336_(cumulativeYaw[0] < 300.0, "no unnecessary complete orbit through " + course + ": " + cumulativeYaw[0]);
                if (course.equals("pillar_ceiling")) {
                    helper.m_246336_(equilibriumRise < 8, "a low ceiling forces a validated lateral route instead of climbing into stone");
                }
                helper.m_246336_(takeoffs[0] <= 1, "no repeated takeoff loop");
                helper.m_177412_();
            }
        });
    }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ob_open", m_177042_ = 640)
    public static void open(GameTestHelper h) { run(h, "open"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ob_wall", m_177042_ = 640)
    public static void wall(GameTestHelper h) { run(h, "wall"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ob_pillar", m_177042_ = 640)
    public static void pillar(GameTestHelper h) { run(h, "pillar"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ob_mound", m_177042_ = 640)
    public static void mound(GameTestHelper h) { run(h, "mound"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ob_tree", m_177042_ = 640)
    public static void tree(GameTestHelper h) { run(h, "tree"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ob_sealed", m_177042_ = 640)
    public static void sealed(GameTestHelper h) { run(h, "sealed"); }
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "ob_pillar_ceiling", m_177042_ = 640)
    public static void pillarCeiling(GameTestHelper h) { run(h, "pillar_ceiling"); }
}
