/*
 * Keeps each player's chosen model ID in their QueenData capability and pushes it to clients.
 * select validates and stores a choice, then sync sends it to the player and to everyone tracking
 * them. startTracking covers viewers who arrive later: when one server player begins tracking
 * another, the observed player's current choice goes to that viewer alone. Reads fall back to
 * DEFAULT when a player has no capability.
 */
package fensator.appearance;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CPlayerAppearancePacket;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class PlayerAppearance {
    public static final int DEFAULT = 1, SPIDER_QUEEN = 2;
    /** Alternative player models. ID 1 is the default player, ID 2 the Spider Queen, ID 3 the newcomer. */
    public static final int CLASSIC = SPIDER_QUEEN, NEWBIE = 3;
    /**
     * Membership in this list is the only validity check, and its order (1, 2, 3) is also the
     * order in which callers iterating the choices visit them.
     */
    public static final List<Integer> CHOICES = List.of(DEFAULT, SPIDER_QUEEN, NEWBIE);

    public static boolean valid(int id) {
        return CHOICES.contains(id);
    }

    private PlayerAppearance() {}

    /**
     * Maps any ID outside CHOICES, such as 0 or 99, to DEFAULT (1) and leaves valid IDs as they
     * are.
     */
    public static int normalize(int id) {
        return valid(id) ? id : DEFAULT;
    }

    public static int selected(Player player) {
        return QueenDataCapability.get(player).map(QueenData::getPlayerAppearance).orElse(DEFAULT);
    }

    /**
     * Returns false with no side effects for an unknown ID or a missing capability; syncing
     * happens only after the value is stored, so clients receive the new choice.
     */
    public static boolean select(ServerPlayer player, int id) {
        if (!valid(id)) return false;
        Optional<QueenData> data = QueenDataCapability.get(player);
        if (data.isEmpty()) return false;
        data.get().setPlayerAppearance(id);
        sync(player);
        return true;
    }

    public static void sync(ServerPlayer player) {
        HungryCraftNetwork.sendToTrackingAndSelf(
                new S2CPlayerAppearancePacket(player.m_20148_(), selected(player)), player);
    }

    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking event) {
        // Both sides must be server players; tracking of any other entity sends nothing.
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer observed) {
            HungryCraftNetwork.sendToPlayer(
                    new S2CPlayerAppearancePacket(
                            observed.m_20148_(), selected(observed)), viewer);
        }
    }
}
