/*
 * Client event handlers for the appearance system. One handler denies name-tag rendering for the
 * entity that PlayerAppearanceClientState marks as the preview. The other replaces the
 * first-person arm with the appearance layer's own arm for players whose appearance is active.
 */
package fensator.client.appearance;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class PlayerAppearanceRenderEvents {
	private PlayerAppearanceRenderEvents() {
	}

	@SubscribeEvent
	public static void previewName(RenderNameTagEvent event) {
		// A DENY result hides the name tag only for the UUID registered as the preview.
		if (PlayerAppearanceClientState.isPreview(event.getEntity().m_20148_()))
			event.setResult(Event.Result.DENY);
	}

	@SubscribeEvent
	public static void arm(RenderArmEvent event) {
		if (!PlayerAppearanceClientState.active(event.getPlayer())) return;
		// The arm event is cancelled only when the player's renderer has a registered layer. If no
		// layer exists, for example before layers are added, the normal arm still renders.
		if (Minecraft.m_91087_().m_91290_().m_114382_(event.getPlayer()) instanceof PlayerRenderer renderer) {
			PlayerAppearanceLayer layer = PlayerAppearanceLayerRegistration.layer(renderer);
			if (layer != null) {
				event.setCanceled(true);
				layer.renderFirstPersonArm(event.getArm(), event.getPlayer(), event.getPoseStack(),
						event.getMultiBufferSource(), event.getPackedLight());
			}
		}
	}
}
