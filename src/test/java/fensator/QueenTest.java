/*
 * Tests the queen's key-bound skills and her body. Each skill key does nothing until its skill is
 * unlocked, and the empowered key arms one hit that deals double damage. Sniff and kneel act on
 * zombies around her, and Fate's Edge lets small hits through but turns one lethal hit aside
 * before it breaks. The zombie helper spawns a zombie at an offset along x from the queen, which
 * sets how near it is to her skills.
 */
package fensator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import fensator.ability.FatesEdge;
import fensator.ability.QueenPhysiology;
import fensator.attack.EmpoweredAttackHandler;
import fensator.progression.QueenSkills;

/** The queen's own skills on their keys: empowered attack, sniff, kneel; and Fate's Edge. */
class QueenTest {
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

    /**
     * Spawns a zombie dx blocks along x from the queen, at her height.
     */
    private Zombie zombie(double dx) {
        Zombie zombie = EntityType.f_20501_.m_20615_(game.level());
        zombie.m_7678_(queen.m_20185_() + dx, queen.m_20186_(), queen.m_20189_(), 0.0F, 0.0F);
        game.level().m_7967_(zombie);
        return zombie;
    }

    @Test
    void theEmpoweredKeyArmsTheNextHitWhichDoesDoubleDamage() {
        Zombie zombie = zombie(1.5);
        game.unlock(QueenSkills.QUEEN_STANCE);
        game.press("empowered_attack", 1);
        assertTrue(EmpoweredAttackHandler.isArmed(queen));
        float before = zombie.m_21223_();
        queen.m_5706_(zombie);
        // The armed hit's damage is read from the drop in health.
        float armed = before - zombie.m_21223_();
        // Clears the zombie's hurt cooldown so the second, plain hit lands instead of being
        // swallowed.
        zombie.f_19802_ = 0;
        before = zombie.m_21223_();
        queen.m_5706_(zombie);
        float plain = before - zombie.m_21223_();
        assertFalse(EmpoweredAttackHandler.isArmed(queen));
        // The armed hit must be twice the plain one, within 0.1 health.
        assertEquals(2 * plain, armed, 0.1);
    }

    @Test
    void skillKeysDoNothingBeforeTheSkillIsBought() {
        Zombie zombie = zombie(3);
        game.press("sniff", 1);
        game.press("kneel", 1);
        game.press("empowered_attack", 1);
        // Nothing changed on a zombie 3 blocks away, well inside sniff's reach and the same
        // distance kneel reaches, which shows that the locked keys did nothing.
        assertFalse(zombie.m_21023_(MobEffects.f_19619_));
        assertFalse(zombie.m_21525_());
        assertFalse(EmpoweredAttackHandler.isArmed(queen));
    }

    @Test
    void theSniffKeyOutlinesTheCreaturesAroundForHunger() {
        Zombie zombie = zombie(20);
        game.unlock(QueenSkills.QUEEN_SNIFF);
        int food = queen.m_36324_().m_38702_();
        game.press("sniff", 1);
        assertTrue(zombie.m_21023_(MobEffects.f_19619_));
        // Sniff reaches a zombie 20 blocks away and costs some hunger.
        assertTrue(queen.m_36324_().m_38702_() < food);
    }

    @Test
    void theKneelKeyFreezesTheMobsAroundForFiveSeconds() {
        Zombie near = zombie(3);
        Zombie far = zombie(20);
        game.unlock(QueenSkills.KNEEL);
        game.press("kneel", 1);
        assertTrue(near.m_21525_());
        // Kneel reaches 3 blocks but not 20.
        assertFalse(far.m_21525_());
        // 110 ticks is five seconds at 20 ticks a second plus a margin, after which the freeze has
        // ended.
        game.tick(110);
        assertFalse(near.m_21525_());
    }

    @Test
    void theEmpoweredKeyCostsOnceAndAStarvingQueenCannotArm() {
        game.unlock(QueenSkills.QUEEN_STANCE);
        // At food level 2 the key refuses to arm; at 10 it arms, and a further press while armed
        // leaves food unchanged.
        queen.m_36324_().m_38705_(2);
        game.press("empowered_attack", 1);
        assertFalse(EmpoweredAttackHandler.isArmed(queen));
        queen.m_36324_().m_38705_(10);
        game.press("empowered_attack", 1);
        int food = queen.m_36324_().m_38702_();
        game.press("empowered_attack", 1);
        assertTrue(EmpoweredAttackHandler.isArmed(queen));
        assertEquals(food, queen.m_36324_().m_38702_());
    }

    @Test
    void fatesEdgeLetsAHitThatIsNotLethalThrough() {
        game.unlock(QueenSkills.FATES_EDGE);
        // Cooldowns are cleared first so that state left by an earlier test cannot keep the edge
        // from triggering.
        FatesEdge.clearCooldowns();
        queen.m_6469_(game.level().m_269111_().m_269264_(), 5.0F);
        // From 20 health a 5 damage hit leaves 15, so a non-lethal hit passes untouched and the
        // edge stays whole.
        assertEquals(15.0F, queen.m_21223_());
        assertFalse(FatesEdge.isBroken(queen));
    }

    @Test
    void theQueensBodyKeepsItsArmourAndFearsTheLight() {
        game.gameTest("queeninherentarmorgametest.theinherentarmorisalwaysinplace");
        game.gameTest("queenlightsensitivitygametest.lightsensitivity_walksitsladderandendsoneverywayout");
    }

    @Test
    void fatesEdgeTurnsALethalHitAsideOnceThenBreaks() {
        game.unlock(QueenSkills.FATES_EDGE);
        FatesEdge.clearCooldowns();
        queen.m_6469_(game.level().m_269111_().m_269264_(), 1000.0F);
        // A 1000 damage hit leaves the queen alive but breaks the edge.
        assertTrue(queen.m_6084_());
        assertTrue(FatesEdge.isBroken(queen));
        game.tick(70);
        queen.m_6469_(game.level().m_269111_().m_269264_(), 1000.0F);
        // 70 ticks later the edge is still broken, so a second lethal hit kills her.
        assertFalse(queen.m_6084_());
        // Cleared again so that the broken edge does not carry into later tests.
        FatesEdge.clearCooldowns();
    }

    @Test
    void aNightVisionPotionOutlastsTheDarkAndTheLight() {
        queen.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 9600, 0, false, true, true));
        // Updates at light level 0 and then at 15 must not remove or replace the potion's night
        // vision.
        QueenPhysiology.updateLightVision(queen, 0);
        QueenPhysiology.updateLightVision(queen, 15);
        MobEffectInstance potion = queen.m_21124_(MobEffects.f_19611_);
        assertTrue(potion != null && potion.m_19572_());
    }
}
