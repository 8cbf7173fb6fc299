/*
 * Draws a GUI preview of the local player with a given appearance id, using a cached RemotePlayer
 * built from the local player's profile. The copy is rebuilt whenever the level or the local
 * player's UUID changes. On every call it is posed at fixed 180-degree rotations and drawn through
 * an inventory-style entity render, passed as a callback to PlayerAppearanceClientState.preview.
 */
package fensator.client.appearance;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.player.PlayerModelPart;

import org.joml.Quaternionf;

public final class PlayerAppearancePreview {
	private RemotePlayer player;

	public void render(int appearance, GuiGraphics graphics, int x, int bottom, int scale) {
		Minecraft mc = Minecraft.m_91087_();
		// With no level or no local player loaded, nothing is drawn.
		if (mc.f_91073_ == null || mc.f_91074_ == null) {
			return;
		}
		// The cached copy is reused only while it is in the current level and still shares the
		// local player's UUID.
		if (this.player == null || this.player.m_9236_() != mc.f_91073_
				|| !this.player.m_20148_().equals(mc.f_91074_.m_20148_())) {
			this.player = new RemotePlayer(mc.f_91073_, mc.f_91074_.m_36316_()) {
				@Override
				public boolean m_36170_(PlayerModelPart part) {
					return true;
				}
			};
		}
		// The tick count is copied from the real player on each frame.
		this.player.f_19797_ = mc.f_91074_.f_19797_;
		// All of these rotation values are reset to 180 on each call, so the preview keeps a fixed
		// pose instead of the real player's.
		this.player.f_20886_ = this.player.f_20885_ = this.player.f_20884_ = this.player.f_20883_ = 180.0F;
		this.player.m_146922_(180.0F);
		this.player.f_19859_ = 180.0F;
		// The draw rotates the model by pi about Z and then by -0.3 radians about Y, which gives a
		// slightly turned view.
		PlayerAppearanceClientState.preview(this.player.m_20148_(), appearance,
				() -> InventoryScreen.m_280432_(graphics, x, bottom, scale,
						new Quaternionf().rotationZ(3.1415927F).rotateY(-0.3F), new Quaternionf(), this.player));
	}
}
