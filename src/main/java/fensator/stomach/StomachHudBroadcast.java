/*
 * Sends stomach status packets to cell owners. The public send reports a cell's current occupants
 * to its owner, but only if that owner is online. clear sends an online owner an unloaded, empty
 * status for their allocated cell. Both go through the private send, which counts up a sequence
 * number per owner in the shared SEQUENCES map before sending. Occupants are sorted by UUID text
 * and capped at MAX_OCCUPANTS entries.
 */
package fensator.stomach;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CStomachStatusPacket;

/**
 * Builds stomach status packets and sends them to owners with a per-owner sequence number.
 */
public final class StomachHudBroadcast {
  public static final int SNAPSHOT_INTERVAL_TICKS = 10;
  public static final int MAX_OCCUPANTS = 64;
  private static final Map<UUID, Integer> SEQUENCES = new HashMap<>();

  private StomachHudBroadcast() {
  }

  /** Sends the cell's current occupants to its owner, if the owner is online. */
  public static void send(ServerLevel level, StomachCell cell) {
    ServerPlayer owner = StomachOwnership.onlineOwnerOf(level.m_7654_(), cell);
    if (owner == null) {
      return;
    }
    send(owner, cell, true, occupantsOf(level, cell));
  }

  /**
   * Sends an online owner an empty, unloaded status for their allocated cell.
   */
  public static void clear(MinecraftServer server, UUID owner) {
    // A null server or an offline owner means nothing is sent.
    ServerPlayer player = server == null ? null : server.m_6846_().m_11259_(owner);
    if (player == null) return;
    // With no allocated cell, the packet carries index -1.
    StomachCell cell = StomachOwnership.allocatedCellOf(server, owner).orElse(null);
    send(player, cell, false, List.of());
  }

  private static void send(
      ServerPlayer owner,
      StomachCell cell,
      boolean loaded,
      List<S2CStomachStatusPacket.Occupant> occupants) {
    // merge starts an owner at 1 and adds 1 on each later send from either path: 1, 2, 3 and so
    // on.
    int sequence = SEQUENCES.merge(owner.m_20148_(), 1, Integer::sum);
    HungryCraftNetwork.sendToPlayer(
        new S2CStomachStatusPacket(
            owner.m_20148_(), cell == null ? -1 : cell.index(), sequence, loaded, occupants),
        owner);
  }

  private static List<S2CStomachStatusPacket.Occupant> occupantsOf(
      ServerLevel level, StomachCell cell) {
    List<LivingEntity> guests = new ArrayList<>(StomachCellManager.occupants(level, cell));
    // Sorting by UUID string keeps the order the same between snapshots. When there are more than
    // 64 guests, the ones later in this order are left out.
    guests.sort(Comparator.comparing(entity -> entity.m_20148_().toString()));
    List<S2CStomachStatusPacket.Occupant> occupants = new ArrayList<>();
    for (LivingEntity guest : guests) {
      if (occupants.size() >= MAX_OCCUPANTS) {
        break;
      }
      occupants.add(
          new S2CStomachStatusPacket.Occupant(
              guest.m_20148_(),
              String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(guest.m_6095_())),
              guest.m_5446_().getString(),
              guest.m_21223_(),
              guest.m_21233_()));
    }
    return occupants;
  }

  public static String plain(Component component) {
    return component.getString();
  }
}
