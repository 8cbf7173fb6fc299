/*
 * Game tests for the soulfire breath. One test runs a baseline breath, found by reflection, and
 * the current breath on two identical dragon-and-husk fixtures, and requires identical health
 * outcomes that match the armor-reduced value. Two tests delegate to existing cone and wall tests.
 * The rest check the visual sampler's wall contacts, its sample bounds and the packet round trip,
 * then the clip, surface-velocity and distance-density helpers. In the damage test, damageFixture
 * builds both scenes at test start, damageScene fires volleys through volley after a delay, and
 * victim spawns the husks that the breath hits.
 */
package fensator.diagnostics;

import io.netty.buffer.Unpooled;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.network.S2CSoulfireBreathVisualPacket;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.Soulfire8BConeGameTest;
import fensator.soulfire.SoulfireBreath;
import fensator.soulfire.SoulfireBreathVisual;
import fensator.soulfire.SoulfireDragonEntity;

@GameTestHolder("soulfire_9e")
@PrefixGameTestTemplate(false)
public final class Soulfire9EGameTest {

    /**
     * Holds one dragon, its muzzle point and the three husks of a scene, so the baseline run and
     * the current run read the same layout.
     */
    private record DamageFixture(
            SoulfireDragonEntity dragon,
            Vec3 origin,
            Husk near,
            Husk far,
            Husk front
    ) {}

    // Original and current breath run on identical fixtures; only the breath implementation differs.
    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "e_damage_pair", m_177042_ = 100)
    public static void authoritativeDamageMatchesBaseline(GameTestHelper h) {
        DamageFixture baseline = damageFixture(h, false);
        DamageFixture current = damageFixture(h, true);
        // Scenes run 20 ticks later, once the newly added husks can be found by an entity lookup;
        // the first check confirms this for the far husk before any damage is measured.
        h.m_177127_(20L, () -> {
            h.m_246336_(h.m_177100_().m_45976_(Husk.class, current.far.m_20191_())
                            .contains(current.far),
                    "damage fixture entities are indexed before testing");
            // The baseline scene runs first and the current one right after it, in the same tick,
            // each against its own dragon and husks.
            double[] before = damageScene(h, baseline, false);
            double[] after = damageScene(h, current, true);
            System.out.println("[ROUND9E] paired before=" + Arrays.toString(before)
                    + " after=" + Arrays.toString(after));
            h.m_246336_(Arrays.equals(before, after),
                    "original and current damage outcomes identical");
            // Expected loss for one hit: at stage 2 the damage is 1 + 0.5 × 2 = 2.0, reduced by
            // the far husk's armor and toughness through CombatRules, then subtracted from a
            // starting health of 20.
            float damage = 1.0F + (float) (0.5D * current.dragon.getStage());
            double expected = 20.0F - CombatRules.m_19272_(
                    damage, current.far.m_21230_(),
                    (float) current.far.m_21133_(Attributes.f_22285_));
            // Index 0 is the near husk after the open volleys, 1 the far husk after them, 2 the
            // far husk after the walled volleys and 3 the moved front husk. The far husk must lose
            // exactly one reduced hit across five volleys and nothing more once the wall stands,
            // and the front husk must lose the same amount.
            h.m_246336_(after[0] == 20.0D
                            && Math.abs(after[1] - expected) < 1.0E-4D
                            && after[2] == after[1]
                            && Math.abs(after[3] - expected) < 1.0E-4D,
                    "near-rim spared, far-rim and front burned with unchanged vanilla armor reduction, wall-back unchanged");
            h.m_177412_();
        });
    }

    /**
     * Builds one scene: a stage-2 dragon facing yaw 0 at relative x 12 (baseline) or 36 (current),
     * 24 blocks apart. Near and far husks sit one block to the side at 3.9 and 18.9 blocks ahead
     * of the muzzle along +z, and the front husk sits six blocks to the side at 4 blocks ahead.
     */
    private static DamageFixture damageFixture(GameTestHelper h, boolean current) {
        SoulfireDragonEntity d = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        d.setStage(2);
        d.m_21557_(true);
        d.m_146884_(Vec3.m_82539_(h.m_177449_(new BlockPos(current ? 36 : 12, 12, 5))));
        d.m_146922_(0.0F); d.m_5616_(0.0F); d.f_20883_ = 0.0F;
        Vec3 origin = d.getMuzzlePosition();
        origin.m_82520_(0.0D, 0.0D, 24.0D);
        return new DamageFixture(d, origin,
                victim(h, origin.m_82520_(1.0D, 0.0D, 3.9D)),
                victim(h, origin.m_82520_(1.0D, 0.0D, 18.9D)),
                victim(h, origin.m_82520_(6.0D, 0.0D, 4.0D)));
    }

    private static double[] damageScene(
            GameTestHelper h, DamageFixture fixture, boolean current) {
        SoulfireDragonEntity d = fixture.dragon;
        Vec3 origin = fixture.origin;
        Husk near = fixture.near;
        Husk far = fixture.far;
        Husk front = fixture.front;
        // Every volley aims 24 blocks ahead of the muzzle along +z.
        Vec3 target = origin.m_82520_(0.0D, 0.0D, 24.0D);
        for (int i = 0; i < 5; i++) volley(d, target, current);
        // Health after the five open volleys is recorded before the wall goes up, so the walled
        // volleys can be compared against it.
        double nearHealth = near.m_21223_();
        double farHealth = far.m_21223_();

        // A 9 by 9 stone wall centred 7 blocks ahead stands between the muzzle and the far husk at
        // 18.9 but not the front husk at 4; its ±4 spread stays clear of the other scene 24 blocks
        // away.
        BlockPos wall = BlockPos.m_274446_(origin.m_82520_(0.0D, 0.0D, 7.0D));
        for (int x = -4; x <= 4; x++) for (int y = -4; y <= 4; y++) {
            h.m_177100_().m_7731_(
                    wall.m_7918_(x, y, 0), Blocks.f_50069_.m_49966_(), 3);
        }
        // The front husk is moved onto the beam axis, centred vertically on the point 4 blocks
        // ahead, so it stands in front of the wall and inside the stream.
        Vec3 at = origin.m_82520_(0.0D, 0.0D, 4.0D);
        front.m_6034_(at.f_82479_, at.f_82480_ - front.m_20206_() / 2.0F, at.f_82481_);
        for (int i = 0; i < 5; i++) volley(d, target, current);
        return new double[] {nearHealth, farHealth, far.m_21223_(), front.m_21223_()};
    }

    /**
     * Spawns a husk whose body is centred on the given point by lowering its feet by half its
     * height; the test fails if the level refuses the entity.
     */
    private static Husk victim(GameTestHelper h, Vec3 centre) {
        Husk victim = EntityType.f_20458_.m_20615_(h.m_177100_());
        victim.m_21557_(true); victim.m_20242_(true); victim.m_21530_();
        victim.m_6034_(centre.f_82479_, centre.f_82480_ - victim.m_20206_() / 2.0F, centre.f_82481_);
        h.m_246336_(h.m_177100_().m_7967_(victim), "test victim accepted by level");
        return victim;
    }

    /**
     * Sends one breath tick to the current SoulfireBreath or, for the baseline, to a static tick
     * method on the legacy class found by name.
     */
    private static void volley(
            SoulfireDragonEntity d, Vec3 target, boolean current) {
        if (current) { SoulfireBreath.tick(d, target); return; }
        // The baseline breath is looked up reflectively since it is only on the classpath in baseline runs.
        try {
            Class<?> oracle = Class.forName(
                    "fensator.soulfire.Legacy9EBreathBaseline");
            // getMethod matches the dragon's runtime class exactly, so the legacy tick must
            // declare that parameter type; a missing class or method surfaces as
            // IllegalStateException.
            oracle.getMethod("tick", d.getClass(), Vec3.class).invoke(null, d, target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(
                    "Run with round9e gametest.init.gradle baseline source", e);
        }
    }

    // Reuses the unchanged cone and wall tests of Soulfire8BConeGameTest.
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "e_legacy_cone", m_177047_ = 20L, m_177042_ = 220)
    public static void unchangedConeDamage(GameTestHelper h) {
        Soulfire8BConeGameTest.thestreamisaconeandnotaline(h);
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "e_legacy_wall", m_177042_ = 220)
    public static void unchangedWallDamage(GameTestHelper h) {
        Soulfire8BConeGameTest.thestreamstartsonthisideofawall(h);
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "e_surface", m_177042_ = 80)
    public static void actualWallContactsAndBoundedSamples(GameTestHelper h) {
        // Stage-4 dragon at relative (24, 10, 8) facing yaw 0; it is first sampled with nothing
        // ahead, where no contacts may appear.
        SoulfireDragonEntity d = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        d.setStage(4); d.m_146884_(Vec3.m_82539_(h.m_177449_(new BlockPos(24, 10, 8))));
        d.m_146922_(0.0F); d.f_20883_ = 0.0F;
        Vec3 mouth = d.getMuzzlePosition();
        SoulfireBreath.Jet clear = SoulfireBreath.jet(d, mouth.m_82520_(0.0D, 0.0D, 24.0D));
        h.m_246336_(SoulfireBreathVisual.sample(h.m_177100_(), d, clear).contacts().isEmpty(),
                "no wall means no decorative impact");

        // An 11 by 11 stone wall 6 blocks ahead lies well inside the 24-block jet, so sampling
        // must now report contacts on it.
        BlockPos wall = BlockPos.m_274446_(mouth.m_82520_(0.0D, 0.0D, 6.0D));
        for (int x = -5; x <= 5; x++) for (int y = -5; y <= 5; y++) {
            h.m_177100_().m_7731_(wall.m_7918_(x, y, 0), Blocks.f_50069_.m_49966_(), 3);
        }
        SoulfireBreath.Jet jet = SoulfireBreath.jet(d, mouth.m_82520_(0.0D, 0.0D, 24.0D));
        SoulfireBreathVisual.Batch batch = SoulfireBreathVisual.sample(h.m_177100_(), d, jet);
        h.m_246336_(!batch.contacts().isEmpty() && batch.contacts().size() <= 3,
                "real contacts merged to a bounded budget");
        // Each contact must lie on the wall's near side: with the dragon facing +z that is the
        // NORTH face, located at the wall block's z coordinate.
        for (SoulfireBreathVisual.Contact c : batch.contacts()) {
            h.m_246336_(c.face() == Direction.NORTH
                            && Math.abs(c.position().f_82481_ - wall.m_123343_()) < 1.0E-3D,
                    "wall position and outward face are authoritative");
        }
        // Kind 1 samples are the surface stream and must sit before the wall while moving back
        // toward the dragon. Every other sample needs a clear line from the jet origin, so none
        // lands beyond the stone.
        for (SoulfireBreathVisual.Sample s : batch.samples()) {
            if (s.kind() == 1) {
                h.m_246336_(s.velocity().f_82481_ < 0.0D && s.position().f_82481_ < wall.m_123343_(),
                        "surface stream starts outside and moves tangentially/outwards");
            } else {
                h.m_246336_(SoulfireBreathVisual.clip(h.m_177100_(), d, jet.origin, s.position())
                                .m_6662_() == HitResult.Type.MISS,
                        "main cone rim samples cannot spawn behind stone");
            }
        }
        h.m_246336_(batch.samples().size() <= 32, "batch bounded");

        // Round trip through the packet codec: encode, decode from the same buffer, then compare
        // contacts by count and samples by position within 1e-4. The loop indexes the decoded
        // samples by the original sample count.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        S2CSoulfireBreathVisualPacket packet = new S2CSoulfireBreathVisualPacket(
                h.m_177100_().m_46472_().m_135782_(), d.m_20148_(),
                h.m_177100_().m_46467_(), jet.origin, batch);
        packet.encode(buffer);
        // The size is read before the decoding constructor consumes the buffer.
        int bytes = buffer.readableBytes();
        S2CSoulfireBreathVisualPacket decoded = new S2CSoulfireBreathVisualPacket(buffer);
        h.m_246336_(decoded.batch().contacts().size() == batch.contacts().size(),
                "compact packet preserves contacts");
        for (int i = 0; i < batch.samples().size(); i++) {
            h.m_246336_(decoded.batch().samples().get(i).position()
                            .m_82554_(batch.samples().get(i).position()) < 1.0E-4D,
                    "relative float positions decode to authoritative world points");
        }
        buffer.release();
        System.out.println("[ROUND9E] batchBytes=" + bytes);
        System.out.println("[ROUND9E] wall reach=" + jet.reach
                + " contacts=" + batch.contacts() + " samples=" + batch.samples().size());
        h.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "e_shapes", m_177042_ = 60)
    public static void slabFloorCeilingAndTangents(GameTestHelper h) {
        SoulfireDragonEntity d = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        // One block at relative (24, 10, 24) is rebuilt as a bottom slab, then stone, then stairs,
        // and each shape is probed with clip rays.
        BlockPos p = h.m_177449_(new BlockPos(24, 10, 24));
        h.m_177100_().m_7731_(p, Blocks.f_50404_.m_49966_()
                .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM), 3);
        // The ray starts 3 blocks above the block's centre and ends one block below it, so it must
        // meet the slab top at y + 0.5.
        Vec3 from = new Vec3(p.m_123341_() + 0.5D, p.m_123342_() + 3.0D, p.m_123343_() + 0.5D);
        BlockHitResult hit = SoulfireBreathVisual.clip(h.m_177100_(), d, from, from.m_82520_(0.0D, -4.0D, 0.0D));
        h.m_246336_(hit.m_82434_() == Direction.UP
                        && Math.abs(hit.m_82450_().f_82480_ - p.m_123342_() - 0.5D) < 1.0E-3D,
                "bottom slab is hit at its actual half-block surface");

        h.m_177100_().m_7731_(p, Blocks.f_50069_.m_49966_(), 3);
        // The reversed ray rises from y − 2 to y + 3 and must strike the stone's underside at
        // exactly y, reporting DOWN as the outward face.
        hit = SoulfireBreathVisual.clip(h.m_177100_(), d, from.m_82520_(0.0D, -5.0D, 0.0D), from);
        h.m_246336_(hit.m_82434_() == Direction.DOWN
                        && Math.abs(hit.m_82450_().f_82480_ - p.m_123342_()) < 1.0E-3D,
                "ceiling hit has downward outward normal");

        // Stairs facing NORTH: downward rays at z + 0.25 and z + 0.75 must both hit an upward
        // face, the z + 0.25 one exactly half a block higher, so each ray finds the step height on
        // its half of the block.
        h.m_177100_().m_7731_(p, Blocks.f_50635_.m_49966_()
                .m_61124_(StairBlock.f_56841_, Direction.NORTH), 3);
        BlockHitResult low = SoulfireBreathVisual.clip(h.m_177100_(), d,
                new Vec3(p.m_123341_() + 0.5D, p.m_123342_() + 3.0D, p.m_123343_() + 0.75D),
                new Vec3(p.m_123341_() + 0.5D, p.m_123342_() - 1.0D, p.m_123343_() + 0.75D));
        BlockHitResult high = SoulfireBreathVisual.clip(h.m_177100_(), d,
                new Vec3(p.m_123341_() + 0.5D, p.m_123342_() + 3.0D, p.m_123343_() + 0.25D),
                new Vec3(p.m_123341_() + 0.5D, p.m_123342_() - 1.0D, p.m_123343_() + 0.25D));
        h.m_246336_(low.m_82434_() == Direction.UP && high.m_82434_() == Direction.UP
                        && Math.abs(high.m_82450_().f_82480_ - low.m_82450_().f_82480_ - 0.5D) < 1.0E-3D,
                "stair contacts follow the two real surface heights");

        // Sixteen tangent angles per face in steps of π/8. With speed 0.09 the component along the
        // outward normal must be 0.008 every time, so the angle never changes the outward push.
        for (Direction face : Direction.values()) for (int i = 0; i < 16; i++) {
            Vec3 v = SoulfireBreathVisual.surfaceVelocity(face, i * Math.PI / 8.0D, 0.09D);
            Vec3 n = Vec3.m_82528_(face.m_122436_());
            h.m_246336_(Math.abs(v.m_82526_(n) - 0.008D) < 1.0E-6D,
                    "all six faces have small outward motion, never inward");
        }
        // Density is checked only at these distances: full at 24, 0.75 at 48 and 64, 0.5 at 80 and
        // 96, and zero at 112.
        h.m_246336_(SoulfireBreathVisual.density(24.0D) == 1.0D
                        && SoulfireBreathVisual.density(48.0D) == 0.75D
                        && SoulfireBreathVisual.density(64.0D) == 0.75D
                        && SoulfireBreathVisual.density(80.0D) == 0.5D
                        && SoulfireBreathVisual.density(96.0D) == 0.5D
                        && SoulfireBreathVisual.density(112.0D) == 0.0D,
                "distance LOD is independent of the unchanged 24-block attack reach");
        h.m_177412_();
    }
}
