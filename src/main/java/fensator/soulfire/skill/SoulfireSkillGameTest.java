/*
 * Game tests that drive the soulfire skills end to end: the ball and blade projectiles, the burst
 * passive and its world switch, the skill tags, the hunger prices, the beast-form refusal, the
 * steed and the longsword. Every @GameTest annotation names the BATCH constant, and the two batch
 * hooks turn mob spawning off before those tests and restore it afterwards, keeping the earlier
 * value in a static field between the two calls. Each test builds its subjects through clean,
 * fireBall, fireBlade or soulfirePlayer, then checks the outcome either at once or in callbacks
 * scheduled at fixed tick counts. Every failed check goes through expect with a shared prefix, and
 * the health figures assume a creature at 20 points, which one test asserts before firing.
 */
package fensator.soulfire.skill;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.beast.QueenBeastState;
import fensator.player.QueenDataCapability;
import fensator.progression.QueenSkillTags;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftItems;
import fensator.soulfire.burning.SoulfireBurning;

/**
 * Holds only static tests and helpers, and the private constructor keeps it from being
 * instantiated. With the class-name prefix turned off, ARENA and CORRIDOR are used as template
 * names exactly as written.
 */
@GameTestHolder("spiderqueen_hungrycraft_soulfire_skill")
@PrefixGameTestTemplate(false)
public final class SoulfireSkillGameTest {

    /** Ticks given to a steed to vanish once its rider has left it. */
    private static final int SOULFIRE_STEED_GRACE_TICKS = 14;

    /**
     * Every test gets 600 ticks. The latest scheduled check, in the blade-burying test, runs at
     * 240 ticks, so no test depends on the timeout being reached.
     */
    private static final int TIMEOUT_TICKS = 600;

    /**
     * Shared by both batch hooks and by every test here, which is what ties the spawner switch to
     * exactly these tests' run.
     */
    private static final String BATCH = "soulfireSkill";

    /** Whether {@code doMobSpawning} stood when this batch started. {@code null} for no batch. */
    private static Boolean spawningBefore;

    /**
     * Most tests use the arena. The three flight-budget tests use the corridor, because a
     * full-speed ball there must be able to travel past forty blocks.
     */
    private static final String ARENA = "soulfire_arena";
    /**
     * Corridor template for the flight tests. Each of them starts its projectile at CORRIDOR_START
     * and fires it along +x.
     */
    private static final String CORRIDOR = "soulfire_range";

    /**
     * Only the blade-burying test places stone here, giving the flight line a floor below it.
     */
    private static final BlockPos FLOOR = new BlockPos(2, 1, 2);
    /** Where the victim stands, and where a second creature stands beside it. */
    private static final BlockPos SUBJECT = new BlockPos(6, 2, 2);
    /**
     * Same x and y as SUBJECT but two blocks further along z. The ball flies along +x at z 2.5 and
     * passes two blocks wide of this creature, so in the burst tests any damage it takes has to
     * come from the burst.
     */
    private static final BlockPos BESIDE = new BlockPos(6, 2, 4);
    /** From here projectiles are fired along +x towards {@link #SUBJECT}. */
    private static final BlockPos MUZZLE = new BlockPos(1, 2, 2);
    /**
     * The two wall blocks sit at x 5, one block short of SUBJECT on the muzzle line. Projectiles
     * leave at y 2.9 relative, inside the low block's height. Only the blade-burying test places
     * them, and that test spawns no victim.
     */
    private static final BlockPos WALL_LOW = new BlockPos(5, 2, 2);
    /**
     * Covers the layer above the low block, so a blade rising slightly on its way still meets
     * stone.
     */
    private static final BlockPos WALL_HIGH = new BlockPos(5, 3, 2);
    /**
     * Same coordinates as MUZZLE, but kept as its own constant because it is used in the corridor
     * template rather than the arena.
     */
    private static final BlockPos CORRIDOR_START = new BlockPos(1, 2, 2);

    /** Long enough for a hit and its burn to have played out. */
    private static final int AFTER_A_SKILL_AND_A_BURN = 140;

    /**
     * Blocks instantiation; every member is static.
     */
    private SoulfireSkillGameTest() {
    }

    /**
     * Freeze the spawner while this batch runs, so that no stray mob ends up in the measurements.
     */
    @BeforeBatch(m_177037_ = BATCH)
    public static void stopTheSpawner(ServerLevel level) {
        // Looks up the spawning rule of this level, the same lookup the after-hook repeats.
        GameRules.BooleanValue rule = level.m_46469_().m_46170_(GameRules.f_46134_);
        // Saved before the rule is overwritten, so startTheSpawnerAgain can put back whatever
        // value the world had.
        spawningBefore = rule.m_46223_();
        // Switches spawning off for the batch.
        rule.m_46246_(false, level.m_7654_());
    }

    /**
     * Runs after the batch and restores the value that stopTheSpawner saved.
     */
    @AfterBatch(m_177036_ = BATCH)
    public static void startTheSpawnerAgain(ServerLevel level) {
        GameRules.BooleanValue rule = level.m_46469_().m_46170_(GameRules.f_46134_);
        // If the before-hook never stored a value, the field is still null. Testing for null first
        // avoids unboxing it, which would throw NullPointerException, and in that case spawning is
        // turned back on.
        rule.m_46246_(spawningBefore == null || spawningBefore, level.m_7654_());
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void theballimpactalonehurtsforsixandburns(GameTestHelper helper) {
        // A fresh creature at 20 health, alone in its cell, with no AI and no armour.
        Mob victim = clean(helper, SUBJECT);
        Player caster = helper.m_246554_();
        SoulfireBallProjectile ball = new SoulfireBallProjectile(helper.m_177100_(), caster);
        // Places the ball one block above the victim's position so that it sits at the victim when
        // the impact is invoked.
        ball.m_6034_(victim.m_20185_(), victim.m_20186_() + 1.0D, victim.m_20189_());

        // Call the impact directly, without any flight in between.
        ball.m_5790_(new EntityHitResult(victim));

        // 20 - 6 = 14. The exact float comparison works because every amount involved is a whole
        // number of health points.
        expect(helper, "the impact of a ball hurts for six points - " + report(ball, victim),
                victim.m_21223_() == 14.0F);
        expect(helper, "the impact of a ball lights the soul fire - " + report(ball, victim),
                SoulfireBurning.isActive(victim));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = CORRIDOR, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void aballincapableofreachingfardiesofitsflighttime(GameTestHelper helper) {
        // At a speed of 0.05 the ball covers its distance budget far too slowly to use it up
        // before its flight time runs out.
        SoulfireBallProjectile ball = fireBallAtCrawlSpeed(helper, CORRIDOR_START);
        Vec3 start = ball.m_20182_();
        // At 60 ticks and 0.05 per tick the ball has moved about three blocks if its speed holds,
        // well under the 10-block bound. A y drift of under 0.01 shows that no gravity applies to
        // it.
        helper.m_177306_(60L, () -> {
            expect(helper, "a crawling ball is still alive well before its hundredth tick", !ball.m_213877_());
            expect(helper, "and it is nowhere near the forty blocks that could have ended it",
                    ball.m_20182_().m_82554_(start) < 10.0D);
            expect(helper, "a ball flies level: nothing pulled it down",
                    Math.abs(ball.m_20186_() - start.f_82480_) < 0.01D);
        });
        // At 110 ticks the ball is past the hundred-tick flight time named in the messages.
        // Staying under 40 blocks shows that the distance budget was not what removed it.
        helper.m_177306_(110L, () -> {
            expect(helper, "the ball died of its flight time after all", ball.m_213877_());
            expect(helper, "and the distance budget never came up: it flew a few blocks, not forty",
                    ball.m_20182_().m_82554_(start) < 40.0D);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = CORRIDOR, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void aballthrownforrealdiesofitsflightdistance(GameTestHelper helper) {
        // Full throwing speed of 1.2, the default that the three-argument fireBall overload uses.
        SoulfireBallProjectile ball = fireBall(helper, helper.m_246554_(), CORRIDOR_START);
        Vec3 start = ball.m_20182_();

        // After 20 ticks at 1.2 per tick the ball has covered about 24 blocks, so the bound of
        // more than 10 allows for slowdown and still proves that it is moving.
        helper.m_177306_(20L, () -> {
            expect(helper, "a ball at full speed is still flying at twenty ticks", !ball.m_213877_());
            expect(helper, "and it really is moving away", ball.m_20182_().m_82554_(start) > 10.0D);
        });
        // At 1.2 per tick the forty-block budget is used up in about 34 ticks, long before the
        // hundred-tick flight time. The window of 40 to 43 blocks allows for the last tick
        // carrying the ball up to 1.2 blocks past 40, plus a little margin.
        helper.m_177306_(60L, () -> {
            expect(helper, "the ball is gone at sixty ticks, forty ticks before its flight time could end it",
                    ball.m_213877_());
            double travelled = ball.m_20182_().m_82554_(start);
            expect(helper, "and it was the forty block budget that ended it, not something it flew into: it stopped at "
                            + "about forty blocks, it stopped at " + travelled,
                    travelled >= 40.0D
                            && travelled < 43.0D);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void theballhurtsforsixandburnswithsoulfire(GameTestHelper helper) {
        Mob victim = clean(helper, SUBJECT);
        Player caster = helper.m_246554_();

        // This baseline of 20 is what every later health figure in the tests subtracts from.
        expect(helper, "a fresh creature stands at full health", victim.m_21223_() == 20.0F);
        SoulfireBallProjectile ball = fireBall(helper, caster, MUZZLE);

        // Checked before the flight, so a failure here points at the ball refusing this target
        // rather than at the ball's path.
        expect(helper, "a ball is willing to hit a hostile creature at all", ball.m_5603_(victim));
        // By 25 ticks the ball has crossed the five blocks from muzzle to victim several times
        // over, so the hit and the ignition must already have happened. The report shows both
        // positions if they have not.
        helper.m_177306_(25L, () -> {
            expect(helper, "the ball wounded the creature, it did not fly through it - " + report(ball, victim),
                    victim.m_21223_() < 20.0F);
            expect(helper, "the ball set the creature alight with soul fire - " + report(ball, victim),
                    SoulfireBurning.isActive(victim));
            expect(helper, "the soul fire never sets the creature on ordinary fire", !victim.m_6060_());
        });

        // The hit lands by tick 25, and the burst test below shows a burn lasts at most 100 ticks,
        // so by tick 140 the burn has finished and health no longer changes.
        helper.m_177306_(AFTER_A_SKILL_AND_A_BURN, () -> {
            // 20 - 6 from the ball - 5 from the burn = 9.
            expect(helper, "six points of ball and five of burn are worth eleven",
                    victim.m_21223_() == 9.0F);
            expect(helper, "the burn ran out on its own", !SoulfireBurning.isActive(victim));
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thebladehurtsfortwelveandburnswithsoulfire(GameTestHelper helper) {
        Mob victim = clean(helper, SUBJECT);
        Player caster = helper.m_246554_();

        // fireBlade always shoots at speed 2.0 along +x from the muzzle.
        SoulfireBladeProjectile blade = fireBlade(helper, caster, MUZZLE);

        helper.m_177306_(25L, () -> {
            expect(helper, "the blade wounded the creature - " + report(blade, victim),
                    victim.m_21223_() < 20.0F);
            expect(helper, "the blade set the creature alight with soul fire - " + report(blade, victim),
                    SoulfireBurning.isActive(victim));
        });

        helper.m_177306_(AFTER_A_SKILL_AND_A_BURN, () -> {
            // 20 - 12 from the blade - 5 from the burn = 3.
            expect(helper, "twelve points of blade and five of burn are worth seventeen",
                    victim.m_21223_() == 3.0F);
            helper.m_177412_();
        });
    }

    /**
     * The blade stays in the wall, and what sticks there may live longer than what flies.
     */
    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thebladeburiesitselfandoutlivestheflightbudget(GameTestHelper helper) {
        // Stone floor under the flight line and a two-block-tall wall across it, one block before
        // SUBJECT.
        helper.m_177245_(FLOOR, Blocks.f_50069_);
        helper.m_177245_(WALL_LOW, Blocks.f_50069_);
        helper.m_177245_(WALL_HIGH, Blocks.f_50069_);

        // At 2.0 per tick the blade covers the 3.5 blocks from the muzzle centre to the wall face
        // in about two ticks, well inside the 20-tick check.
        SoulfireBladeProjectile blade = fireBlade(helper, helper.m_246554_(), MUZZLE);

        helper.m_177306_(20L, () -> {
            expect(helper, "the blade buried itself in the wall", blade.isStuck());
            expect(helper, "a blade in a wall is still there", !blade.m_213877_());
            // The pickup mode is read straight from the projectile's field, so the skill blade
            // cannot be collected as loot.
            expect(helper, "a blade of a skill is never picked up",
                    blade.f_36705_ == AbstractArrow.Pickup.DISALLOWED);
        });

        // At 150 ticks a flying blade would be past its hundred-tick flight time, so the blade
        // still being present shows that the stuck state is exempt from it.
        helper.m_177306_(150L, () -> expect(helper,
                "a blade in a wall outlives the hundred ticks of flight it is exempt from",
                !blade.m_213877_()));

        // Together with the 150-tick check, this pins the stuck lifetime to somewhere between 150
        // and 240 ticks.
        helper.m_177306_(240L, () -> {
            expect(helper, "and it does go out after its own stuck lifetime", blade.m_213877_());
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = CORRIDOR, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void abladeincapableofreachingfardiesofitsflighttime(GameTestHelper helper) {
        // Built inline rather than through fireBlade, because fireBlade fixes the speed at 2.0 and
        // this test needs a crawl of 0.05. It is also placed at half a block up instead of 0.9.
        ServerLevel level = helper.m_177100_();
        BlockPos abs = helper.m_177449_(CORRIDOR_START);
        SoulfireBladeProjectile blade = new SoulfireBladeProjectile(level, helper.m_246554_());
        blade.m_6034_(abs.m_123341_() + 0.5D, abs.m_123342_() + 0.5D, abs.m_123343_() + 0.5D);
        blade.m_6686_(1.0D, 0.0D, 0.0D, 0.05F, 0.0F);
        level.m_7967_(blade);

        Vec3 start = blade.m_20182_();
        helper.m_177306_(60L, () -> {
            expect(helper, "a crawling blade is still alive at sixty ticks", !blade.m_213877_());
            // At 0.05 per tick, 60 ticks come to about three blocks, far from the 48-block blade
            // budget, so only the flight time can end this blade.
            expect(helper, "and it never came near its forty-eight block budget",
                    blade.m_20182_().m_82554_(start) < 10.0D);
            expect(helper, "a blade flies level: nothing pulled it down",
                    Math.abs(blade.m_20186_() - start.f_82480_) < 0.01D);
        });
        helper.m_177306_(110L, () -> {
            expect(helper, "the blade died of its flight time", blade.m_213877_());
            // Staying under 48 blocks at 110 ticks shows that the flight time, not the distance,
            // removed it.
            expect(helper, "and the distance budget never came up: it flew a few blocks, not forty-eight",
                    blade.m_20182_().m_82554_(start) < 48.0D);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void theburstreallyhurtsacreaturestandingbesideit(GameTestHelper helper) {
        Mob victim = clean(helper, SUBJECT);
        // The bystander gets its own cell two blocks away along z, which is off the ball's line.
        Mob bystander = clean(helper, BESIDE);
        ServerPlayer shooter = soulfirePlayer(helper, "soulfire_burst_damage");
        ServerLevel level = helper.m_177100_();
        // Unlocked before firing, so the ball this shooter throws is created by an owner who has
        // the burst passive.
        QueenSkills.unlock(shooter, QueenSkills.SOULFIRE_BURST);

        // Both routes are checked, the per-player skill test and the level-aware check, so that a
        // later health failure cannot be blamed on setup.
        expect(helper, "the shooter really owns the passive that makes a ball burst",
                SoulfireBallProjectile.burstsForSkill(shooter));
        expect(helper, "and a ball of hers really is a ball that bursts",
                SoulfireBallProjectile.shouldBurst(level, shooter));

        fireBall(helper, shooter, MUZZLE);

        // At 20 ticks the burst has happened. The 100-tick bound shows that the bystander got the
        // standard burn length and not an extended one.
        helper.m_177306_(20L, () -> {
            expect(helper, "the burst sets the creature it damaged alight with soul fire",
                    SoulfireBurning.isActive(bystander));
            expect(helper, "and it is the burn of the framework, not a longer one of its own (remaining "
                            + SoulfireBurning.remainingTicks(bystander) + ")",
                    SoulfireBurning.remainingTicks(bystander) <= 100);
        });

        helper.m_177306_(AFTER_A_SKILL_AND_A_BURN, () -> {
            float burn = 5.0F;
            // Expected bystander health is 20 - 4 from the burst - 5 from the burn = 11, written
            // as 16 - 5.
            float expected = 16.0F - burn;
            // The victim still ending at 9, the same as without the passive, shows that the burst
            // does not add damage to the creature the ball hit directly.
            expect(helper, "the stone still takes exactly its six points and five of burn, the burst does not stack "
                            + "on the creature it already hit (health " + victim.m_21223_() + ")",
                    victim.m_21223_() == 9.0F);
            expect(helper, "the burst takes its 4.0 points and then its burn of " + burn
                            + " from the creature beside it (health " + bystander.m_21223_() + ", expected "
                            + expected + ")",
                    bystander.m_21223_() == expected);
            expect(helper, "the burn of the burst ends like every other burn", !SoulfireBurning.isActive(bystander));
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thecommandswitchturnsthesameburston(GameTestHelper helper) {
        Mob victim = clean(helper, SUBJECT);
        Mob bystander = clean(helper, BESIDE);
        Player caster = helper.m_246554_();
        ServerLevel level = helper.m_177100_();

        // The explosion switch is stored per server, so changing it affects every ball in the
        // world until it is restored.
        SoulfireBallExplosion data = SoulfireBallExplosion.get(level.m_7654_());
        // A tag with no data must decode to the switch being off, so a world that never stored it
        // has no bursts.
        expect(helper, "a switch that was never written starts off",
                !SoulfireBallExplosion.load(new CompoundTag()).ballExplodes());

        // Remember the switch of the world, so the test leaves it as it found it.
        boolean before = data.ballExplodes();
        // No skill is unlocked for this caster, so the bystander losing health can only come from
        // the world switch.
        data.setBallExplodes(true);
        expect(helper, "the switch of the world reads back what was written", SoulfireBallExplosion.explodesFor(level));

        fireBall(helper, caster, MUZZLE);

        helper.m_177306_(AFTER_A_SKILL_AND_A_BURN, () -> {
            // The try/finally puts the switch back even if a check throws, so later tests in the
            // batch see the world's original setting.
            try {
                expect(helper, "the burst changed nothing about the six points of the ball and the five of the burn",
                        victim.m_21223_() == 9.0F);
                float burn = 5.0F;
                expect(helper, "the switch turns on the real burst: the creature beside it loses its four points and "
                                + "burns for another " + burn + " (health " + bystander.m_21223_() + ")",
                        bystander.m_21223_() == 16.0F - burn);
                // Turned off and read back inside the try, after which the finally block restores
                // the value saved before the test.
                data.setBallExplodes(false);
                expect(helper, "the switch can be turned off again", !SoulfireBallExplosion.explodesFor(level));
            } finally {
                data.setBallExplodes(before);
            }
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thelabelofthebeastformcoversonlythetwosoulfireskills(GameTestHelper helper) {
        expect(helper, "\u7075\u706b\u6167\u783e carries the label of the beast form",
                QueenSkillTags.isForbiddenInBeastForm(QueenSkills.SOULFIRE_BALL));
        expect(helper, "\u7075\u706b\u5229\u5203 carries it as well",
                QueenSkillTags.isForbiddenInBeastForm(QueenSkills.SOULFIRE_BLADE));
        expect(helper, "\u7075\u706b\u8ff8\u53d1 does not: it is a passive and is never used",
                !QueenSkillTags.isForbiddenInBeastForm(QueenSkills.SOULFIRE_BURST));
        expect(helper, "the purchased soulfire steed carries it too",
                QueenSkillTags.isForbiddenInBeastForm(QueenSkills.SOULFIRE_STEED));
        expect(helper, "\u7075\u706b\u957f\u5251 carries it, and that one is a node of the tree",
                QueenSkillTags.isForbiddenInBeastForm(QueenSkills.SOULFIRE_LONGSWORD));
        expect(helper, "\u4ea1\u7075\u5951\u7ea6 I carries it too: a spider queen has no hands to raise for the ritual",
                QueenSkillTags.isForbiddenInBeastForm(QueenSkills.NECROMANCY_I));
        expect(helper, "and no other bought skill of this mod does either",
                !QueenSkillTags.isForbiddenInBeastForm(QueenSkills.QUEEN_SNIFF)
                        && !QueenSkillTags.isForbiddenInBeastForm(QueenSkills.QUEEN_BEAST)
                        && !QueenSkillTags.isForbiddenInBeastForm(QueenSkills.QUEEN_STANCE));
        // Pins the beast-form label set at seven members, so adding or removing a skill from it
        // changes this count.
        expect(helper, "the label holds exactly six skills, found " + QueenSkillTags.forbiddenInBeastForm().size(),
                QueenSkillTags.forbiddenInBeastForm().size() == 7);
        expect(helper, "a null skill carries no label at all", !QueenSkillTags.isForbiddenInBeastForm(null));
        // The soulfire family is larger than the beast-form set because it also holds the burst
        // passive and the free Necromancy IV, neither of which is labelled for beast form or
        // hunger.
        expect(helper, "the soul fire family includes seven paid actives, the passive burst and free Necromancy IV, "
                        + "found " + QueenSkillTags.soulfireFamily().size(),
                QueenSkillTags.soulfireFamily().size() == 9);
        expect(helper,
                "\u7075\u706b\u8ff8\u53d1 is in the family although no rule of the beast form or of a price applies to it",
                QueenSkillTags.hasTag(QueenSkills.SOULFIRE_BURST, QueenSkillTags.SkillTag.SOULFIRE)
                        && !QueenSkillTags.hasTag(QueenSkills.SOULFIRE_BURST, QueenSkillTags.SkillTag.NO_BEAST_FORM)
                        && !QueenSkillTags.hasTag(QueenSkills.SOULFIRE_BURST, QueenSkillTags.SkillTag.HUNGER_PAID));
        expect(helper, "free Necromancy IV is in the family without gaining a hunger price or beast-form restriction",
                QueenSkillTags.hasTag(QueenSkills.NECROMANCY_IV, QueenSkillTags.SkillTag.SOULFIRE)
                        && !QueenSkillTags.isPaidWithHunger(QueenSkills.NECROMANCY_IV)
                        && !QueenSkillTags.isForbiddenInBeastForm(QueenSkills.NECROMANCY_IV));
        // Compares the two tag sets as whole sets, so any skill added to one rule but not the
        // other breaks this check.
        expect(helper, "and the two rules cover exactly the same skills today",
                QueenSkillTags.skillsWith(QueenSkillTags.SkillTag.NO_BEAST_FORM)
                        .equals(QueenSkillTags.skillsWith(QueenSkillTags.SkillTag.HUNGER_PAID)));
        expect(helper, "the castable soul fire skills are labelled as paid in hunger",
                QueenSkillTags.isPaidWithHunger(QueenSkills.SOULFIRE_BALL)
                        && QueenSkillTags.isPaidWithHunger(QueenSkills.SOULFIRE_BLADE)
                        && QueenSkillTags.isPaidWithHunger(QueenSkills.SOULFIRE_STEED)
                        && QueenSkillTags.isPaidWithHunger(QueenSkills.SOULFIRE_LONGSWORD)
                        && QueenSkillTags.isPaidWithHunger(QueenSkills.NECROMANCY_I)
                        && QueenSkillTags.isPaidWithHunger(QueenSkills.NECROMANCY_II)
                        && QueenSkillTags.isPaidWithHunger(QueenSkills.NECROMANCY_III));
        // An empty tag set for a skill outside the family means that no rule keyed on any tag can
        // match it.
        expect(helper,
                "a skill outside the family carries no label at all, so a later rule can not catch it by accident",
                QueenSkillTags.tagsOf(QueenSkills.QUEEN_SNIFF).isEmpty()
                        && !QueenSkillTags.isPaidWithHunger(QueenSkills.QUEEN_SNIFF));
        // tagsOf(null) must give an empty collection rather than throw, matching the null handling
        // of isForbiddenInBeastForm above.
        expect(helper, "and a null skill carries nothing", QueenSkillTags.tagsOf(null).isEmpty());

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thepricesandtheburstfollowtheownedskills(GameTestHelper helper) {
        ServerPlayer player = soulfirePlayer(helper, "soulfire_prices");

        // Without the burst unlock a ball costs 2 hunger. After the unlock below the same call
        // returns 3, while the blade cost takes no player and stays at 3.
        expect(helper, "a queen who bought nothing throws a stone for two hunger",
                SoulfireSkillHandler.ballHungerCost(player) == 2);
        expect(helper, "and a blade always costs three", SoulfireSkillHandler.bladeHungerCost() == 3);
        expect(helper, "a ball of hers does not burst without the passive",
                !SoulfireBallProjectile.burstsForSkill(player));

        QueenSkills.unlock(player, QueenSkills.SOULFIRE_BURST);

        expect(helper, "the passive raises the stone to three hunger", SoulfireSkillHandler.ballHungerCost(player) == 3);
        expect(helper, "and the very same ball of hers now bursts", SoulfireBallProjectile.burstsForSkill(player));
        expect(helper, "the blade is not made dearer by the passive", SoulfireSkillHandler.bladeHungerCost() == 3);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void aforgedcastwithouttheskilldoesnothing(GameTestHelper helper) {
        ServerPlayer player = soulfirePlayer(helper, "soulfire_forged");
        // Hunger is set to a known 20, so any charge shows up as a drop from it.
        player.m_36324_().m_38705_(20);

        // Both casts are attempted without any unlock. nearbyProjectiles counts both projectile
        // classes within four blocks, so either cast slipping through would make the count
        // non-zero.
        SoulfireSkillHandler.castBall(player);
        SoulfireSkillHandler.castBlade(player);

        expect(helper, "a queen who never bought the stone spawns no ball", nearbyProjectiles(helper, player) == 0);
        expect(helper, "and pays nothing for a cast that never happened", player.m_36324_().m_38702_() == 20);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thebeastformrefusesthelabelledskill(GameTestHelper helper) {
        ServerPlayer player = soulfirePlayer(helper, "soulfire_beast");
        QueenSkills.unlock(player, QueenSkills.SOULFIRE_BALL);
        player.m_36324_().m_38705_(20);

        // The beast state is optional. If it is missing, the failed expect reports that, and the
        // return stops the test before it could dereference null.
        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        expect(helper, "the test can reach the beast state of its player", state != null);
        if (state == null) {
            return;
        }
        // Transformed only inside the try, and the finally block turns the form off again even if
        // a check throws, so the second cast below runs in normal form.
        state.setTransformed(true);

        try {
            SoulfireSkillHandler.castBall(player);

            expect(helper, "the giant spider can not spit a stone", nearbyProjectiles(helper, player) == 0);
            expect(helper, "and the refused cast costs no hunger either", player.m_36324_().m_38702_() == 20);
        } finally {
            state.setTransformed(false);
        }

        SoulfireSkillHandler.castBall(player);

        expect(helper, "out of the form the very same cast does fire", nearbyProjectiles(helper, player) == 1);
        // 20 - 2 = 18, the price of a ball for a queen without the burst passive.
        expect(helper, "and it cost two of the twenty", player.m_36324_().m_38702_() == 18);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thesteedappearsunderitsrider(GameTestHelper helper) {
        ServerPlayer player = soulfirePlayer(helper, "steed_cast");
        QueenSkills.unlock(player, QueenSkills.SOULFIRE_STEED);
        player.m_36324_().m_38705_(20);

        SoulfireSkillHandler.castSteed(player);

        // Each later check tests the size before calling get(0), so a wrong number of steeds fails
        // with a message instead of an IndexOutOfBoundsException.
        List<SoulfireSteed> steeds = steedsNear(helper, player);
        expect(helper, "exactly one steed appeared, found " + steeds.size(), steeds.size() == 1);
        expect(helper, "and it is the one she is riding",
                steeds.size() == 1 && player.m_20159_() && player.m_20202_() == steeds.get(0));
        expect(helper, "the horse is tamed and saddled, or a rider could not steer it",
                steeds.size() == 1 && steeds.get(0).m_30614_() && steeds.get(0).m_6254_());
        // 20 - 6 = 14.
        expect(helper, "and the summon cost six of the twenty points of hunger",
                player.m_36324_().m_38702_() == 14);

        helper.m_177412_();
    }

    /**
     * Getting off is the only way down; there is no second one.
     */
    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thesteedvanisheswhenitsriderleaves(GameTestHelper helper) {
        ServerPlayer player = soulfirePlayer(helper, "steed_dismount");
        QueenSkills.unlock(player, QueenSkills.SOULFIRE_STEED);
        player.m_36324_().m_38705_(20);
        SoulfireSkillHandler.castSteed(player);

        // Takes any steed near the player, or null if none appeared, which the next check reports
        // as a failure.
        SoulfireSteed steed = steedsNear(helper, player).stream().findFirst().orElse(null);
        expect(helper, "the horse exists before the dismount", steed != null);
        if (steed == null) {
            return;
        }

        player.m_8127_();

        // SOULFIRE_STEED_GRACE_TICKS (14) after the dismount, the steed must be removed and the
        // eight-block search must find no other steed.
        helper.m_177306_(SOULFIRE_STEED_GRACE_TICKS, () -> {
            expect(helper, "the horse is gone once nobody rides it", steed.m_213877_());
            // A steed who vanishes but leaves another behind was not dismissed, it was exchanged.
            expect(helper, "and it left no second one behind, found " + steedsNear(helper, player).size(),
                    steedsNear(helper, player).isEmpty());
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thesteedisrefusedinthebeastform(GameTestHelper helper) {
        ServerPlayer player = soulfirePlayer(helper, "steed_beast");
        QueenSkills.unlock(player, QueenSkills.SOULFIRE_STEED);
        player.m_36324_().m_38705_(20);

        QueenBeastState state = QueenBeastState.of(player).orElse(null);
        expect(helper, "the test can reach the beast state of its player", state != null);
        if (state == null) {
            return;
        }
        state.setTransformed(true);

        try {
            SoulfireSkillHandler.castSteed(player);

            expect(helper, "the giant spider can not call a horse", steedsNear(helper, player).isEmpty());
            expect(helper, "and the refused cast costs no hunger",
                    player.m_36324_().m_38702_() == 20);
        } finally {
            state.setTransformed(false);
        }

        SoulfireSkillHandler.castSteed(player);

        expect(helper, "out of the form the very same cast does summon it, found " + steedsNear(helper, player).size(),
                steedsNear(helper, player).size() == 1);
        expect(helper, "and it costs its six points",
                player.m_36324_().m_38702_() == 14);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thesteedrestsbeforeitcanbecalledagain(GameTestHelper helper) {
        ServerPlayer player = soulfirePlayer(helper, "steed_cooldown");
        QueenSkills.unlock(player, QueenSkills.SOULFIRE_STEED);
        player.m_36324_().m_38705_(20);

        SoulfireSkillHandler.castSteed(player);
        // The game time right after the cast is used as "now", so the remaining cooldown must be
        // positive at that same moment.
        long now = player.m_9236_().m_46467_();
        expect(helper, "the summon starts a cooldown of 400 ticks",
                SoulfireSkillHandler.steedCooldownRemaining(player, now) > 0L);

        // Get off so the first steed goes away before the second call.
        player.m_8127_();

        // After the grace period the first steed is gone, so an empty search after the second cast
        // proves that the cast summoned nothing new.
        helper.m_177306_(SOULFIRE_STEED_GRACE_TICKS, () -> {
            // Hunger is read just before the refused cast rather than assumed to be 14, so only
            // that cast's effect is measured.
            int food = player.m_36324_().m_38702_();
            SoulfireSkillHandler.castSteed(player);

            expect(helper, "a queen inside the cooldown gets no second horse", steedsNear(helper, player).isEmpty());
            expect(helper, "and the refusal costs no hunger", player.m_36324_().m_38702_() == food);
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thelongswordarrivesinamainhand(GameTestHelper helper) {
        ServerPlayer player = longswordOwner(helper, "longsword_main");

        // With both hands empty the sword goes to the main hand, and hunger falls from 20 to 16.
        SoulfireSkillHandler.castLongsword(player);

        expect(helper, "the main hand now holds the longsword",
                player.m_21205_().m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get()));
        expect(helper, "and the off hand was left alone", player.m_21206_().m_41619_());
        expect(helper, "for four of the twenty points of hunger",
                player.m_36324_().m_38702_() == 16);
        expect(helper, "and she really is carrying one", SoulfireSkillHandler.holdsLongsword(player));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thelongswordgoestotheemptyoffhand(GameTestHelper helper) {
        ServerPlayer player = longswordOwner(helper, "longsword_off");
        // Dirt in the main hand forces the longsword into the off hand.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42329_));

        SoulfireSkillHandler.castLongsword(player);

        expect(helper, "the off hand now holds the longsword",
                player.m_21206_().m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get()));
        expect(helper, "and the main hand still holds the dirt", player.m_21205_().m_150930_(Items.f_42329_));

        helper.m_177412_();
    }

    /**
     * When both hands are taken.
     */
    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void twofullhandssummonnothing(GameTestHelper helper) {
        ServerPlayer player = longswordOwner(helper, "longsword_hands");
        // Both hands hold dirt, so the sword has nowhere to go and the cast must be refused
        // without charging hunger.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42329_));
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42329_));

        SoulfireSkillHandler.castLongsword(player);

        expect(helper, "no sword appeared anywhere", !SoulfireSkillHandler.holdsLongsword(player));
        expect(helper, "and the refused cast cost no hunger",
                player.m_36324_().m_38702_() == 20);

        helper.m_177412_();
    }

    /**
     * It may not exist twice, and may not sit in the inventory instead of on the hand either.
     */
    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void aqueencarriesatmostonelongsword(GameTestHelper helper) {
        ServerPlayer player = longswordOwner(helper, "longsword_one");
        SoulfireSkillHandler.castLongsword(player);

        // The sword is now in her pocket.
        ItemStack first = player.m_21205_().m_41777_();
        // The main hand is emptied and the copy goes into inventory slot 20, so exactly one sword
        // exists and it is away from both hands.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_150109_().m_6836_(20, first);

        // Hunger read after the first cast's charge, so the check below isolates the second cast.
        int food = player.m_36324_().m_38702_();
        SoulfireSkillHandler.castLongsword(player);

        expect(helper, "the hands stay empty although the sword is only in the inventory",
                player.m_21205_().m_41619_() && player.m_21206_().m_41619_());
        // countLongswords counts slots holding the sword, not items, so a stack of several swords
        // in one slot would still count as one.
        expect(helper, "exactly one sword is still carried, found " + countLongswords(player),
                countLongswords(player) == 1);
        expect(helper, "and the refused cast cost no hunger", player.m_36324_().m_38702_() == food);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thelongswordisthesworditdescribesiselfas(GameTestHelper helper) {
        ItemStack sword = new ItemStack(HungryCraftItems.SOULFIRE_LONGSWORD.get());

        // Durability is compared with the stone tier's uses, and the damage bonus with the diamond
        // tier's, both through the tier objects themselves.
        expect(helper, "its durability is the durability of a stone sword, found " + sword.m_41776_(),
                sword.m_41776_() == Tiers.STONE.m_6609_());
        expect(helper, "its damage bonus is the diamond one",
                SoulfireLongswordItem.LongswordTier.INSTANCE.m_6631_()
                        == Tiers.DIAMOND.m_6631_());
        // The reach attributes must appear in the main-hand modifiers and be absent for the chest
        // slot, so the sword extends reach only while it is held.
        expect(helper, "it raises the reach of a hand that holds it",
                sword.m_41638_(EquipmentSlot.MAINHAND).containsKey(ForgeMod.BLOCK_REACH.get())
                        && sword.m_41638_(EquipmentSlot.MAINHAND).containsKey(ForgeMod.ENTITY_REACH.get()));
        expect(helper, "but not of a slot it merely sits in",
                !sword.m_41638_(EquipmentSlot.CHEST).containsKey(ForgeMod.BLOCK_REACH.get()));

        // A victim spawned only now, so that the burn check starts from a creature that is not
        // alight.
        Mob victim = clean(helper, SUBJECT);
        expect(helper, "the victim is not alight before the blow", !SoulfireBurning.isActive(victim));
        // Hit through the item stack itself, without a swing of a hand.
        sword.m_41640_(victim, helper.m_246554_());
        expect(helper, "and the sword sets what it hits alight with soul fire", SoulfireBurning.isActive(victim));

        expect(helper, "a bundle may not swallow it either", !sword.m_41720_().m_142095_());

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thelongswordcannotbetossed(GameTestHelper helper) {
        ServerPlayer player = longswordOwner(helper, "longsword_toss");
        SoulfireSkillHandler.castLongsword(player);
        expect(helper, "the queen holds the sword before the toss", SoulfireSkillHandler.holdsLongsword(player));

        // The tossed entity carries a copy, and the held stack stays in the hand, so the guard
        // itself has to remove the sword from the player.
        ItemEntity tossed = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_21205_().m_41777_());
        ItemTossEvent event = new ItemTossEvent(tossed, player);
        // The guard handler is called directly with the event, without going through an event bus.
        SoulfireLongswordGuard.onTossed(event);

        expect(helper, "the toss is cancelled", event.isCanceled());
        expect(helper, "and the sword is gone from her entirely", !SoulfireSkillHandler.holdsLongsword(player));

        helper.m_177412_();
    }

    @GameTest(m_177046_ = ARENA, m_177042_ = TIMEOUT_TICKS, m_177043_ = BATCH)
    public static void thelongswordcannotrestinaforeigncontainer(GameTestHelper helper) {
        ServerPlayer player = longswordOwner(helper, "longsword_chest");
        SoulfireSkillHandler.castLongsword(player);

        // The hand is emptied first, so the only sword left in play is the one placed in the
        // chest.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        SimpleContainer chest = new SimpleContainer(9);
        // A nine-slot container with the sword in slot 4 stands in for a chest the queen is
        // looking into.
        chest.m_6836_(4, new ItemStack(HungryCraftItems.SOULFIRE_LONGSWORD.get()));
        // A one-row chest menu over the player's inventory and that container is assigned to the
        // player's f_36096_ field before the tick runs.
        player.f_36096_ = new ChestMenu(MenuType.f_39957_, 0, player.m_150109_(), chest, 1);

        // The end-phase tick handler is called directly. It must clear the container slot and put
        // nothing into her hands.
        SoulfireLongswordGuard.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));

        expect(helper, "the chest slot is empty again", chest.m_8020_(4).m_41619_());
        expect(helper, "and nothing was left in her hands either", player.m_21205_().m_41619_());

        helper.m_177412_();
    }

    /**
     * A fake player in survival mode who is a queen, standing in the arena.
     */
    private static ServerPlayer soulfirePlayer(GameTestHelper helper, String name) {
        ServerLevel level = helper.m_177100_();
        // Relative position (5, 2, 5), placed at the block centre and one block up.
        BlockPos at = helper.m_177449_(new BlockPos(5, 2, 5));
        // A random UUID gives every call a profile of its own, and each test also passes a
        // different name.
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), name));
        player.m_7678_(at.m_123341_() + 0.5D, at.m_123342_() + 1.0D, at.m_123343_() + 0.5D, 0.0F, 0.0F);
        player.m_143403_(GameType.SURVIVAL);
        QueenDataCapability.setQueen(player, true);
        return player;
    }

    /**
     * A queen who owns the longsword skill and has full hunger.
     */
    private static ServerPlayer longswordOwner(GameTestHelper helper, String name) {
        ServerPlayer player = soulfirePlayer(helper, name);
        QueenSkills.unlock(player, QueenSkills.SOULFIRE_LONGSWORD);
        // Full hunger of 20, so every longsword cost can be read as a drop from 20.
        player.m_36324_().m_38705_(20);
        return player;
    }

    private static int countLongswords(ServerPlayer player) {
        int found = 0;
        // Goes through every slot index of the player's inventory up to its reported size.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get())) {
                found++;
            }
        }
        return found;
    }

    /**
     * @return the steeds within eight blocks of the player.
     */
    private static List<SoulfireSteed> steedsNear(GameTestHelper helper, ServerPlayer player) {
        BlockPos at = player.m_20183_();
        // A 16-block cube around the corner of the player's block, so "eight blocks" is measured
        // from that corner, not from the player's exact position.
        AABB box = new AABB(at.m_123341_() - 8.0D, at.m_123342_() - 8.0D, at.m_123343_() - 8.0D,
                at.m_123341_() + 8.0D, at.m_123342_() + 8.0D, at.m_123343_() + 8.0D);
        return helper.m_177100_().m_45976_(SoulfireSteed.class, box);
    }

    private static int nearbyProjectiles(GameTestHelper helper, ServerPlayer player) {
        BlockPos at = player.m_20183_();
        // A four-block reach around the player's block is enough to catch a projectile in the same
        // tick it was cast. Both classes are summed, so a ball and a blade each add one.
        AABB box = new AABB(at.m_123341_() - 4.0D, at.m_123342_() - 4.0D, at.m_123343_() - 4.0D,
                at.m_123341_() + 4.0D, at.m_123342_() + 4.0D, at.m_123343_() + 4.0D);
        ServerLevel level = helper.m_177100_();
        return level.m_45976_(SoulfireBallProjectile.class, box).size()
                + level.m_45976_(SoulfireBladeProjectile.class, box).size();
    }

    private static SoulfireBallProjectile fireBall(GameTestHelper helper, Player caster, BlockPos from) {
        // 1.2 is the full speed used by the hit and burst tests.
        return fireBall(helper, caster, from, 1.2F);
    }

    /**
     * Fires a ball so slowly that its flight time runs out long before its distance budget.
     */
    private static SoulfireBallProjectile fireBallAtCrawlSpeed(GameTestHelper helper, BlockPos from) {
        // 0.05 is slow enough that the hundred-tick flight time ends the ball first.
        return fireBall(helper, helper.m_246554_(), from, 0.05F);
    }

    /**
     * Fires a ball along +x from the given relative position at the given speed.
     */
    private static SoulfireBallProjectile fireBall(GameTestHelper helper, Player caster, BlockPos from,
            float speed) {
        ServerLevel level = helper.m_177100_();
        BlockPos abs = helper.m_177449_(from);
        SoulfireBallProjectile ball = new SoulfireBallProjectile(level, caster);
        // Centred in the block and 0.9 up, which on the arena's muzzle line puts the ball at the
        // victim's body height.
        ball.m_6034_(abs.m_123341_() + 0.5D, abs.m_123342_() + 0.9D, abs.m_123343_() + 0.5D);
        // The direction has no y or z component, so the flight stays along +x at the caller's
        // speed.
        ball.m_6686_(1.0D, 0.0D, 0.0D, speed, 0.0F);
        level.m_7967_(ball);
        return ball;
    }

    /**
     * Same placement as fireBall but at a fixed speed of 2.0, which every caller except the crawl
     * test uses.
     */
    private static SoulfireBladeProjectile fireBlade(GameTestHelper helper, Player caster, BlockPos from) {
        ServerLevel level = helper.m_177100_();
        BlockPos abs = helper.m_177449_(from);
        SoulfireBladeProjectile blade = new SoulfireBladeProjectile(level, caster);
        blade.m_6034_(abs.m_123341_() + 0.5D, abs.m_123342_() + 0.9D, abs.m_123343_() + 0.5D);
        blade.m_6686_(1.0D, 0.0D, 0.0D, 2.0F, 0.0F);
        level.m_7967_(blade);
        return blade;
    }

    /**
     * Builds a stone cell at the given position and puts a still, unarmoured, full-health creature in it,
     * removing any other mob that shares its block.
     */
    private static Mob clean(GameTestHelper helper, BlockPos where) {
        // Stone underfoot, two air blocks of headroom and a stone ceiling at +2 form a
        // two-block-tall cell, whatever the template had there.
        helper.m_177245_(where.m_7495_(), Blocks.f_50069_);
        helper.m_177245_(where, Blocks.f_50016_);
        helper.m_177245_(where.m_7494_(), Blocks.f_50016_);
        helper.m_177245_(where.m_6630_(2), Blocks.f_50069_);

        // Spawned in the freshly cleared cell; the steps below then make its state predictable.
        Mob mob = helper.m_177329_(EntityType.f_20501_, where);
        mob.m_21557_(true);
        // Restoring maximum health makes every test start from the same baseline, which one test
        // asserts is 20.
        mob.m_21153_(mob.m_21233_());

        // Every other Mob whose box meets this unit block is removed, so the health checks and the
        // burst hits concern only this creature.
        BlockPos at = mob.m_20183_();
        helper.m_177100_()
                .m_45976_(Mob.class, new AABB(at.m_123341_(), at.m_123342_(), at.m_123343_(),
                        at.m_123341_() + 1.0D, at.m_123342_() + 1.0D, at.m_123343_() + 1.0D))
                .stream()
                .filter(other -> other != mob)
                .forEach(Entity::m_146870_);

        // Armour is zeroed so that the health arithmetic in the tests is exact. The null check
        // covers a mob that lacks the attribute.
        AttributeInstance armour = mob.m_21051_(Attributes.f_22284_);
        if (armour != null) {
            armour.m_22100_(0.0D);
        }

        return mob;
    }

    /**
     * Every failure message gets the SOULFIRE-SKILL prefix, so failures raised here can be told
     * apart from other failures.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) {
            helper.m_177284_("SOULFIRE-SKILL: " + what);
        }
    }

    /**
     * Builds a diagnostic of the projectile's position, removal, age, motion and surrounding
     * blocks, plus the victim's position, health and burn state. It is evaluated when the message
     * is built, so inside a scheduled check it describes that tick.
     */
    private static String report(Entity projectile, Mob victim) {
        return "projectile=" + projectile.m_20182_()
                + " removed=" + projectile.m_213877_()
                + " ticks=" + projectile.f_19797_
                + " delta=" + projectile.m_20184_()
                + " blockAtProjectile=" + projectile.m_9236_().m_8055_(projectile.m_20183_())
                + " blockAtVictim=" + victim.m_9236_().m_8055_(victim.m_20183_())
                + " | victim=" + victim.m_20182_()
                + " id=" + victim.m_19879_()
                + " health=" + victim.m_21223_()
                + " alive=" + victim.m_6084_()
                + " burning=" + SoulfireBurning.isActive(victim);
    }
}
