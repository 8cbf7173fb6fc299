/*
 * Sets up one Forge SimpleChannel for the mod, registers its message types with an encoder, a
 * decoder and a main-thread handler for each, and offers helpers that send through a
 * PacketDistributor target. Message ids come from the order of registration: a counter starts at 0
 * and each message takes the next value, so client and server must run the same register()
 * sequence. Client-to-server handlers are wrapped in actionGuard, which drops a message when its
 * sender is held by spider bed hibernation. Server-to-client messages and the request to leave
 * hibernation are registered without that wrapper.
 */
package fensator.network;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import fensator.bed.SpiderBedHibernation;

/**
 * Holds only static state and helpers, and the private constructor below stops it from being
 * created; the shared channel is the single CHANNEL field.
 */
public final class HungryCraftNetwork {

    /**
     * Both accept predicates compare against this exact string, so a peer that reports any other
     * version string is refused when connecting. Only this string is compared; the message list
     * itself is not checked, so two builds with different registration orders but the same string
     * would still connect.
     */
    private static final String PROTOCOL_VERSION = "24";
    /**
     * The channel is identified by the spiderqueen_hungrycraft namespace and the path main. Both
     * sides use String.equals on the peer's version, so any other value fails the check, including
     * a null or a marker for a missing channel. Such a peer cannot join.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "main"))
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .serverAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .simpleChannel();

    private HungryCraftNetwork() {}

    /**
     * Runs a packet handler unless the sending player is held by spider bed hibernation
     * ({@link SpiderBedHibernation#blocksActions}). Blocked packets are marked handled and dropped.
     * Packets without a server-side sender pass through untouched.
     */
    private static <T> BiConsumer<T, Supplier<NetworkEvent.Context>> actionGuard(
            BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        // The returned lambda has the same shape as the handler, so register() can pass it to
        // consumerMainThread wherever the plain handler would go.
        return (message, contextSupplier) -> {
            NetworkEvent.Context context = contextSupplier.get();
            // getSender() gives the server player that sent the message; on the receiving client
            // there is no such player, and the guard lets the message through.
            ServerPlayer sender = context.getSender();
            // The null test comes first, so blocksActions is never called without a player.
            // Because the guard runs inside consumerMainThread, this check runs on the main thread
            // alongside the handler's own game logic.
            if (sender != null && SpiderBedHibernation.blocksActions(sender)) {
                // The message is marked handled even though the wrapped handler is skipped, so it
                // ends here with no effect from its handler.
                context.setPacketHandled(true);
                return;
            }
            // The original supplier is forwarded rather than the context already fetched, so the
            // handler calls get() itself and receives the same context this guard inspected.
            handler.accept(message, contextSupplier);
        };
    }

    /**
     * Each call below uses id++ once, so the position of a registration sets its id. Inserting,
     * removing or reordering an entry shifts the id of every later message. The same shift happens
     * on the other side only if it runs the same code.
     */
    public static void register() {
        // The post-increment hands out the current value and then raises it. WebShot gets 0 and
        // SoulfireBall gets 1, and after the last registration the counter is 61, a value never
        // used.
        int id = 0;
        // The decoder is the packet's FriendlyByteBuf constructor and the encoder its encode
        // method. What encode writes and what the constructor reads must agree field by field.
        // consumerMainThread runs the guarded handler on the main thread rather than the network
        // thread.
        CHANNEL.messageBuilder(C2SWebShotPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SWebShotPacket::encode)
                .decoder(C2SWebShotPacket::new)
                .consumerMainThread(actionGuard(C2SWebShotPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SSoulfireBallPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSoulfireBallPacket::encode)
                .decoder(C2SSoulfireBallPacket::new)
                .consumerMainThread(actionGuard(C2SSoulfireBallPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SSoulfireBladePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSoulfireBladePacket::encode)
                .decoder(C2SSoulfireBladePacket::new)
                .consumerMainThread(actionGuard(C2SSoulfireBladePacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SSoulfireSteedPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSoulfireSteedPacket::encode)
                .decoder(C2SSoulfireSteedPacket::new)
                .consumerMainThread(actionGuard(C2SSoulfireSteedPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SSoulfireLongswordPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSoulfireLongswordPacket::encode)
                .decoder(C2SSoulfireLongswordPacket::new)
                .consumerMainThread(actionGuard(C2SSoulfireLongswordPacket::handle))
                .add();
        // This is the first client-bound message and takes id 5. It has no actionGuard: on the
        // client, getSender() yields no player, so the guard would always pass through.
        CHANNEL.messageBuilder(S2CSlashAnimPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CSlashAnimPacket::encode)
                .decoder(S2CSlashAnimPacket::new)
                .consumerMainThread(S2CSlashAnimPacket::handle)
                .add();
        // Registrations now alternate between client-bound and server-bound messages. Direction
        // and guard are set per entry, not by position, so a new entry needs both chosen
        // explicitly.
        CHANNEL.messageBuilder(C2SEmpoweredAttackPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SEmpoweredAttackPacket::encode)
                .decoder(C2SEmpoweredAttackPacket::new)
                .consumerMainThread(actionGuard(C2SEmpoweredAttackPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SWallCrawlTogglePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SWallCrawlTogglePacket::encode)
                .decoder(C2SWallCrawlTogglePacket::new)
                .consumerMainThread(actionGuard(C2SWallCrawlTogglePacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CWallClimbStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CWallClimbStatePacket::encode)
                .decoder(S2CWallClimbStatePacket::new)
                .consumerMainThread(S2CWallClimbStatePacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SQueenBeastTransformPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SQueenBeastTransformPacket::encode)
                .decoder(C2SQueenBeastTransformPacket::new)
                .consumerMainThread(actionGuard(C2SQueenBeastTransformPacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CQueenBeastStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CQueenBeastStatePacket::encode)
                .decoder(S2CQueenBeastStatePacket::new)
                .consumerMainThread(S2CQueenBeastStatePacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SBeastBitePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SBeastBitePacket::encode)
                .decoder(C2SBeastBitePacket::new)
                .consumerMainThread(actionGuard(C2SBeastBitePacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CBeastBiteFeedbackPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CBeastBiteFeedbackPacket::encode)
                .decoder(S2CBeastBiteFeedbackPacket::new)
                .consumerMainThread(S2CBeastBiteFeedbackPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CBeastHurtFeedbackPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CBeastHurtFeedbackPacket::encode)
                .decoder(S2CBeastHurtFeedbackPacket::new)
                .consumerMainThread(S2CBeastHurtFeedbackPacket::handle)
                .add();
        // This client-bound message takes id 14. The direction argument fixes which side decodes
        // it, and the handle method runs there.
        CHANNEL.messageBuilder(S2CBeastTuningPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CBeastTuningPacket::encode)
                .decoder(S2CBeastTuningPacket::new)
                .consumerMainThread(S2CBeastTuningPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SBeastJumpPressPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SBeastJumpPressPacket::encode)
                .decoder(C2SBeastJumpPressPacket::new)
                .consumerMainThread(actionGuard(C2SBeastJumpPressPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SBeastJumpReleasePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SBeastJumpReleasePacket::encode)
                .decoder(C2SBeastJumpReleasePacket::new)
                .consumerMainThread(actionGuard(C2SBeastJumpReleasePacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SBeastChargePressPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SBeastChargePressPacket::encode)
                .decoder(C2SBeastChargePressPacket::new)
                .consumerMainThread(actionGuard(C2SBeastChargePressPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SBeastChargeReleasePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SBeastChargeReleasePacket::encode)
                .decoder(C2SBeastChargeReleasePacket::new)
                .consumerMainThread(actionGuard(C2SBeastChargeReleasePacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CBeastStompFeedbackPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CBeastStompFeedbackPacket::encode)
                .decoder(S2CBeastStompFeedbackPacket::new)
                .consumerMainThread(S2CBeastStompFeedbackPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CBeastChargeStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CBeastChargeStatePacket::encode)
                .decoder(S2CBeastChargeStatePacket::new)
                .consumerMainThread(S2CBeastChargeStatePacket::handle)
                .add();
        // Like every other server-bound registration except LeaveHibernation, this handler sits
        // behind actionGuard, so it is skipped while blocksActions is true for the sender.
        CHANNEL.messageBuilder(C2SStomachWallAttackPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SStomachWallAttackPacket::encode)
                .decoder(C2SStomachWallAttackPacket::new)
                .consumerMainThread(actionGuard(C2SStomachWallAttackPacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CStomachStatusPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CStomachStatusPacket::encode)
                .decoder(S2CStomachStatusPacket::new)
                .consumerMainThread(S2CStomachStatusPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CStomachSoundPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CStomachSoundPacket::encode)
                .decoder(S2CStomachSoundPacket::new)
                .consumerMainThread(S2CStomachSoundPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CDevourFeedbackPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CDevourFeedbackPacket::encode)
                .decoder(S2CDevourFeedbackPacket::new)
                .consumerMainThread(S2CDevourFeedbackPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SDevourInputPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SDevourInputPacket::encode)
                .decoder(C2SDevourInputPacket::new)
                .consumerMainThread(actionGuard(C2SDevourInputPacket::handle))
                .add();
        // This client-bound message, id 26, carries hibernation state to the client and is
        // registered without the guard, like the other client-bound messages.
        CHANNEL.messageBuilder(S2CSpiderBedHibernationPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CSpiderBedHibernationPacket::encode)
                .decoder(S2CSpiderBedHibernationPacket::new)
                .consumerMainThread(S2CSpiderBedHibernationPacket::handle)
                .add();
        // Id 27 is the one server-bound message left unguarded. If it were wrapped, actionGuard
        // would drop this request exactly while blocksActions held the sender, and the handler for
        // leaving hibernation would not run in that case.
        CHANNEL.messageBuilder(C2SSpiderBedLeaveHibernationPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSpiderBedLeaveHibernationPacket::encode)
                .decoder(C2SSpiderBedLeaveHibernationPacket::new)
                .consumerMainThread(C2SSpiderBedLeaveHibernationPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CTerritoryRangePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CTerritoryRangePacket::encode)
                .decoder(S2CTerritoryRangePacket::new)
                .consumerMainThread(S2CTerritoryRangePacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CQueenSilkPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CQueenSilkPacket::encode)
                .decoder(S2CQueenSilkPacket::new)
                .consumerMainThread(S2CQueenSilkPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SQueenScepterUsePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SQueenScepterUsePacket::encode)
                .decoder(C2SQueenScepterUsePacket::new)
                .consumerMainThread(actionGuard(C2SQueenScepterUsePacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CQueenScepterPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CQueenScepterPacket::encode)
                .decoder(S2CQueenScepterPacket::new)
                .consumerMainThread(S2CQueenScepterPacket::handle)
                .add();
        // Ids 32 to 34 are consecutive server-bound messages, so all three are guarded.
        // C2SBroodSelectionPacket and S2CBroodSelectionPacket are separate types with separate
        // ids, 33 and 35, one for each direction.
        CHANNEL.messageBuilder(C2SBroodAbilityCastPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SBroodAbilityCastPacket::encode)
                .decoder(C2SBroodAbilityCastPacket::new)
                .consumerMainThread(actionGuard(C2SBroodAbilityCastPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SBroodSelectionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SBroodSelectionPacket::encode)
                .decoder(C2SBroodSelectionPacket::new)
                .consumerMainThread(actionGuard(C2SBroodSelectionPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SSelectionBoxPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSelectionBoxPacket::encode)
                .decoder(C2SSelectionBoxPacket::new)
                .consumerMainThread(actionGuard(C2SSelectionBoxPacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CBroodSelectionPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CBroodSelectionPacket::encode)
                .decoder(S2CBroodSelectionPacket::new)
                .consumerMainThread(S2CBroodSelectionPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SQueenSniffPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SQueenSniffPacket::encode)
                .decoder(C2SQueenSniffPacket::new)
                .consumerMainThread(actionGuard(C2SQueenSniffPacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CSoulsPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CSoulsPacket::encode)
                .decoder(S2CSoulsPacket::new)
                .consumerMainThread(S2CSoulsPacket::handle)
                .add();
        // Ids 38 to 40 cover progression input and contribution. Each is guarded, so these inputs
        // are dropped with no effect while the sender is blocked.
        CHANNEL.messageBuilder(C2SProgressionUpgradePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SProgressionUpgradePacket::encode)
                .decoder(C2SProgressionUpgradePacket::new)
                .consumerMainThread(actionGuard(C2SProgressionUpgradePacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SProgressionPurchasePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SProgressionPurchasePacket::encode)
                .decoder(C2SProgressionPurchasePacket::new)
                .consumerMainThread(actionGuard(C2SProgressionPurchasePacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SContributionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SContributionPacket::encode)
                .decoder(C2SContributionPacket::new)
                .consumerMainThread(actionGuard(C2SContributionPacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CProgressionSnapshotPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CProgressionSnapshotPacket::encode)
                .decoder(S2CProgressionSnapshotPacket::new)
                .consumerMainThread(S2CProgressionSnapshotPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2COpenContributionPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2COpenContributionPacket::encode)
                .decoder(S2COpenContributionPacket::new)
                .consumerMainThread(S2COpenContributionPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CProgressionFeedbackPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CProgressionFeedbackPacket::encode)
                .decoder(S2CProgressionFeedbackPacket::new)
                .consumerMainThread(S2CProgressionFeedbackPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SProgressionSkillPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SProgressionSkillPacket::encode)
                .decoder(C2SProgressionSkillPacket::new)
                .consumerMainThread(actionGuard(C2SProgressionSkillPacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CSkillStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CSkillStatePacket::encode)
                .decoder(S2CSkillStatePacket::new)
                .consumerMainThread(S2CSkillStatePacket::handle)
                .add();
        // This request is guarded like the other inputs, so a blocked sender's request is dropped
        // and its handler does not run.
        CHANNEL.messageBuilder(C2SProgressionRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SProgressionRequestPacket::encode)
                .decoder(C2SProgressionRequestPacket::new)
                .consumerMainThread(actionGuard(C2SProgressionRequestPacket::handle))
                .add();
        // Ids 47 to 50 are four consecutive server-bound messages, each wrapped in actionGuard.
        // The client-bound state message for this group follows at 51.
        CHANNEL.messageBuilder(C2SNecromancyCastPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SNecromancyCastPacket::encode)
                .decoder(C2SNecromancyCastPacket::new)
                .consumerMainThread(actionGuard(C2SNecromancyCastPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SNecromancyContractPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SNecromancyContractPacket::encode)
                .decoder(C2SNecromancyContractPacket::new)
                .consumerMainThread(actionGuard(C2SNecromancyContractPacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SNecromancyStrikePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SNecromancyStrikePacket::encode)
                .decoder(C2SNecromancyStrikePacket::new)
                .consumerMainThread(actionGuard(C2SNecromancyStrikePacket::handle))
                .add();
        CHANNEL.messageBuilder(C2SNecromancyRiderPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SNecromancyRiderPacket::encode)
                .decoder(C2SNecromancyRiderPacket::new)
                .consumerMainThread(actionGuard(C2SNecromancyRiderPacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CNecromancyStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CNecromancyStatePacket::encode)
                .decoder(S2CNecromancyStatePacket::new)
                .consumerMainThread(S2CNecromancyStatePacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CSoulfireBreathVisualPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CSoulfireBreathVisualPacket::encode)
                .decoder(S2CSoulfireBreathVisualPacket::new)
                .consumerMainThread(S2CSoulfireBreathVisualPacket::handle)
                .add();
        // Ids 53 to 55 alternate direction: the riding control input is guarded, the aim session
        // message goes to the client unguarded, and the aim input coming back is guarded again.
        CHANNEL.messageBuilder(C2SSoulfireRidingControlPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSoulfireRidingControlPacket::encode)
                .decoder(C2SSoulfireRidingControlPacket::new)
                .consumerMainThread(actionGuard(C2SSoulfireRidingControlPacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CSoulfireRidingAimSessionPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CSoulfireRidingAimSessionPacket::encode)
                .decoder(S2CSoulfireRidingAimSessionPacket::new)
                .consumerMainThread(S2CSoulfireRidingAimSessionPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SSoulfireRidingAimPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSoulfireRidingAimPacket::encode)
                .decoder(C2SSoulfireRidingAimPacket::new)
                .consumerMainThread(actionGuard(C2SSoulfireRidingAimPacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CSoulfireBurningPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CSoulfireBurningPacket::encode)
                .decoder(S2CSoulfireBurningPacket::new)
                .consumerMainThread(S2CSoulfireBurningPacket::handle)
                .add();
        // The C2SAppearancePacket and S2CAppearancePacket classes take ids 57 and 58. The
        // client-bound side is decoded by the S2CAppearancePacket buffer constructor.
        CHANNEL.messageBuilder(C2SAppearancePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SAppearancePacket::encode)
                .decoder(C2SAppearancePacket::new)
                .consumerMainThread(actionGuard(C2SAppearancePacket::handle))
                .add();
        CHANNEL.messageBuilder(S2CAppearancePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CAppearancePacket::encode)
                .decoder(S2CAppearancePacket::new)
                .consumerMainThread(S2CAppearancePacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CPlayerAppearancePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CPlayerAppearancePacket::encode)
                .decoder(S2CPlayerAppearancePacket::new)
                .consumerMainThread(S2CPlayerAppearancePacket::handle)
                .add();
        // This is the last registration, with id 60. Adding new messages after it gives them ids
        // from 61 on and leaves every existing id unchanged.
        CHANNEL.messageBuilder(C2SKneelPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SKneelPacket::encode)
                .decoder(C2SKneelPacket::new)
                .consumerMainThread(actionGuard(C2SKneelPacket::handle))
                .add();
    }

    /**
     * The runtime class of the message picks its registered id and encoder; the object goes
     * through the client's connection to the server.
     */
    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }

    /**
     * PacketDistributor.PLAYER reaches only the given player's connection. The player is captured
     * in a supplier that the distributor reads when sending.
     */
    public static void sendToPlayer(Object message, ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * A ServerPlayer argument selects this overload over the LivingEntity one because it is more
     * specific. Either way, the message goes to every player tracking this player and to the
     * player itself.
     */
    public static void sendToTrackingAndSelf(Object message, ServerPlayer player) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), message);
    }

    /** Sends to everyone tracking the entity and to the entity itself. */
    public static void sendToTrackingAndSelf(Object message, LivingEntity entity) {
        // TRACKING_ENTITY_AND_SELF adds the entity itself as a receiver only when it is a server
        // player. For any other living entity, this reaches only the players tracking it.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), message);
    }

    /** Sends to everyone tracking the entity. */
    public static void sendToTrackingEntity(Object message, Entity entity) {
        // Unlike the AND_SELF variants, TRACKING_ENTITY leaves out the entity itself. A player
        // passed here receives no copy of its own.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), message);
    }
}
