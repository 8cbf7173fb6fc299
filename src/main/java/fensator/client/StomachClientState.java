/*
 * Holds the latest stomach status snapshot the server sent for the local player and expires it
 * when no newer one arrives within TTL_TICKS client ticks. A private counter advances at the end
 * of each client tick, and accept stamps the snapshot with it. The tick handler clears everything
 * once the snapshot goes stale or the player is gone.
 */
package fensator.client;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.network.S2CStomachStatusPacket;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class StomachClientState {
	public static final int TTL_TICKS = 40;

	private static UUID owner;
	private static int cellIndex = -1;
	private static int sequence = -1;
	private static boolean loaded;
	private static List<S2CStomachStatusPacket.Occupant> occupants = List.of();
	private static int lastUpdate;
	private static int clientTick;

	private StomachClientState() {
	}

	/** Applies only strictly newer snapshots owned by the local player. */
	public static void accept(S2CStomachStatusPacket packet) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		// Clearing resets sequence to -1, so after expiry any non-negative sequence is accepted
		// again.
		if (player == null || !packet.owner().equals(player.m_20148_())
				|| packet.sequence() <= sequence) {
			return;
		}
		owner = packet.owner();
		cellIndex = packet.cellIndex();
		sequence = packet.sequence();
		loaded = packet.loaded();
		occupants = List.copyOf(packet.occupants());
		lastUpdate = clientTick;
	}

	public static List<S2CStomachStatusPacket.Occupant> visibleOccupants() {
		// Returns empty while the snapshot is stale or not loaded, even if occupants were
		// received.
		if (!isFresh() || !loaded || occupants.isEmpty()) return List.of();
		return occupants;
	}

	public static boolean isFresh() {
		// With an update at tick 100, the snapshot stays fresh through tick 140 and is cleared at
		// tick 141.
		return owner != null && clientTick - lastUpdate <= TTL_TICKS;
	}

	public static int cellIndex() {
		return cellIndex;
	}

	public static int sequence() {
		return sequence;
	}

	public static void clear() {
		owner = null;
		cellIndex = -1;
		sequence = -1;
		loaded = false;
		occupants = List.of();
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		clientTick++;
		if (Minecraft.m_91087_().f_91074_ == null || !isFresh()) clear();
	}
}
