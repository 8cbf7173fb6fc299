/*
 * Wraps a Citadel Tabula model of the fire-dragon skeleton behind a vanilla entity model and
 * creates it on first request. ensureLoaded makes one load attempt, guarded by a flag, and keeps
 * the outcome: on any exception the delegate stays null and later calls do not retry. Animation
 * setup, drawing and the part accessors forward to the delegate when present; otherwise they do
 * nothing or return empty lists, so callers may use them before a load or after a failed one. A
 * system property turns on sampled call logging.
 */
package fensator.compat.iceandfire.client;

import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.TabulaModel;
import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;
import com.github.alexthe666.iceandfire.client.model.util.DragonAnimationsLibrary;
import com.github.alexthe666.iceandfire.client.model.util.EnumDragonModelTypes;
import com.github.alexthe666.iceandfire.client.model.util.EnumDragonPoses;
import com.github.alexthe666.iceandfire.client.model.util.TabulaModelHandlerHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;

import net.minecraft.client.model.EntityModel;

import fensator.FensaTor;
import fensator.soulfire.SoulfireDragonEntity;

/**
 * The Ice and Fire fire-dragon skeleton, rendered through a Citadel {@link TabulaModel}.
 *
 * <p>The model is loaded lazily from firedragon_ground.tbl and animated by
 * {@link SoulfireDragonAnimator}.</p>
 *
 * If loading fails, {@link #ensureLoaded()} returns false and nothing is drawn by this model.
 */
public final class SoulfireIafTabulaModel extends EntityModel<SoulfireDragonEntity> {

    private static final String PATH = "/assets/iceandfire/models/tabula/firedragon/firedragon_ground.tbl";

    /**
     * Null until a load succeeds; each forwarding method checks it before use.
     */
    private TabulaModel delegate;
    /**
     * Set before the try, so a load that fails is never attempted again.
     */
    private boolean attempted;
    /**
     * Read once when the class loads; it is true only if the JVM property is set to true.
     */
    private static final boolean RIG_DEBUG = Boolean.getBoolean("spiderqueen.soulfire.rig");
    /**
     * Call counters for sampled logging; they advance only while RIG_DEBUG is true, because the &&
     * short-circuits.
     */
    private int setupCalls;
    private int drawCalls;

    public boolean ensureLoaded() {
        if (!attempted) {
            attempted = true;
            try {
                // Ice and Fire's dragon pose library must be ready before the animator uses it.
                if (DragonAnimationsLibrary.getModel(
                        EnumDragonPoses.GROUND_POSE,
                        EnumDragonModelTypes.FIRE_DRAGON_MODEL) == null
                        || DragonAnimationsLibrary.getModel(
                        EnumDragonPoses.FLIGHT1,
                        EnumDragonModelTypes.FIRE_DRAGON_MODEL) == null) {
                    throw new IllegalStateException("I&F GROUND/FLIGHT pose library not ready");
                }
                // The loaded model is wrapped in a new TabulaModel together with the animator that
                // poses its bones.
                final TabulaModel loaded = TabulaModelHandlerHelper.loadTabulaModel(PATH);
                this.delegate = new TabulaModel(loaded, new SoulfireDragonAnimator());
                // A model without parts would render nothing; treat it as a load failure.
                if (this.delegate == null || !delegate.getAllParts().iterator().hasNext()) {
                    throw new IllegalStateException("I&F Tabula skeleton has no model parts");
                }
                FensaTor.LOGGER.info("[Soulfire7F] REAL I&F bone-dragon Tabula model loaded: {}", PATH);
            } catch (final Exception e) {
                FensaTor.LOGGER.error("[Soulfire7F] FAILED to load real I&F skeleton: {}. 7D fallback is displayed ONLY AS A FAILURE INDICATOR.", PATH, e);
                this.delegate = null;
            }
        }
        return this.delegate != null;
    }

    public TabulaModel tabula() {
        return this.delegate;
    }

    @Override
    public void m_7695_(final PoseStack poseStack, final VertexConsumer buffer, final int packedLight,
                        final int packedOverlay, final float red, final float green, final float blue, final float alpha) {
        // Pre-increment then modulo logs calls 1, 101, 201 and so on.
        if (RIG_DEBUG && (++this.drawCalls % 100) == 1) {
            FensaTor.LOGGER.info("[round7G] model: renderToBuffer call {} , delegate={}",
                    this.drawCalls, this.delegate != null);
        }
        if (this.delegate != null) {
            this.delegate.m_7695_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    @Override
    public void m_6973_(final SoulfireDragonEntity entity, final float limbSwing, final float limbSwingAmount,
                        final float ageInTicks, final float netHeadYaw, final float headPitch) {
        // Logs calls 1, 1001, 2001 and so on, ten times less often than draw calls.
        if (RIG_DEBUG && (++this.setupCalls % 1000) == 1) {
            FensaTor.LOGGER.info("[round7G] model: setupAnim call {} , delegate={} , limbAmount={}",
                    setupCalls, this.delegate != null, limbSwingAmount);
        }
        // Ignored while unloaded; the renderer calls ensureLoaded before the normal draw, so the
        // delegate exists on that path.
        if (this.delegate != null) {
            this.delegate.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }
    }

    // The delegate's parts; empty while the model is not loaded.
    public Iterable<BasicModelPart> parts() {
        return this.delegate == null ? Collections.emptyList() : this.delegate.parts();
    }

    /**
     * Like parts(), returns an empty list instead of null while no delegate exists.
     */
    public Iterable<AdvancedModelBox> getAllParts() {
        return this.delegate == null ? Collections.emptyList() : this.delegate.getAllParts();
    }
}
