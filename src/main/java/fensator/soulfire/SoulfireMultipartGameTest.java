package fensator.soulfire;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/**
 * Checks the six hit regions hung off {@link SoulfireDragonEntity}: that all
 * six come into the world, that they travel with the dragon, that a blow to a
 * region drains the real animal once, and that they leave together with it;
 * and that a bite lands exactly once.
 */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class SoulfireMultipartGameTest {
    /**
     * This limit is for the structural checks. The bite test needs 200, because it watches until
     * tick 43.
     */
    private static final int TIMEOUT_TICKS = 40;
    /** Where the dragon is spawned, relative to the test structure. */
    private static final BlockPos DRAGON_POS = new BlockPos(2, 1, 2);

    /**
     * A set ignores order. A duplicate name would shrink the collected set, so the equality check
     * would fail.
     */
    private static final Set<String> EXPECTED_REGIONS =
            Set.of("head", "neck", "body", "left_wing", "right_wing", "tail");

    private SoulfireMultipartGameTest() {
    }

    /**
     * Only a false check reaches the helper, carrying its message; a true one does nothing.
     */
    private static void expect(GameTestHelper helper, String what, boolean ok) {
        if (!ok) helper.m_177284_(what);
    }

    /**
     * The unit carries all its regions: exactly six of this mod's own, each
     * with an id of its own, exactly one above the unit per index.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_multipart",
            m_177042_ = TIMEOUT_TICKS)
    public static void theunitcarriessixnamedhitregions(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(),
                DRAGON_POS);
        PartEntity<?>[] parts = dragon.getParts();
        expect(helper, "the unit says it is a multi-part entity", dragon.isMultipartEntity());
        expect(helper, "and it carries six hit regions", parts != null && parts.length == 6);
        // The failure is already reported. Returning here avoids indexing a missing or short array
        // below.
        if (parts == null || parts.length != 6) return;

        Set<String> names = new HashSet<>();
        for (PartEntity<?> part : parts) {
            expect(helper, "every region is a region of this mod",
                    part instanceof SoulfireDragonPart);
            expect(helper, "and every region belongs to this unit",
                    part.getParent() == dragon);
            // The pattern match skips a region of another type, which was already reported,
            // instead of failing on a cast.
            if (part instanceof SoulfireDragonPart one) {
                names.add(one.getPartName());
            }
        }
        expect(helper, "the regions are head, neck, body, both wings and tail: " + names,
                names.equals(EXPECTED_REGIONS));
        // Each region's id is the unit's id plus its index plus one.
        for (int index = 0; index < parts.length; index++) {
            // Ids must run in order. For a dragon with id 100, the regions are 101 through 106.
            expect(helper, "region " + index + " has an identity of its own, "
                            + "one above the unit and never the same twice",
                    parts[index].m_19879_() == dragon.m_19879_() + index + 1);
        }
        helper.m_177412_();
    }

    /**
     * The six regions travel with their dragon: after a twelve-block teleport
     * the body region must stand at the dragon, not where it was spawned.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_multipart",
            m_177042_ = TIMEOUT_TICKS)
    public static void thehitregionsfollowtheunit(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(),
                DRAGON_POS);
        PartEntity<?>[] parts = dragon.getParts();
        expect(helper, "the unit carries its regions", parts != null && parts.length == 6);
        if (parts == null || parts.length != 6) return;
        // Read before the teleport, so the check below can show the region really moved.
        double startX = dragon.m_20185_();

        BlockPos moved = helper.m_177449_(DRAGON_POS).m_7918_(12, 0, 0);
        // Height is kept, and x and z go to the block centre 12 blocks along x.
        dragon.m_6021_(moved.m_123341_() + 0.5D, dragon.m_20186_(), moved.m_123343_() + 0.5D);

        // Give the regions a few ticks to follow; then the body region must be at
        // the dragon, and not twelve blocks away at the spot it was spawned on.
        int[] ticks = {0};
        // The counter is a one-element array because the lambda cannot assign a local. The check
        // runs on the third tick.
        helper.m_177423_(() -> {
            ticks[0]++;
            if (ticks[0] == 3) {
                // Index 2 is taken as the body region.
                Vec3 body = parts[2].m_20191_().m_82399_();
                expect(helper, "the body region stands with its dragon: "
                                + body.f_82479_ + " against " + dragon.m_20185_(),
                        Math.abs(body.f_82479_ - dragon.m_20185_()) < 1.5
                                && Math.abs(body.f_82481_ - dragon.m_20189_()) < 1.5);
                // More than 8 blocks from the start cannot be met by a region that stayed behind
                // after a 12-block move.
                expect(helper, "and it really travelled the twelve blocks the dragon travelled",
                        Math.abs(body.f_82479_ - startX) > 8.0);
                helper.m_177412_();
            }
        });
    }

    /**
     * A blow to a region is a blow to the animal: a region hurt for five
     * points is five points missing at the real dragon — once, not once per
     * region.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_multipart",
            m_177042_ = TIMEOUT_TICKS)
    public static void ahittothewingreachesitsdragon(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(),
                DRAGON_POS);
        PartEntity<?>[] parts = dragon.getParts();
        // Health is read before any region is struck.
        float before = dragon.m_21223_();
        expect(helper, "the unit carries its regions", parts != null && parts.length == 6);
        if (parts == null || parts.length != 6) return;

        // Index 3 is taken as the left wing.
        boolean struck = parts[3].m_6469_(helper.m_177100_().m_269111_().m_269264_(), 5.0F);
        expect(helper, "a blow at the left wing is not swallowed", struck);
        expect(helper, "and the dragon itself lost exactly those five points, once: "
                        + before + " -> " + dragon.m_21223_(),
                Math.abs((before - dragon.m_21223_()) - 5.0F) < 1.0e-3F);

        // A second region hit in the same moment must not drain the animal a
        // second time.
        float afterFirst = dragon.m_21223_();
        // A second region is hit in the same tick as the first; the dragon's health must not move.
        parts[4].m_6469_(helper.m_177100_().m_269111_().m_269264_(), 5.0F);
        expect(helper, "a second region hit in the same moment does not drain the "
                        + "animal twice: " + afterFirst + " -> " + dragon.m_21223_(),
                Math.abs(dragon.m_21223_() - afterFirst) < 1.0e-3F);
        helper.m_177412_();
    }

    /**
     * Discarding the dragon removes every one of its regions with it.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_multipart",
            m_177042_ = TIMEOUT_TICKS)
    public static void thehitregionsleavethedragon(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(),
                DRAGON_POS);
        PartEntity<?>[] parts = dragon.getParts();
        expect(helper, "the unit carries its regions", parts != null && parts.length == 6);
        if (parts == null || parts.length != 6) return;

        // Regions must be removed at once, without waiting a tick.
        dragon.m_146870_();
        for (PartEntity<?> part : parts) {
            expect(helper, "region " + part.m_19879_() + " left with its dragon",
                    part.m_213877_());
        }
        helper.m_177412_();
    }

    /**
     * A bite on a victim in reach lands exactly once, early enough, and then
     * ends by itself.
     */
    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire_multipart",
            m_177042_ = 200)
    public static void abitefallsandonceonly(GameTestHelper helper) {
        SoulfireDragonEntity dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(),
                DRAGON_POS);
        // The victim is two blocks along x, well inside the 6.5 reach checked below.
        Mob victim = helper.m_177176_(EntityType.f_20458_, DRAGON_POS.m_7918_(2, 0, 0));
        victim.m_21557_(true);
        float before = victim.m_21223_();

        // Before striking, prove this is a legal victim at all: in reach, and
        // huntable. If it is not, the test fails rather than being skipped.
        boolean inReach = dragon.m_20270_(victim) <= 6.5;
        expect(helper, "the victim of this test stands in reach and may be hunted: "
                        + "d=" + dragon.m_20270_(victim)
                        + " huntable=" + SoulfireTargeting.isHuntable(dragon, victim)
                        + " reach=" + inReach
                        + " victimRemoved=" + victim.m_213877_()
                        + " dragonRemoved=" + dragon.m_213877_(),
                inReach && SoulfireTargeting.isHuntable(dragon, victim));

        expect(helper, "a unit with an enemy in reach starts a bite",
                dragon.startBite(victim));
        expect(helper, "and the bite is running", dragon.isBiting());
        // startBite must refuse while a bite is running.
        expect(helper, "and no second bite can be started while the first is still running",
                !dragon.startBite(victim));

        int[] ticks = {0};
        int[] drops = {0};
        float[] last = {before};
        // Only a drop of at least half the attack damage counts as the bite.
        float blow = (float) (dragon.m_21133_(Attributes.f_22281_) / 2.0D);
        helper.m_177423_(() -> {
            ticks[0]++;
            // Health is watched every tick so the blow is caught as it lands.
            float now = victim.m_21223_();
            // The 1e-3 margin keeps float noise from counting as damage.
            if (now < last[0] - 1.0e-3F) {
                float lost = last[0] - now;
                last[0] = now;
                if (lost >= blow) {
                    drops[0]++;
                    // The blow must land while the bite is still running.
                    expect(helper, "the bite takes health before it is over: "
                                    + last[0] + " <-> " + now
                                    + " at tick " + ticks[0],
                            ticks[0] <= 24);
                }
            }
            // Tick 43 is well past the 24-tick window and inside the 200-tick limit, so a late
            // second blow would be seen.
            if (ticks[0] == 43) {
                expect(helper, "the victim of the bite lost the health of one bite exactly once: "
                                + drops[0] + " blow(s), " + before + " -> " + now,
                        drops[0] == 1);
                expect(helper, "and the bite ended by itself, with nothing left running",
                        !dragon.isBiting());
                helper.m_177412_();
            }
        });
    }
}
