/*
 * Fires the abilities of every troop the scepter holder commands, all in one call. Knights run
 * their staircase program, brood spiders use their own abilities, and both kinds of dragon breathe
 * at the aimed position. One SpiderAbilityContext built from the player is shared by every troop.
 * Ability casts and bombardments are counted apart, so each gets its own feedback message.
 */
package fensator.brood;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import fensator.brood.ability.SpiderAbilityContext;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.NecromancyOrders;
import fensator.knight.HeadlessKnightEntity;
import fensator.registry.HungryCraftItems;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireOrders;

/**
 * Casts the held Scepter onto the commanded troops: knights, spiders and
 * dragons each use their own ability or breathe at the aimed position.
 */
public final class SpiderAbilityCast {
    private SpiderAbilityCast() {
    }

    /**
     * @return the number of entities that cast an ability or were sent to bombard
     */
    public static int cast(ServerPlayer queen) {
        // With no scepter in either hand nothing runs and no message is sent.
        if (!holdsScepter(queen)) {
            return 0;
        }

        List<SpiderMinionEntity> brood = SpiderCommand.commandedSpiders(queen);
        List<Entity> dragons = NecromancyOrders.commanded(queen);
        List<SoulfireDragonEntity> soulfires = SoulfireOrders.commanded(queen);
        // Knights are taken from the general command list, keeping only HeadlessKnightEntity
        // instances.
        List<HeadlessKnightEntity> knights = SpiderCommand.commanded(queen).stream()
                .filter(entity -> entity instanceof HeadlessKnightEntity)
                .map(entity -> (HeadlessKnightEntity) entity)
                .toList();

        // The nobody-answered notice fires only when all four groups are empty, so a single dragon
        // is enough to carry on.
        if (brood.isEmpty() && dragons.isEmpty() && soulfires.isEmpty() && knights.isEmpty()) {
            BroodSelection.tellNobodyAnswered(queen);
            return 0;
        }

        SpiderAbilityContext context = SpiderAbilityContext.of(queen);
        int cast = 0;
        int bombarding = 0;

        for (HeadlessKnightEntity knight : knights) {
            // Knights and spiders add to cast only when their call returns true.
            if (knight.tryStaircaseProgram(queen, context)) {
                cast++;
            }
        }

        for (SpiderMinionEntity spider : brood) {
            if (spider.tryActivateAbility(context)) {
                cast++;
            }
        }

        for (Entity dragon : dragons) {
            // A dragon bombards only if it can breathe and the context holds a target position;
            // the aimed point becomes the block position containing it.
            if (IceAndFireSupport.canBreathe(dragon) && context.hasPosition() && context.targetPosition() != null) {
                NecromancyOrders.bombard(dragon, BlockPos.m_274446_(context.targetPosition()));
                bombarding++;
            }
        }

        for (SoulfireDragonEntity dragon : soulfires) {
            if (context.hasPosition()
                    && context.targetPosition() != null
                    && SoulfireOrders.breathAt(dragon, BlockPos.m_274446_(context.targetPosition()))) {
                bombarding++;
            }
        }

        if (cast > 0) {
            // The sound and the count message come only when at least one ability fired, so a
            // bombard alone gets just its own notice.
            queen.m_9236_().m_6263_(null, queen.m_20185_(), queen.m_20186_(), queen.m_20189_(), SoundEvents.f_12432_, SoundSource.PLAYERS, 1F, 0.6F);
            tell(queen, Component.m_237110_("message.spiderqueen_hungrycraft.brood_ability_cast", cast));
        }

        if (bombarding > 0) {
            tell(queen, Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.command_bombard"));
        }
        // For example, two spider abilities plus one dragon bombard return 3.
        return cast + bombarding;
    }

    private static boolean holdsScepter(ServerPlayer queen) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = queen.m_21120_(hand);
            if (held.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) {
                return true;
            }
        }
        return false;
    }

    private static void tell(ServerPlayer queen, Component message) {
        // Action-bar messages are sent only while the player has a network connection.
        if (queen.f_8906_ != null) {
            queen.m_5661_(message, true);
        }
    }
}
