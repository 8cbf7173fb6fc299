/*
 * Draws a SoulfireBladeProjectile by rendering one Soulfire Sword ItemStack through the item
 * renderer. Before that, it orients the pose from the projectile's yaw and pitch and adds the item
 * alignment transform.
 */
package fensator.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import fensator.registry.HungryCraftItems;
import fensator.soulfire.skill.SoulfireBladeProjectile;

/**
 * The flying Soulfire Sword rendered from the real item.
 *
 * <p>Orientation: (yaw - 90) about Y, then pitch about Z, with a shake roll while
 * {@code shakeTime} runs; then a -135° roll, 0.9 scale and the FIXED display context.
 * The light floor (12) keeps the blade from going dark under ceilings.
 */
public class SoulfireBladeRenderer extends EntityRenderer<SoulfireBladeProjectile> {

    private static final float BLADE_ALIGN_DEGREES = -135.0F; // 45+90 line up the tip
    private static final float BLADE_ROLL_DEGREES = 0.0F;
    private static final float BLADE_SCALE = 0.9F;
    private static final float BLADE_OFFSET_X = 0.0F;
    /**
     * This stack is built once when the class loads and is reused for every blade drawn.
     */
    private static final ItemStack BLADE = new ItemStack(HungryCraftItems.SOULFIRE_SWORD.get());
    private static final ItemDisplayContext BLADE_CONTEXT = ItemDisplayContext.FIXED;
    private final ItemRenderer itemRenderer;

    public SoulfireBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    protected int m_6086_(SoulfireBladeProjectile blade, BlockPos pos) {
        // Raises the inherited value to at least 12: an inherited 3 becomes 12, while 14 stays 14.
        return Math.max(super.m_6086_(blade, pos), 12);
    }

    @Override
    public void m_7392_(SoulfireBladeProjectile blade, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Flight orientation.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTick, blade.f_19859_, blade.m_146908_()) - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTick, blade.f_19860_, blade.m_146909_())));
        // shake is f_36706_ minus partialTick, and the roll below applies only while shake is
        // positive. Its size is multiplied by shake, so the roll dies away as the counter runs
        // down; for example, f_36706_ of 3 with partialTick 0.25 gives shake 2.75.
        float shake = blade.f_36706_ - partialTick;
        if (shake > 0.0F) poseStack.m_252781_(Axis.f_252403_.m_252977_(-Mth.m_14031_(shake * 3.0F) * shake));
        // Item transform.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(BLADE_ALIGN_DEGREES));
        // BLADE_ROLL_DEGREES and BLADE_OFFSET_X are both 0, so this rotation and the translate
        // below leave the pose unchanged. They take effect only if those constants are changed.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(BLADE_ROLL_DEGREES));
        poseStack.m_85841_(BLADE_SCALE, BLADE_SCALE, BLADE_SCALE);
        poseStack.m_252880_(BLADE_OFFSET_X, 0.0F, 0.0F);
        // The item is drawn with a fixed light constant, not packedLight, so the floor above does
        // not reach this call. The level and entity id are passed along with the FIXED context.
        this.itemRenderer.m_269128_(BLADE, BLADE_CONTEXT, 15728880,
                OverlayTexture.f_118083_, poseStack, buffer, blade.m_9236_(), blade.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(blade, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(SoulfireBladeProjectile blade) {
        return InventoryMenu.f_39692_;
    }
}
