/*
 * Runs a periodic sweep in the server's end-of-tick phase, only while Ice and Fire support is
 * present: every SWEEP_INTERVAL ticks, if the contract ledger holds pending contracts, it asks
 * SoulfireRising to retry them and logs how many were honoured.
 */
package fensator.soulfire;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import fensator.FensaTor;
import fensator.compat.iceandfire.IceAndFireSupport;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoulfireContractEvents {

	public static final int SWEEP_INTERVAL = 600;

	private SoulfireContractEvents() {
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (!IceAndFireSupport.present() || event.phase != TickEvent.Phase.END) return;

		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;

		// 600 ticks is thirty seconds at the standard 20 ticks per second.
		if (server.m_129921_() % SWEEP_INTERVAL != 0) return;

		if (SoulfireContracts.get(server).pending().isEmpty()) return;

		int honoured = SoulfireRising.retryPending(server);
		if (honoured > 0)
			FensaTor.LOGGER.info("soulfire ledger: the sweep laid {} contract(s) back down", honoured);
	}
}
