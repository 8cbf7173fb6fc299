/*
 * Carries out one sceptre action on the server, but only when the named hand holds the sceptre and
 * the player is in a server level. use dispatches the action. HOLD does nothing. A sneaking press
 * opens a brother's gear menu when one is targeted, otherwise asks dragons to bombard the block in
 * view. A plain press fires a spider mine near the cursor, selects or attacks a targeted entity,
 * or moves the brood to a clicked block. Each branch ends with an action-bar message, a reply
 * packet, or both; tell and answer both skip players without a connection.
 */
package fensator.brood;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import fensator.compat.iceandfire.NecromancyOrders;
import fensator.contract.ContractWarHorse;
import fensator.network.C2SQueenScepterUsePacket;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CQueenScepterPacket;
import fensator.registry.HungryCraftItems;
import fensator.soulfire.SoulfireOrders;

/** Turns one sceptre input into the order each bonded group understands. */
public final class QueenScepterCommands {
    /**
     * Ids for move and bombard replies. A move shares one id between its spider and soulfire
     * orders. The field is static, so ids keep rising across all queens.
     */
    private static final AtomicInteger NEXT_MOVE_ID = new AtomicInteger(1);

    private QueenScepterCommands() {
    }

    public static void use(ServerPlayer queen, InteractionHand hand, boolean sneaking,
            C2SQueenScepterUsePacket.Action action, @Nullable Vec3 pressPoint) {
        ItemStack stack = queen.m_21120_(hand);
        if (!stack.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get()) || !(queen.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (action == C2SQueenScepterUsePacket.Action.HOLD) {
            hold(queen, level);
        } else if (sneaking) {
            QueenCommandRay.Hit gearHit = QueenCommandRay.cast(queen);
            // The gear menu needs an InfestedSteveEntity under the gaze that also passes
            // canOpenGear. Otherwise the sneak press falls through to bombard, and to an empty
            // reply when no dragon bombards.
            if (gearHit.hasEntity() && gearHit.entity() instanceof InfestedSteveEntity brother
                    && brother.canOpenGear(queen)) {
                brother.openGearMenu(queen);
            } else if (!bombard(queen, level)) {
                answer(queen, S2CQueenScepterPacket.none());
            }
        } else {
            QueenCommandRay.Hit hit = QueenCommandRay.cast(queen);
            // A press on the queen's own spider or bonded dragon must select it, so firing a mine
            // is skipped for those.
            boolean pickingOneSpider = hit.hasEntity() && (SpiderCommand.isOwnSpider(queen, hit.entity())
                    || NecromancyOrders.isContractDragonOf(queen, hit.entity())
                    || SoulfireOrders.isSoulfireDragonOf(queen, hit.entity()));
            if (!pickingOneSpider && fireMineIfAimedAtOne(queen, level, hit, pressPoint)) {
                // A mine under the cursor took the shot. A creature the queen owns under the gaze
                // is picked instead of firing over it.
            } else if (hit.hasEntity() && hit.entity() != null) {
                useOnEntity(queen, level, hit.entity());
            } else if (hit.hasBlock() && hit.blockPos() != null) {
                move(queen, level, hit.blockPos(), hit.face());
            } else {
                answer(queen, S2CQueenScepterPacket.none());
            }
        }
    }

    /**
     * True when the client-sent press point lies within 65 blocks of the queen's eyes.
     */
    private static boolean isPlausiblePressPoint(ServerPlayer queen, @Nullable Vec3 pressPoint) {
        if (pressPoint == null) {
            return false;
        }
        // 65 is one block past the ray RANGE of 64, so a press point at the far end of a missed
        // ray still passes.
        double reach = 65.0;
        return queen.m_146892_().m_82557_(pressPoint) <= reach * reach;
    }

    private static boolean fireMineIfAimedAtOne(ServerPlayer queen, ServerLevel level,
            QueenCommandRay.Hit hit, @Nullable Vec3 pressPoint) {
        // The press point, when plausible, helps pick the mine; otherwise the release point stands in.
        Vec3 release = QueenCommandRay.cursorPoint(queen, hit);
        Vec3 press = isPlausiblePressPoint(queen, pressPoint) ? pressPoint : release;
        // A null result means no mine qualified, and the press continues as an ordinary order.
        BlockPos mine = SpiderMineTargeting.nearestMine(level, release, press);
        if (mine == null) {
            return false;
        }
        // Firing uses up the press: the caller issues no other order, and the reply is empty.
        SpiderMineTargeting.fire(level, mine, queen);
        answer(queen, S2CQueenScepterPacket.none());
        return true;
    }

    private static void hold(ServerPlayer queen, ServerLevel level) {
        // Holding the sceptre issues no order on the server.
    }

    private static void useOnEntity(ServerPlayer queen, ServerLevel level, LivingEntity target) {
        // The checks run in order. An own minion, the owned rider of a war horse, or a bonded
        // dragon is selected alone with a modeChanged reply. Only other targets become attack
        // orders.
        if (target instanceof CommandableMinion unit && unit.isOwnedBy(queen)) {
            BroodSelection.selectSingle(queen, unit);
            answer(queen, S2CQueenScepterPacket.modeChanged());
            return;
        }
        // Clicking a war horse selects its first passenger when that rider is the queen's own
        // minion.
        if (target instanceof ContractWarHorse horse && horse.m_146895_() instanceof CommandableMinion rider
                && rider.isOwnedBy(queen)) {
            BroodSelection.selectSingle(queen, rider);
            answer(queen, S2CQueenScepterPacket.modeChanged());
            return;
        }
        if (NecromancyOrders.isContractDragonOf(queen, target) || SoulfireOrders.isSoulfireDragonOf(queen, target)) {
            BroodSelection.selectSingleDragon(queen, target);
            answer(queen, S2CQueenScepterPacket.modeChanged());
            return;
        }

        if (!mayBeOrderedAt(queen, target)) {
            answer(queen, S2CQueenScepterPacket.none());
            return;
        }
        // Spiders and soulfire dragons add into ordered, while necromancy dragons are counted
        // apart because each group has its own message. The sound plays even when nobody obeyed.
        int ordered = SpiderCommand.attack(queen, target);
        int dragons = NecromancyOrders.attack(queen, target);
        ordered += SoulfireOrders.attack(queen, target);
        level.m_6263_(null, queen.m_20185_(), queen.m_20186_(), queen.m_20189_(), SoundEvents.f_12432_, SoundSource.PLAYERS, 0.8F, 0.7F);
        if (ordered + dragons <= 0) {
            tell(queen, Component.m_237115_("message.spiderqueen_hungrycraft.command_attack_none"));
            answer(queen, S2CQueenScepterPacket.none());
            return;
        }
        if (ordered > 0) {
            tell(queen, Component.m_237110_("message.spiderqueen_hungrycraft.command_attack",
                    target.m_5446_(), ordered));
        }
        if (dragons > 0) {
            tell(queen, Component.m_237110_("message.spiderqueen_hungrycraft.necromancy.command_attack",
                    target.m_5446_(), dragons));
        }
        // The reply carries the target's entity id.
        answer(queen, S2CQueenScepterPacket.attackAccepted(target.m_19879_()));
    }

    private static void move(ServerPlayer queen, ServerLevel level, BlockPos clicked, @Nullable Direction face) {
        // Minions are sent to a standable spot near the click, not to the clicked block itself.
        BlockPos navigationTarget = navigationTargetNear(level, clicked, face);
        // Dragons take the block on the clicked face; spiders and soulfire dragons share one command id.
        BlockPos dragonTarget = clicked.m_121945_(face == null ? Direction.UP : face);
        // A new id is taken for every move, even when nobody obeys.
        int commandId = NEXT_MOVE_ID.getAndIncrement();
        int sent = SpiderCommand.moveTo(queen, navigationTarget, commandId);
        int dragons = NecromancyOrders.moveTo(queen, dragonTarget);
        sent += SoulfireOrders.moveTo(queen, dragonTarget, commandId);
        int total = sent + dragons;
        level.m_6263_(null, queen.m_20185_(), queen.m_20186_(), queen.m_20189_(), SoundEvents.f_12435_, SoundSource.PLAYERS, 0.7F, 1.2F);
        if (total <= 0) {
            tell(queen, Component.m_237115_("message.spiderqueen_hungrycraft.command_none"));
            answer(queen, S2CQueenScepterPacket.none());
            return;
        }
        if (sent > 0) {
            tell(queen, Component.m_237110_("message.spiderqueen_hungrycraft.command_move", sent));
        }
        if (dragons > 0) {
            tell(queen, Component.m_237110_("message.spiderqueen_hungrycraft.necromancy.command_move", dragons));
        }
        // The reply carries the dragon target, not the navigation target.
        answer(queen, S2CQueenScepterPacket.moveAccepted(commandId, dragonTarget));
    }

    /**
     * Returns false when the gaze finds no block or no dragon took the order, so use sends an
     * empty reply. On success the reply reuses the move packet with a fresh id.
     */
    private static boolean bombard(ServerPlayer queen, ServerLevel level) {
        QueenCommandRay.Hit hit = QueenCommandRay.cast(queen);
        if (!hit.hasBlock() || hit.blockPos() == null) {
            return false;
        }
        // The block in front of the hit face, or the block above when the face is null.
        BlockPos target = hit.blockPos().m_121945_(hit.face() == null ? Direction.UP : hit.face());
        int dragons = NecromancyOrders.bombard(queen, target) + SoulfireOrders.breathAll(queen, target);
        if (dragons <= 0) {
            return false;
        }
        tell(queen, Component.m_237110_("message.spiderqueen_hungrycraft.necromancy.command_bombard", dragons));
        answer(queen, S2CQueenScepterPacket.moveAccepted(NEXT_MOVE_ID.getAndIncrement(), target));
        return true;
    }

    public static void rally(ServerPlayer queen, ServerLevel level) {
        // All three groups are recalled and their counts summed before the selection is resent.
        int called = SpiderCommand.rally(queen) + NecromancyOrders.rally(queen) + SoulfireOrders.rally(queen);
        BroodSelection.sendSelection(queen);
        level.m_6263_(null, queen.m_20185_(), queen.m_20186_(), queen.m_20189_(), SoundEvents.f_12432_, SoundSource.PLAYERS, 1.0F, 1.6F);
        if (called > 0) {
            tell(queen, Component.m_237110_("message.spiderqueen_hungrycraft.command_rally", called));
        } else {
            tell(queen, Component.m_237115_("message.spiderqueen_hungrycraft.command_none"));
        }
        // Unlike move and attack, rally sends its accepted reply even when nobody answered.
        answer(queen, S2CQueenScepterPacket.rallyAccepted());
    }

    private static boolean mayBeOrderedAt(ServerPlayer queen, LivingEntity target) {
        if (target == queen) {
            return false;
        }
        // Creative and spectator players are excluded; other players and mobs may be targeted.
        return !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    private static void tell(ServerPlayer queen, Component message) {
        if (queen.f_8906_ != null) {
            // The true flag shows the message on the action bar rather than in chat.
            queen.m_5661_(message, true);
        }
    }

    private static void answer(ServerPlayer queen, S2CQueenScepterPacket packet) {
        // Only players with a live connection can receive the packet.
        if (queen.f_8906_ != null) {
            HungryCraftNetwork.sendToPlayer(packet, queen);
        }
    }

    /**
     * Converts a clicked block into a destination a minion can occupy: the first standable spot
     * among the face-adjacent block, the block above, each horizontal neighbour and the block above
     * it, then two blocks above. Falls back to the face-adjacent block, or the clicked block itself.
     */
    public static BlockPos navigationTargetNear(ServerLevel level, BlockPos clicked, @Nullable Direction face) {
        List<BlockPos> candidates = new ArrayList<>();
        if (face != null) {
            candidates.add(clicked.m_121945_(face));
        }
        candidates.add(clicked.m_7494_());
        // Horizontal neighbours follow the plane's fixed order, so when several are standable the
        // first in that order wins.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            candidates.add(clicked.m_121945_(direction));
            candidates.add(clicked.m_121945_(direction).m_7494_());
        }
        candidates.add(clicked.m_6630_(2));

        for (BlockPos candidate : candidates) {
            if (isStandable(level, candidate)) {
                return candidate;
            }
        }
        // With no standable spot, the face-adjacent block keeps the order on the clicked side.
        return face == null ? clicked : clicked.m_121945_(face);
    }

    private static boolean isStandable(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Standable means empty collision at the spot and at the block above it, with a block
        // below that has collision: two free blocks over a floor.
        return state.m_60812_(level, pos).m_83281_()
                && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }
}
