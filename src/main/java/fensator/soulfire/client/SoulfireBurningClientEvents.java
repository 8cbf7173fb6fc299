/*
 * Client-side Forge event hooks that read and reset the static burning set: after each living
 * entity is rendered, the soulfire overlay is drawn if that entity's ID is in the set, and the
 * whole set is emptied when the local player logs out. Nothing here adds entries.
 */
package fensator.soulfire.client;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端:给正在续烧的实体在实体渲染之后挂上一层灵魂火。
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class SoulfireBurningClientEvents {

    private SoulfireBurningClientEvents() {
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity living = event.getEntity();
        // The overlay reuses the event's pose stack and buffer source, so it is drawn in the same
        // pass as the entity.
        if (SoulfireBurningClientState.isBurning(living)) {
            SoulfireFlameRenderer.render(living, event.getPoseStack(), event.getMultiBufferSource());
        }
    }

    /** 本机玩家断开连接时清空灵魂火集合,防止下次登入沾上上一个存档的残留实体 ID。 */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        SoulfireBurningClientState.clear();
    }
}
