/*
 * Keeps loaded soulfire carriers consistent with the permanent ledger and adds operator commands.
 * When a server-side entity with a permanent contract marker joins a level, reconcile runs a tick
 * later. It then records the carrier, lets it adopt its ledger identity, or discards it as stale.
 * When a marked non-dragon carrier is discarded or killed, left queues a check that terminates the
 * identity if the ledger still names that body as its skeleton. Reconcile, terminate and both
 * commands read the single server-wide ledger, so every dimension sees the same records.
 */
package fensator.soulfire;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.registry.HungryCraftItems;

/**
 * Game-bus hooks that keep permanent soulfire carriers in line with the
 * permanent ledger and register the operator commands.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class SoulfirePermanentEvents {

    private SoulfirePermanentEvents() {
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        // Client-side joins are ignored, because the ledger exists only on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = event.getEntity();
        // Entities without a contract marker never reach the ledger.
        if (SoulfirePermanentContract.of(entity).isEmpty()) {
            return;
        }
        /* Reconciliation is deferred to the next server tick. */
        level.m_7654_().m_6937_(new TickTask(
            level.m_7654_().m_129921_() + 1,
            () -> reconcile(level, entity)));
    }

    /**
     * A saved carrier is accepted only when its owner, its entity id and its
     * status match the ledger entry with the same contract id. A carrier with
     * no entry yet is recorded from its own saved state; any other mismatch
     * discards it.
     */
    static void reconcile(ServerLevel level, Entity entity) {
        // The entity captured at join may already be removed when the task runs. A removed body is
        // then neither recorded nor discarded.
        if (entity.m_213877_()) {
            return;
        }
        SoulfirePermanentContract marker = SoulfirePermanentContract.of(entity).orElse(null);
        if (marker == null) {
            return;
        }
        SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(level);
        SoulfirePermanentLedger.Entry known = ledger.find(marker.contractId()).orElse(null);

        // With no entry for this contract id, only a soulfire dragon or a bone dragon is recorded.
        // Any other marked carrier returns here and is kept without an entry.
        if (known == null) {
            if (!(entity instanceof SoulfireDragonEntity)
                && !IceAndFireSupport.isBoneDragon(entity)) {
                return;
            }
            // A dragon is recorded as ACTIVE with its own stage and origin. A bone dragon is
            // recorded as SKELETON with stage 1 and an empty origin. In both cases the carrier's
            // full saved state becomes the payload.
            boolean active = entity instanceof SoulfireDragonEntity;
            SoulfireDragonEntity dragon = active ? (SoulfireDragonEntity) entity : null;
            CompoundTag payload = entity.m_20240_(new CompoundTag());
            known = new SoulfirePermanentLedger.Entry(marker.contractId(),
                marker.owner(),
                active ? SoulfirePermanentLedger.Status.ACTIVE : SoulfirePermanentLedger.Status.SKELETON,
                entity.m_20148_(), EntityType.m_20613_(entity.m_6095_()).toString(),
                level.m_46472_(), entity.m_20185_(), entity.m_20186_(),
                entity.m_20189_(), entity.m_146908_(),
                dragon == null ? 1 : dragon.getStage(),
                dragon == null ? "" : dragon.getOrigin().name(),
                entity.m_7755_().getString(), payload, level.m_46467_(),
                "recovered from a complete saved carrier");
            ledger.put(known);
        }

        // The expected status follows the carrier type: a dragon needs ACTIVE and anything else
        // needs SKELETON. A freshly recovered entry always passes, because its owner, entity id
        // and status were all taken from this carrier. Example: the ledger says STORED for this id
        // while a saved dragon with the same id loads, so ACTIVE is expected, the check fails and
        // the dragon is discarded.
        boolean unit = entity instanceof SoulfireDragonEntity;
        boolean valid = known.owner().equals(marker.owner())
            && entity.m_20148_().equals(known.entityId())
            && known.status() == (unit ? SoulfirePermanentLedger.Status.ACTIVE
            : SoulfirePermanentLedger.Status.SKELETON);
        // On success a dragon re-adopts a contract rebuilt from the ledger's id and owner, and a
        // valid skeleton is left as it is.
        if (!valid) {
            FensaTor.LOGGER.warn(
                "permanent identity {} rejected stale carrier {} ({})",
                marker.contractId(), entity.m_20148_(), known.status());
            // A rejected skeleton leaves as DISCARDED. Its owner, id or status differs from the entry, so
            // left does not terminate the identity for it.
            entity.m_146870_();
        } else if (unit) {
            ((SoulfireDragonEntity) entity).adoptPermanentContract(
                SoulfirePermanentContract.ofIdentity(known.contractId(),
                known.owner()));
        }
    }

    /**
     * A skeleton carrier is terminated only when it is discarded or killed;
     * unloading it is not a termination.
     */
    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity entity = event.getEntity();
        // Dragons never terminate here. Any removal reason other than DISCARDED or KILLED, such as
        // unloading, is ignored.
        if (entity instanceof SoulfireDragonEntity
            || entity.m_146911_() != Entity.RemovalReason.DISCARDED
                && entity.m_146911_() != Entity.RemovalReason.KILLED) {
            return;
        }
        // The marker is read now, while the entity is at hand, and the deferred task uses that
        // copy.
        SoulfirePermanentContract marker = SoulfirePermanentContract.of(entity).orElse(null);
        if (marker == null) {
            return;
        }
        /* Decided later on the server thread, against the ledger's entry. */
        level.m_7654_().execute(() -> {
            SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(level);
            SoulfirePermanentLedger.Entry entry = ledger.find(marker.contractId()).orElse(null);
            // Only the body the entry names as its SKELETON, with the same owner, can end the
            // identity. A skeleton discarded by terminate itself arrives here after its entry is
            // already TERMINATED, so it does not terminate a second time.
            if (entry != null
                && entry.status() == SoulfirePermanentLedger.Status.SKELETON
                && entry.owner().equals(marker.owner())
                && entity.m_20148_().equals(entry.entityId())) {
                terminate(level, marker.contractId(), "the skeleton was explicitly removed");
            }
        });
    }

    /**
     * Marks an identity terminated, drops every contract bound to it and
     * removes its recorded carrier from every dimension.
     */
    static boolean terminate(ServerLevel level, UUID identity, String why) {
        SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(level);
        SoulfirePermanentLedger.Entry entry = ledger.find(identity).orElse(null);
        // An unknown id returns false, and the terminate command reports that as unknown.
        if (entry == null) {
            return false;
        }
        // The short form of with keeps the position, dimension and payload but clears the entity
        // pointer. The old entry still holds the pointer for the carrier search below.
        ledger.put(entry.with(SoulfirePermanentLedger.Status.TERMINATED, null, entry.typeId(),
            level.m_46467_(), why));
        for (SoulfireContracts.Contract retry
            : SoulfireContracts.get(level).all()) {
            // Every contract whose contract id matches the identity is dropped, using its soul as
            // the key.
            if (identity.equals(retry.contractId())) {
                SoulfireContracts.get(level).drop(retry.soul());
            }
        }
        // The carrier may be in any dimension, so each server level is searched by the old entity
        // id and any body found there is discarded.
        for (ServerLevel dimension : level.m_7654_().m_129785_()) {
            if (entry.entityId() != null) {
                Entity carrier = dimension.m_8791_(entry.entityId());
                if (carrier != null) {
                    carrier.m_146870_();
                }
            }
        }
        return true;
    }

    /**
     * Operator commands to recover a stored identity into an orb or to
     * terminate an identity.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Both subcommands require permission level 2 and take the identity as a UUID argument.
        // Each returns 1 on success and 0 on failure.
        event.getDispatcher().register(Commands.m_82127_("hungrycraft")
            .then(Commands.m_82127_("contract")
                .then(Commands.m_82127_("recover")
                    .requires(source -> source.m_6761_(2))
                    .then(Commands.m_82129_("identity", UuidArgument.m_113850_())
                        .executes(context -> {
                            if (!IceAndFireSupport.present()) {
                                context.getSource().m_81352_(Component.m_237115_(
                                    "message.spiderqueen_hungrycraft.necromancy.no_support"));
                                return 0;
                            }
                            // The executing player is both the owner checked in the ledger and the
                            // player who receives the orb.
                            ServerPlayer player = context.getSource().m_81375_();
                            UUID id = UuidArgument.m_113853_(context, "identity");
                            SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(player.m_284548_());
                            SoulfirePermanentLedger.Entry entry = ledger
                                .storedFor(id, player.m_20148_()).orElse(null);
                            // Only a STORED entry owned by this player that also holds a saved
                            // payload can be recovered.
                            if (entry == null || entry.payload() == null) {
                                context.getSource().m_81352_(Component.m_237115_(
                                    "message.spiderqueen_hungrycraft.contract.recovery_missing"));
                                return 0;
                            }
                            /* A free slot is required before a new token is issued. */
                            if (player.m_150109_().m_36062_() < 0) {
                                context.getSource().m_81352_(Component.m_237115_(
                                    "message.spiderqueen_hungrycraft.contract.inventory_full"));
                                return 0;
                            }
                            ItemStack orb = new ItemStack((ItemLike) HungryCraftItems.SOULFIRE_ORB.get());
                            // A new storage token replaces the one recorded for this identity and
                            // is passed to the orb.
                            SoulfireOrbItem.recover(orb, entry, ledger.renewStorageToken(id));
                            player.m_150109_().m_36054_(orb);
                            context.getSource().m_288197_(() -> Component.m_237115_(
                                "message.spiderqueen_hungrycraft.contract.recovered"), false);
                            return 1;
                        })))
            .then(Commands.m_82127_("terminate")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("identity", UuidArgument.m_113850_())
                    .executes(context -> {
                        if (!IceAndFireSupport.present()) {
                            context.getSource().m_81352_(Component.m_237115_(
                                "message.spiderqueen_hungrycraft.necromancy.no_support"));
                            return 0;
                        }
                        // Termination uses the ledger reached from the source's level. The success
                        // message passes true, unlike recover, which passes false.
                        boolean done = terminate(context.getSource().m_81372_(),
                            UuidArgument.m_113853_(context, "identity"),
                            "explicit operator termination");
                        if (!done) {
                            context.getSource().m_81352_(Component.m_237115_(
                                "message.spiderqueen_hungrycraft.contract.unknown"));
                        } else {
                            context.getSource().m_288197_(() -> Component.m_237115_(
                                "message.spiderqueen_hungrycraft.contract.terminated"), true);
                        }
                        return done ? 1 : 0;
                    })))));
    }
}
