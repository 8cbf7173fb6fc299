/*
 * Renders web shots by choosing between two ThrownItemRenderers built once in the constructor: a
 * plain one, and one with scale 1.0 and full-bright set. For elemental shots, the chosen renderer
 * gets a TintedBufferSource instead of the real buffer. That source wraps each VertexConsumer it
 * hands out in a TintedVertexConsumer. The wrapper multiplies vertex colors by the element's
 * packed RGB and, for emissive elements, swaps the lightmap coordinates for full-bright light.
 * Texture lookup is delegated to the plain renderer.
 */
package fensator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.model.pipeline.VertexConsumerWrapper;

import fensator.web.WebElement;
import fensator.web.WebShotProjectile;

/**
 * Renders a {@link WebShotProjectile} as a thrown item, tinted with its element's color; emissive
 * elements are drawn full-bright. Element-less shots render untinted.
 */
public class WebShotRenderer extends EntityRenderer<WebShotProjectile> {

    private final ThrownItemRenderer<WebShotProjectile> plainRenderer;
    private final ThrownItemRenderer<WebShotProjectile> brightRenderer;

    public WebShotRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.plainRenderer = new ThrownItemRenderer<>(context);
        this.brightRenderer = new ThrownItemRenderer<>(context, 1.0F, true);
    }

    @Override
    public void m_7392_(WebShotProjectile shot, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        WebElement element = shot.element();
        // Non-elemental shots skip the wrapper entirely and draw with the caller's buffer
        // unchanged.
        if (!element.isElemental()) {
            plainRenderer.m_7392_(shot, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        // Emissive elements get full brightness twice: once from brightRenderer, and once from the
        // light override in the wrapped consumer.
        ThrownItemRenderer<WebShotProjectile> renderer = element.isEmissive() ? brightRenderer : plainRenderer;
        renderer.m_7392_(shot, entityYaw, partialTick, poseStack,
                new TintedBufferSource(buffer, element.tintColor(), element.isEmissive()), packedLight);
    }

    @Override
    public ResourceLocation m_5478_(WebShotProjectile shot) {
        // Both inner renderers are built from the same context, and the texture is taken from the
        // plain one.
        return plainRenderer.m_5478_(shot);
    }

    /** Wraps every buffer so its vertices are tinted with the element's color. */
    public static final class TintedBufferSource implements MultiBufferSource {

        private final MultiBufferSource source;
        private final int tintColor;
        private final boolean fullBright;

        public TintedBufferSource(MultiBufferSource source, int tintColor, boolean fullBright) {
            this.source = source;
            this.tintColor = tintColor;
            this.fullBright = fullBright;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // Each request gets a fresh wrapper around the consumer from the real source, so the
            // vertices still land in the caller's buffers.
            return new TintedVertexConsumer(source.m_6299_(renderType), tintColor, fullBright);
        }
    }

    public static final class TintedVertexConsumer extends VertexConsumerWrapper {

        private final int tintColor;
        private final boolean fullBright;

        public TintedVertexConsumer(VertexConsumer parent, int tintColor, boolean fullBright) {
            super(parent);
            this.tintColor = tintColor;
            this.fullBright = fullBright;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            // Each channel reads one byte of the packed color, and tint masks away the higher
            // bytes. For example, tint 0xFF8000 and input (200, 200, 200) give red 200, green
            // 200*128/255 = 100 and blue 0. Alpha passes through unchanged.
            parent.m_6122_(tint(red, tintColor >> 16), tint(green, tintColor >> 8), tint(blue, tintColor), alpha);
            return this;
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            // The default color is tinted the same way, so vertices that rely on it match the ones
            // given per-vertex colors.
            parent.m_7404_(tint(red, tintColor >> 16), tint(green, tintColor >> 8), tint(blue, tintColor), alpha);
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            // When full-bright, the given u and v are discarded and the parent receives this fixed
            // packed value instead, so world light has no effect.
            if (fullBright) {
                // Full-bright packed light.
                parent.m_85969_(15728880);
                return this;
            }
            parent.m_7120_(u, v);
            return this;
        }

        private static int tint(int value, int color) {
            // Integer division truncates, and 255 times 255 fits easily in an int. Inputs of 255
            // with a byte of 255 return 255, and the clamp keeps any result within 0 to 255.
            return Mth.m_14045_(value * (color & 0xFF) / 255, 0, 255);
        }
    }
}
