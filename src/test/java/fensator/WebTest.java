/*
 * Tests webs and their uses. The web key costs two silk per shot, or hunger once silk is gone, and
 * beast form and empowered elements change what it fires. Webbed mobs are cocooned, and a ring of
 * frame blocks around queen webs forms a spider bed. The bed sets the respawn point by night and
 * makes the queen hibernate by day. The last test checks that a cocoon's hatch countdown survives
 * writing and reading its saved data.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import fensator.bed.SpiderBedHibernation;
import fensator.bed.SpiderBedRitual;
import fensator.cocoon.CocoonData;
import fensator.cocoon.CocoonEntity;
import fensator.network.C2SSpiderBedLeaveHibernationPacket;
import fensator.network.HungryCraftNetwork;
import fensator.player.QueenSilk;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftBlocks;
import fensator.registry.HungryCraftEffects;
import fensator.web.WebElement;
import fensator.web.WebEmpowerment;
import fensator.web.WebShotProjectile;

/** Web: the web key, its price, the empowered webs, cocoons, the spider bed. */
class WebTest {
    private Game game;
    private ServerPlayer queen;

    @BeforeEach
    void start() {
        game = Game.start();
        queen = game.player();
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void theWebKeyShootsAWebForTwoSilk() {
        int silk = QueenSilk.getSilkAmount(queen);
        game.press("web_shot", 1);
        assertEquals(1, game.entities(WebShotProjectile.class).size());
        // One shot takes 2 silk.
        assertEquals(silk - 2, QueenSilk.getSilkAmount(queen));
    }

    @Test
    void inBeastFormTheWebKeyFiresAVolleyOfFiveForThePriceOfOne() {
        game.unlock(QueenSkills.QUEEN_BEAST);
        // Beast form is entered through the beast test's helper after its skill is unlocked.
        BeastTest.transform(game);
        int silk = QueenSilk.getSilkAmount(queen);
        game.press("web_shot", 1);
        // Five projectiles come from a single press, still at a cost of 2 silk.
        assertEquals(5, game.entities(WebShotProjectile.class).size());
        assertEquals(silk - 2, QueenSilk.getSilkAmount(queen));
    }

    @Test
    void withoutSilkTheWebCostsHungerAndAStarvingQueenCannotShoot() {
        QueenSilk.setSilkAmount(queen, 0);
        queen.m_36324_().m_38705_(3);
        game.press("web_shot", 1);
        // With 0 silk the shot takes 2 hunger, from 3 down to 1.
        assertEquals(1, queen.m_36324_().m_38702_());
        String out = game.press("web_shot", 1);
        // At food 1 the queen is refused with a message, and no second projectile appears.
        assertTrue(out.contains("too hungry to shoot webs"), out);
        assertEquals(1, game.entities(WebShotProjectile.class).size());
    }

    @Test
    void blazePowderGivesFireWebs() {
        ItemStack powder = new ItemStack(Items.f_42593_, 2);
        game.use(powder);
        assertEquals(WebElement.FIRE, WebEmpowerment.current(queen));
        // Using the stack of two powders takes one, and the next web shot carries the fire
        // element.
        assertEquals(1, powder.m_41613_());
        game.press("web_shot", 1);
        assertEquals(WebElement.FIRE, game.entities(WebShotProjectile.class).get(0).element());
    }

    @Test
    void theQueenBreaksWebsAtOnce() {
        // Her destroy speed on queen webs is at least 60, while the other block stays at a plain
        // 1.0.
        assertTrue(queen.m_36281_(HungryCraftBlocks.QUEEN_WEB.get().m_49966_()) >= 60.0F);
        assertEquals(1.0F, queen.m_36281_(Blocks.f_50069_.m_49966_()));
    }

    @Test
    void eatingASpiderEyeGivesPoisonWebs() {
        // Food is below full so that she is able to eat the spider eye.
        queen.m_36324_().m_38705_(10);
        queen.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42591_));
        queen.m_6672_(InteractionHand.MAIN_HAND);
        // 40 ticks let the eating finish, after which poison is the web element.
        game.tick(40);
        assertEquals(WebElement.POISON, WebEmpowerment.current(queen));
    }

    @Test
    void aWebShotWebsTheMobItHits() {
        Zombie zombie = EntityType.f_20501_.m_20615_(game.level());
        zombie.m_7678_(queen.m_20185_(), queen.m_20186_(), queen.m_20189_() + 4, 0.0F, 0.0F);
        game.level().m_7967_(zombie);
        queen.m_146922_(0.0F);
        // Yaw 0 and a small downward pitch aim her along +z at the zombie 4 blocks ahead.
        queen.m_146926_(10.0F);
        game.press("web_shot", 10);
        // Either result is accepted: the zombie is webbed, or the shots killed it.
        assertTrue(zombie.m_21023_(HungryCraftEffects.WEBBED.get()) || !zombie.m_6084_());
    }

    @Test
    void aWebbedMobIsCocoonedAndComesBackOutOfItsCocoon() {
        game.gameTest("cocoonreleasegametest.shearscutacocoonopenandthepreycomesbackasitself");
    }

    @Test
    void aFramedQueenWebBecomesASpiderBed() {
        // Takes the first registered block whose default state is in the frame tag, so the test
        // does not depend on one particular block.
        Block frame = null;
        for (Block block : BuiltInRegistries.f_256975_) {
            if (block.m_49966_().m_204336_(SpiderBedRitual.FRAME)) {
                frame = block;
                break;
            }
        }
        assertNotNull(frame, "no block can frame the spider bed");
        BlockPos center = queen.m_20183_().m_7918_(10, 5, 0);
        // Only cells with |dx| or |dz| equal to 2 are set, which gives the 16-block ring around a
        // 5 by 5 square.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    game.level().m_46597_(center.m_7918_(dx, 0, dz), frame.m_49966_());
                }
            }
        }
        // The inner 3 by 3 is filled with queen web, after which the center must have turned into
        // a spider bed.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                game.level().m_46597_(center.m_7918_(dx, 0, dz), HungryCraftBlocks.QUEEN_WEB.get().m_49966_());
            }
        }
        assertTrue(game.level().m_8055_(center).m_60713_(HungryCraftBlocks.SPIDER_BED.get()));
    }

    @Test
    void atNightTheSpiderBedOnlySetsTheRespawnPoint() {
        BlockPos bed = game.surface(2, 0);
        game.level().m_46597_(bed, HungryCraftBlocks.SPIDER_BED.get().m_49966_());
        // The world starts at midnight, so using the bed sets her respawn point there and does not
        // start hibernation.
        game.useOn(ItemStack.f_41583_, bed, Direction.UP);
        assertFalse(SpiderBedHibernation.isHibernating(queen));
        assertEquals(bed, queen.m_8961_());
    }

    @Test
    void theSpiderBedHibernatesByDayUntilTheQueenLeaves() {
        BlockPos bed = game.surface(2, 0);
        game.level().m_46597_(bed, HungryCraftBlocks.SPIDER_BED.get().m_49966_());
        // At day time 1000 it is morning, so the same use starts hibernation.
        game.level().setDayTime(1000);
        game.useOn(ItemStack.f_41583_, bed, Direction.UP);
        assertTrue(SpiderBedHibernation.isHibernating(queen));
        HungryCraftNetwork.sendToServer(new C2SSpiderBedLeaveHibernationPacket());
        // One tick lets the server handle the leave packet before the check.
        game.tick(1);
        assertTrue(!SpiderBedHibernation.isHibernating(queen));
    }

    @Test
    void anIncubatingCocoonKeepsItsCountdownThroughASave() {
        Zombie prey = EntityType.f_20501_.m_20615_(game.level());
        prey.m_7678_(queen.m_20185_() + 1.0, queen.m_20186_(), queen.m_20189_(), 0.0F, 0.0F);
        CocoonEntity cocoon = new CocoonEntity(game.level());
        cocoon.m_7678_(queen.m_20185_() + 2.0, queen.m_20186_(), queen.m_20189_(), 0.0F, 0.0F);
        // The cocoon holds a captured zombie and a spider egg owned by the queen, set to the full
        // hatch time.
        cocoon.setCocoonData(CocoonData.capture(prey, 5)
                .withSpiderEgg(queen.m_20148_(), CocoonEntity.HATCH_TICKS, false));
        game.level().m_7967_(cocoon);
        game.tick(50);
        int left = cocoon.getHatchTicks();
        // After 50 ticks the countdown has started going down.
        assertTrue(left < CocoonEntity.HATCH_TICKS, "left " + left);
        CocoonEntity loaded = new CocoonEntity(game.level());
        // The cocoon is saved into a fresh tag and loaded into a new entity, which must report the
        // same ticks left.
        loaded.m_20258_(cocoon.m_20240_(new CompoundTag()));
        assertEquals(left, loaded.getHatchTicks());
    }
}
