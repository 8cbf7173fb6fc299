/*
 * Game tests that spawn Soulfire dragons at chosen stages and check the stats SoulfireGrowth
 * produces through the entity's attributes and breath damage. The cases cover the stage tables,
 * the kill-experience rank ladder, wounds and ranks after saving and loading an entity or a corpse
 * tag, and scaling from native bone attributes. The dragon, eq and check helpers build subjects
 * and fail the test with a descriptive message.
 */
package fensator.soulfire;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.brood.SpiderRank;
import fensator.registry.HungryCraftEntities;

@GameTestHolder("spiderqueen_hungrycraft_round9g")
@PrefixGameTestTemplate(false)
public final class SoulfireGrowthGameTest {
    /**
     * The stage is set right after creation, so every subject starts with that stage's stats.
     */
    private static SoulfireDragonEntity dragon(GameTestHelper helper, int stage) {
        SoulfireDragonEntity entity = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(helper.m_177100_());
        entity.setStage(stage);
        return entity;
    }

    private static void eq(GameTestHelper helper, double actual, double expected, String message) {
        // Uses an absolute tolerance of 0.001 and reports both values on failure.
        if (Math.abs(actual - expected) > 0.001) helper.m_177284_(message + ": " + actual + " != " + expected);
    }

    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) helper.m_177284_(message);
    }

    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "soulfire_growth", m_177042_ = 60)
    public static void fiveactualstagesandnonhealingrecalculation(GameTestHelper helper) {
        double[] health = {30, 60, 100, 160, 240};
        double[] armor = {2, 4, 8, 12, 18};
        double[] breath = {1.5D, 2.5D, 4, 6, 9};
        for (int stage = 1; stage <= 5; stage++) {
            SoulfireDragonEntity entity = dragon(helper, stage);
            eq(helper, entity.m_21233_(), health[stage - 1], "health");
            eq(helper, entity.m_21230_(), armor[stage - 1], "armor");
            eq(helper, entity.getBreathDamage(), breath[stage - 1], "effective hit damage");
            entity.m_21153_(13);
            // Health is set to 13 first, so any healing during recalculation would show up as a
            // change.
            for (int n = 0; n < 4; n++) entity.growth.apply(entity); // repeated recalculation must not heal
            eq(helper, entity.m_21223_(), 13, "no reload-style healing");
            // The target is created at stage 4 on purpose: after loading, max health must match
            // the saved stage rather than stage 4.
            SoulfireDragonEntity restored = dragon(helper, 4);
            restored.m_20258_(entity.m_20240_(new net.minecraft.nbt.CompoundTag()));
            eq(helper, restored.m_21223_(), 13, "load retains wound");
            eq(helper, restored.m_21233_(), health[stage - 1], "load no stage accumulation");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "soulfire_growth", m_177042_ = 60)
    public static void permanentdragonusestheexistingkillladder(GameTestHelper helper) {
        SoulfireDragonEntity entity = dragon(helper, 3);
        // While only under contract, even 10000 experience leaves the rank at NORMAL.
        entity.beginContract(UUID.randomUUID(), 10000L);
        entity.addKillExperience(10000);
        check(helper, entity.getRank() == SpiderRank.NORMAL, "temporary cannot promote");
        entity.makePermanent(entity.getOwnerUuid());
        // At stage 3 the base health is 100, so the veteran threshold is 300 and 299 falls one
        // short.
        entity.addKillExperience(299);
        check(helper, entity.getRank() == SpiderRank.NORMAL, "same 3x base threshold");
        entity.addKillExperience(1);
        check(helper, entity.getRank() == SpiderRank.VETERAN, "veteran");
        // Veteran raises health from 100 to 120 and breath from 4 to 5. A further 300 experience
        // reaches elite, with health 200, breath 10 and attack 25.
        eq(helper, entity.m_21233_(), 120, "veteran real health");
        eq(helper, entity.getBreathDamage(), 5, "veteran real breath");
        entity.addKillExperience(300);
        check(helper, entity.getRank() == SpiderRank.ELITE, "elite");
        eq(helper, entity.m_21233_(), 200, "elite health");
        eq(helper, entity.getBreathDamage(), 10, "elite breath");
        eq(helper, entity.m_21133_(Attributes.f_22281_), 25, "elite bite");
        entity.m_21153_(17);
        entity.addKillExperience(99999); // elite is the top rank; no further promotion heal
        eq(helper, entity.m_21223_(), 17, "capped rank cannot repeat promotion heal");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "soulfire_growth", m_177042_ = 60)
    public static void rankandwoundssurvivefullentityandcorpsecarriers(GameTestHelper helper) {
        SoulfireDragonEntity entity = dragon(helper, 4);
        entity.makePermanent(UUID.randomUUID());
        // 960 is six times the stage-4 base health of 160, enough for ELITE, whose doubled health
        // of 320 is asserted below.
        entity.addKillExperience(960); // Elite
        entity.m_21153_(257);
        CompoundTag payload = entity.m_20240_(new CompoundTag()); // full entity / Orb carrier
        SoulfireDragonEntity restored = dragon(helper, 4);
        restored.m_20258_(payload);
        check(helper, restored.getRank() == SpiderRank.ELITE, "full entity payload used by orb");
        eq(helper, restored.m_21223_(), 257, "orb/load no healing");
        eq(helper, restored.m_21233_(), 320, "orb no double multiplier");

        // An empty bone means the awakened dragon's rank can only come from the embedded growth
        // snapshot.
        CompoundTag remains = SoulfireGrowth.carry(entity, new CompoundTag()); // corpse carrier
        SoulfireDragonEntity awakened = dragon(helper, 4);
        awakened.setOriginalBone(remains, UUID.randomUUID());
        awakened.adoptPermanentContract(entity.permanent());
        check(helper, awakened.getRank() == SpiderRank.ELITE, "corpse ForgeData carrier");
        eq(helper, awakened.m_21233_(), 320, "corpse no double multiplier");
        SoulfireDragonEntity again = dragon(helper, 4);
        // A second save and load of an already restored dragon must still give 320, not a
        // reapplied multiplier.
        again.m_20258_(restored.m_20240_(new CompoundTag()));
        eq(helper, again.m_21223_(), 257, "second load wound");
        eq(helper, again.m_21233_(), 320, "second load multiplier");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat",
            m_177043_ = "soulfire_growth", m_177042_ = 60)
    public static void nativebaselinesandmodifiersarepreserved(GameTestHelper helper) {
        // The bone's native attributes are 360 health, 15 armor and 24 attack for a stage-4
        // dragon.
        CompoundTag bone = new CompoundTag();
        ListTag attrs = new ListTag();
        for (String[] pair : new String[][] {
                {"minecraft:generic.max_health", "360"}, {"minecraft:generic.armor", "15"},
                {"minecraft:generic.attack_damage", "24"}
        }) {
            CompoundTag attribute = new CompoundTag();
            attribute.m_128359_("Name", pair[0]);
            attribute.m_128347_("Base", Double.parseDouble(pair[1]));
            attrs.add(attribute);
        }
        bone.m_128365_("Attributes", attrs);

        SoulfireDragonEntity entity = dragon(helper, 4);
        entity.setOriginalBone(bone, UUID.randomUUID());
        eq(helper, entity.m_21233_(), 360, "native base health");
        eq(helper, entity.m_21230_(), 15, "native armor");
        entity.setStage(5);
        // The health ratio 360 / 160 = 2.25 carries to stage 5: 240 × 2.25 = 540.
        eq(helper, entity.m_21233_(), 540, "central stage ratio");
        eq(helper, entity.m_21133_(Attributes.f_22284_), 22.5D, "native armor stage ratio");
        eq(helper, entity.m_21230_(), 22, "vanilla effective armor rounds down");
        entity.makePermanent(UUID.randomUUID());
        // 3240 is six times the recorded base of 540, which reaches ELITE. Health doubles to 1080
        // before the cap, and attack 24 becomes 60.
        entity.addKillExperience(3240); // Elite
        // The effective max health is clamped to the attribute's registered maximum.
        eq(helper, entity.m_21233_(), Math.min(1080D, ((RangedAttribute) Attributes.f_22276_).m_147362_()), "native stage then elite with vanilla cap");
        eq(helper, entity.m_21133_(Attributes.f_22281_), 60, "native attack then elite");
        // Confirms that importing and recalculating never change the bone passed to
        // setOriginalBone.
        check(helper, entity.getOriginalBone().equals(bone), "raw source data not overwritten");
        helper.m_177412_();
    }

}
