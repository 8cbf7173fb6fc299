/*
 * Keeps client-side hibernation state driven by server updates. While active it counts ticks and
 * shows SpiderBedHibernationScreen. It draws a fade that darkens with progress. Each tick it
 * forces the local player's f_108618_ values to zero and false and calls m_6858_(false).
 */
package fensator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class SpiderBedHibernationClientState {
	private static final int FADE_COLOR = 0x101020;
	private static final int FADE_MAX_ALPHA = 220;

	private static boolean active;
	private static int durationTicks = 100;
	private static int elapsedTicks;

	private SpiderBedHibernationClientState() {
	}

	public static boolean isActive() {
		return active;
	}

	public static float progress() {
		if (!active) return 0.0F;
		// Math.max guards against a zero duration; with 100 ticks and 50 elapsed this gives 0.5,
		// and the result is capped at 1 once the duration passes.
		return Math.min(1.0F, (float) elapsedTicks / Math.max(1, durationTicks));
	}

	public static void acceptServerState(boolean hibernating, int maxTicks) {
		if (!hibernating) {
			stop();
			return;
		}
		// Elapsed ticks reset only when hibernation starts, so repeated updates while active keep
		// progress and only change the duration.
		if (!active) elapsedTicks = 0;
		active = true;
		durationTicks = Math.max(1, maxTicks);
		Minecraft minecraft = Minecraft.m_91087_();
		// Any other open screen is closed first so the hibernation screen can replace it, while an
		// already open hibernation screen is kept.
		if (minecraft.f_91080_ != null && !(minecraft.f_91080_ instanceof SpiderBedHibernationScreen)) {
			minecraft.m_91152_(null);
		}
		if (minecraft.f_91080_ == null) minecraft.m_91152_(new SpiderBedHibernationScreen());
	}

	public static void stop() {
		active = false;
		elapsedTicks = 0;
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91080_ instanceof SpiderBedHibernationScreen) minecraft.m_91152_(null);
	}

	public static void renderFade(GuiGraphics graphics, int width, int height) {
		// Alpha peaks at 220, so the fade is never fully opaque; at progress 0.5 it is 110, giving
		// the colour (110 << 24) | 0x101020.
		int alpha = (int) (FADE_MAX_ALPHA * progress());
		if (alpha <= 0) return;
		graphics.m_285944_(RenderType.m_286086_(), 0, 0, width, height, (alpha << 24) | FADE_COLOR);
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !active) return;
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null) {
			stop();
			return;
		}
		elapsedTicks++;
		player.f_108618_.f_108566_ = 0.0F;
		player.f_108618_.f_108567_ = 0.0F;
		player.f_108618_.f_108572_ = false;
		player.f_108618_.f_108573_ = false;
		player.m_6858_(false);
	}
}
