/*
 * Sets the per-frame bone angles and pivots of a fire-dragon Tabula model for a soulfire dragon,
 * using pose models fetched from the dragon animation library. Each setRotationAngles call resets
 * the model and applies exactly one base pose: landing, air, sitting, walking while breathing,
 * standing while breathing, walking, or ground rest. It then stacks overlays in a fixed order:
 * breath head, air bank, rider touchdown blend, bite, head look and idle wobble. Pose models are
 * loaded lazily and cached in fields. Per-dragon look, bank and touchdown state lives in weak maps
 * keyed by entity, so smoothing carries over from one frame to the next.
 */
package fensator.compat.iceandfire.client;

import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.ITabulaModelAnimator;
import com.github.alexthe666.citadel.client.model.TabulaModel;
import com.github.alexthe666.iceandfire.client.model.animator.IceAndFireTabulaModelAnimator;
import com.github.alexthe666.iceandfire.client.model.util.DragonAnimationsLibrary;
import com.github.alexthe666.iceandfire.client.model.util.EnumDragonModelTypes;
import com.github.alexthe666.iceandfire.client.model.util.EnumDragonPoses;
import com.github.alexthe666.iceandfire.client.model.util.IEnumDragonModelTypes;
import com.github.alexthe666.iceandfire.client.model.util.IEnumDragonPoses;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;

import fensator.FensaTor;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireGroundAnimation;
import fensator.soulfire.SoulfireRiderController;

public class SoulfireDragonAnimator extends IceAndFireTabulaModelAnimator implements ITabulaModelAnimator<SoulfireDragonEntity> {
    public static final IEnumDragonModelTypes MODEL_TYPE = EnumDragonModelTypes.FIRE_DRAGON_MODEL;
    /**
     * Read once when the class loads, from a JVM system property. When it is true,
     * setRotationAngles logs a status line on calls 1, 1001, 2001 and so on. The calls are counted
     * in rotationCalls across every dragon this animator serves.
     */
    private static final boolean RIG_DEBUG = Boolean.getBoolean("spiderqueen.soulfire.rig");
    private int rotationCalls;

    private TabulaModel[] walkPoses;
    private TabulaModel[] flyPoses;
    private TabulaModel groundPose;
    private TabulaModel sittingPose;
    private TabulaModel[] bitePoses;
    /** Share of the head look applied to each neck segment. */
    private static final float NECK1_SHARE = 0.18F;
    /**
     * The three neck shares plus the 0.32 head share in applyLook add up to 1.0, so the whole
     * smoothed look angle is spread along the chain. At the 55 degree yaw limit that gives 9.9,
     * 13.2, 14.3 and 17.6 degrees.
     */
    private static final float NECK2_SHARE = 0.24F;
    private static final float NECK3_SHARE = 0.26F;
    // Visual limits for the head look, in degrees.
    private static final float MAX_YAW = 55F;
    private static final float MAX_PITCH = 45F;
    /**
     * Fraction of the remaining gap to the look target that is closed once per whole tick. Going
     * from 0 toward 50 degrees, the shown yaw reads 11, then 19.58. BREATH_FOLLOW does the same,
     * more slowly, while breathing.
     */
    private static final float FOLLOW = 0.22F;
    private static final float BREATH_FOLLOW = 0.10F;
    /**
     * Look and bank state for each dragon, laid out by the index comment in applyLook and shared
     * with applyAirTurn. Weak keys let an entry go once nothing else references its entity.
     */
    private final WeakHashMap<SoulfireDragonEntity, float[]> perDragonPose = new WeakHashMap<>();
    /**
     * Snapshots of the airborne pose of a ridden dragon, used to ease it from its last air pose
     * into the ground pose.
     */
    private final WeakHashMap<SoulfireDragonEntity, TouchdownPose> touchdownPoses = new WeakHashMap<>();

    /**
     * bones maps a box name to {angleX, angleY, angleZ, pointX, pointY, pointZ}. lastAirTime is
     * the age of the latest airborne frame. start stays NaN until the first grounded frame fixes
     * when the blend begins.
     */
    private static final class TouchdownPose {
        final Map<String, float[]> bones = new HashMap<>();
        float lastAirTime;
        float start = Float.NaN;
    }

    /**
     * Runs after the base pose and air overlays but before bite and look, so the snapshot holds
     * the full air pose while bite and look still act on the blended result. While there is a
     * driver and the dragon flies or hovers, every bone is captured each frame. Once grounded,
     * bones ease from that capture to the live pose over 10 ticks.
     */
    private void applyRiderTouchdown(TabulaModel model, SoulfireDragonEntity entity, float age) {
        // Without a driver there is nothing to blend, so any stored snapshot is dropped.
        if (SoulfireRiderController.driver(entity) == null) { touchdownPoses.remove(entity); return; }
        if (entity.isFlying() || entity.isHovering()) {
            TouchdownPose state = touchdownPoses.computeIfAbsent(entity, key -> new TouchdownPose());
            state.lastAirTime = age;
            state.start = Float.NaN;
            for (AdvancedModelBox box : model.getCubes().values()) {
                // Arrays are reused per bone name, so each airborne frame overwrites the previous
                // capture in place.
                float[] pose = state.bones.computeIfAbsent(box.boxName, name -> new float[6]);
                pose[0] = box.rotateAngleX;
                pose[1] = box.rotateAngleY;
                pose[2] = box.rotateAngleZ;
                pose[3] = box.rotationPointX;
                pose[4] = box.rotationPointY;
                pose[5] = box.rotationPointZ;
            }
            return;
        }
        TouchdownPose state = touchdownPoses.get(entity);
        if (state == null) return;
        // The blend is abandoned on a landing animation, when age runs backwards, or when more
        // than 2 ticks pass after the last airborne frame before the blend starts. This keeps an
        // old snapshot from popping in later.
        if (entity.isLanding() || age < state.lastAirTime || (Float.isNaN(state.start) && age - state.lastAirTime > 2F)) {
            touchdownPoses.remove(entity);
            return;
        }
        // The first grounded frame fixes the start at the floored age. With start 100 and age 105,
        // progress is 0.5.
        if (Float.isNaN(state.start)) state.start = Mth.m_14143_(age);
        float progress = Mth.m_14036_((age - state.start) / 10F, 0F, 1F);
        if (progress >= 1F) {
            touchdownPoses.remove(entity);
            return;
        }
        for (AdvancedModelBox box : model.getCubes().values()) {
            float[] pose = state.bones.get(box.boxName);
            // Bones with no captured entry keep their live values.
            if (pose == null) continue;
            box.rotateAngleX = touchdownAngle(progress, pose[0], box.rotateAngleX);
            box.rotateAngleY = touchdownAngle(progress, pose[1], box.rotateAngleY);
            box.rotateAngleZ = touchdownAngle(progress, pose[2], box.rotateAngleZ);
            box.rotationPointX = Mth.m_14179_(progress, pose[3], box.rotationPointX);
            box.rotationPointY = Mth.m_14179_(progress, pose[4], box.rotationPointY);
            box.rotationPointZ = Mth.m_14179_(progress, pose[5], box.rotationPointZ);
        }
    }

    /**
     * Moves from the captured angle toward the live one the shorter way around the circle, because
     * atan2 of the sine and cosine wraps the difference into -π..π. For captured 3.0 and live
     * -3.0, the raw gap of -6.0 wraps to about 0.283, so progress 0.5 gives about 3.14 rather than
     * 0.0.
     */
    private static float touchdownAngle(float progress, float captured, float live) {
        return captured + progress * (float) Math.atan2(Math.sin(live - captured), Math.cos(live - captured));
    }

    public SoulfireDragonAnimator() {
        this(MODEL_TYPE);
    }

    /**
     * The superclass gets this type's ground pose, while get fetches every later pose for
     * MODEL_TYPE.
     */
    public SoulfireDragonAnimator(IEnumDragonModelTypes type) {
        super(DragonAnimationsLibrary.getModel(EnumDragonPoses.GROUND_POSE, type));
    }

    /**
     * Base branches are tried in priority order and only the first match runs. Every overlay after
     * them adds to, or blends with, the bones left by the step before.
     */
    @Override
    public void setRotationAngles(TabulaModel model, SoulfireDragonEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float rotationYaw, float rotationPitch, float scale) {
        // begin may return null, so every diagnostic call is guarded.
        SoulfireAnimationObservation diagnostic = SoulfireAnimationObservation.begin(entity, ageInTicks, limbSwing, limbSwingAmount);
        // Resetting first stops the additive overlays below from piling up across frames.
        model.resetToDefaultPose();
        // Poses load here, before any branch reads groundPose, walkPoses or flyPoses.
        ensurePoses();
        if (diagnostic != null) diagnostic.resources(groundPose, flyPoses, walkPoses);
        if (RIG_DEBUG && ++rotationCalls % 1000 == 1) {
            FensaTor.LOGGER.info(
                    "[round7G] animator: setRotationAngles call {} flying={} sitting={} breathing={} limbAmount={} "
                            + "ground={} fly1={} walk1={} sittingPose={}",
                    rotationCalls, entity.isFlying(), entity.isSitting(), entity.isBreathing(), limbSwingAmount,
                    groundPose != null, flyPoses != null && flyPoses[0] != null, walkPoses != null && walkPoses[0] != null,
                    sittingPose != null);
        }
        // Stance-aware locomotion: walking and ground breathing never use the flight poses.
        SoulfireDragonEntity.BreathStance stance = entity.breathStance();
        if (entity.isLanding()) {
            if (diagnostic != null) diagnostic.branch("LANDING");
            // Landing starts from the full flap cycle at one pose per 10 ticks and pulls 35%
            // toward hover. It then moves toward the ground pose by landing progress, so progress
            // 0 still looks airborne and progress 1 takes the ground pose outright.
            applyCycle(model, flyPoses, ageInTicks, 10F, 1F);
            TabulaModel hover = get(EnumDragonPoses.HOVERING_POSE);
            applyPose(model, hover, hover, 0F, 0.35F); // Preserve hover while blending it away.
            float w = Mth.m_14036_(entity.landingAnimationProgress(), 0F, 1F);
            if (diagnostic != null) diagnostic.groundWeight(w, groundPose != null);
            applyPose(model, groundPose, groundPose, 0F, w);
        } else if (stance == SoulfireDragonEntity.BreathStance.AIR_HOVER
                || stance == SoulfireDragonEntity.BreathStance.AIR_FLIGHT
                || entity.isFlying() || entity.isHovering()) {
            if (diagnostic != null) diagnostic.branch("AIR");
            applyAirPose(model, entity, ageInTicks);
        } else if (entity.isSitting()) {
            if (diagnostic != null) diagnostic.branch("SITTING");
            applyPose(model, sittingPose, sittingPose, 0F, 1F);
        } else if (SoulfireGroundAnimation.walkingBreath(stance, entity.isRiderControlled(), limbSwingAmount)) {
            // Breathing while walking keeps the walk cycle with a minimum amount.
            if (diagnostic != null) diagnostic.branch("GROUND_BREATH_WALK");
            // A floor of 0.22 becomes a cycle weight of at least 0.66 after scaling by 3, so the
            // legs keep moving even when limbSwingAmount is near zero.
            float amount = Math.max(limbSwingAmount, 0.22F);
            float phase = limbSwing * 0.16F; // keep the walking cadence while steady-breathing
            applyCycle(model, walkPoses, phase, 1F, Mth.m_14036_(amount * 3F, 0F, 1F));
        } else if (stance == SoulfireDragonEntity.BreathStance.GROUND_STILL) {
            // Stationary breathing: exact neutral ground rest pose, never the flying pose.
            if (diagnostic != null) diagnostic.branch("GROUND_BREATH_STILL");
            if (diagnostic != null) diagnostic.groundWeight(1F, groundPose != null);
            applyPose(model, groundPose, groundPose, 0F, 1F);
        } else if (limbSwingAmount > 0.035F) {
            if (diagnostic != null) diagnostic.branch("WALK");
            // Advances one of the four walk poses per 6.25 of limbSwing (1 / 0.16). A
            // limbSwingAmount of 0.2 gives weight 0.6, and anything from 1/3 up gives full weight.
            float phase = limbSwing * 0.16F;
            applyCycle(model, walkPoses, phase, 1F, Mth.m_14036_(limbSwingAmount * 3F, 0F, 1F));
        } else {
            if (diagnostic != null) diagnostic.branch("GROUND");
            if (diagnostic != null) diagnostic.groundWeight(1F, groundPose != null);
            applyPose(model, groundPose, groundPose, 0F, 1F);
        }
        if (diagnostic != null) diagnostic.bones("baseBones", model);
        // Breathing can happen on the ground as well as in the air, so this
        // non-destructive overlay is not restricted to airborne/hover states.
        if (entity.isBreathing()) {
            // Skipped when the library has no stream-breath pose.
            TabulaModel stream = get(EnumDragonPoses.STREAM_BREATH);
            if (stream != null) {
                applyBreathingHead(model, stream);
            }
        }
        // Banking checks flags only, unlike the air branch, which also takes the air breath
        // stances.
        if (entity.isFlying() || entity.isHovering() || entity.isLanding()) {
            applyAirTurn(model, entity, diagnostic);
        }
        applyRiderTouchdown(model, entity, ageInTicks);
        if (diagnostic != null) diagnostic.bones("beforeBiteBones", model);
        // Airborne bites blend at 0.6 of full strength, ground bites at 0.85.
        if (entity.isBiting()) {
            // Blend the bite over the current bones with a stance-dependent weight
            // instead of replacing their state.
            applyBite(model, entity.biteProgress(),
                    entity.isFlying() || entity.isHovering() ? 0.6F : 0.85F, diagnostic);
        }
        if (diagnostic != null) diagnostic.bones("afterBiteBones", model);
        // The look is added after the bite so the head keeps tracking its target while biting. The
        // idle wobble comes last and adds small offsets on top.
        applyLook(model, entity, ageInTicks, diagnostic);
        if (isIdle(entity, limbSwingAmount)) applyIdle(model, ageInTicks);
        if (diagnostic != null) diagnostic.finish(model);
    }

    /**
     * True only when there is no flight, landing, bite or breath, and limb movement is within the
     * same 0.035 walking threshold used in setRotationAngles.
     */
    private static boolean isIdle(SoulfireDragonEntity entity, float limbSwingAmount) {
        return !entity.isFlying() && !entity.isHovering() && !entity.isLanding() && !entity.isBiting()
                && !entity.isBreathing() && limbSwingAmount <= 0.035F;
    }

    /**
     * Blends toward the hover and flight poses by the weights from flightAnimation, then writes
     * flap-cycle rotations onto moving bones, and finally adds a slight dive lean.
     */
    private void applyAirPose(TabulaModel model, SoulfireDragonEntity entity, float ageInTicks) {
        TabulaModel flying = get(EnumDragonPoses.FLYING_POSE);
        TabulaModel hovering = get(EnumDragonPoses.HOVERING_POSE);
        // Without the flight pose or cycle, this falls back to the plain cycle, which itself
        // returns when flyPoses is null.
        if (flying == null || flyPoses == null) {
            applyCycle(model, flyPoses, ageInTicks, 10F, 1F);
            return;
        }
        float partial = Mth.m_14036_(ageInTicks - entity.f_19797_, 0F, 1F);
        float hoverWeight = entity.flightAnimation().hover(partial);
        float flyWeight = entity.flightAnimation().fly(partial);
        // Uses the same timing as applyCycle, 10 ticks per pose. Age 65 gives phase 6.5, which
        // blends poses 0 and 1 of six with cycleWeight 0.5.
        float phase = Math.max(0F, ageInTicks / 10F);
        int first = (int) Math.floor(phase) % flyPoses.length;
        TabulaModel cycleA = flyPoses[first];
        TabulaModel cycleB = flyPoses[(first + 1) % flyPoses.length];
        float cycleWeight = phase - (float) Math.floor(phase);
        // First blend toward the hover and flight poses, then apply the flap cycle's angles.
        for (AdvancedModelBox box : model.getCubes().values()) {
            AdvancedModelBox hoverBone = hovering == null ? null : hovering.getCubes().get(box.boxName);
            AdvancedModelBox flyBone = flying.getCubes().get(box.boxName);
            // Wing roots, the boxes in their childModels and tail-named bones skip the hover
            // blend, so hover does not pull the wings or tail.
            if (hoverWeight > 0F && hoverBone != null && !isRotationEqual(box, hoverBone)
                    && !isFlightWing(model, box) && !box.boxName.contains("Tail")) {
                transitionTo(box, hoverBone, hoverWeight, 20F, false);
            }
            if (flyWeight > 0F && flyBone != null && !isRotationEqual(box, flyBone)) {
                transitionTo(box, flyBone, flyWeight, 20F, false);
            }
            AdvancedModelBox a = cycleA == null ? null : cycleA.getCubes().get(box.boxName);
            AdvancedModelBox b = cycleB == null ? null : cycleB.getCubes().get(box.boxName);
            // Only bones whose next cycle pose differs from the static flight pose get cycle
            // angles, written at weight 1 over the blended rotation. Other bones keep the hover
            // and flight blend.
            if (flyBone != null && a != null && b != null && (b.rotateAngleX != flyBone.rotateAngleX
                    || b.rotateAngleY != flyBone.rotateAngleY
                    || b.rotateAngleZ != flyBone.rotateAngleZ)) {
                setRotateAngle(box,
                        1F,
                        a.rotateAngleX + cycleWeight * distance(a.rotateAngleX, b.rotateAngleX),
                        a.rotateAngleY + cycleWeight * distance(a.rotateAngleY, b.rotateAngleY),
                        a.rotateAngleZ + cycleWeight * distance(a.rotateAngleZ, b.rotateAngleZ));
            }
        }
        // When m_20184_().f_82480_ is below -0.2, an 18% pull toward the diving pose is added.
        if (entity.m_20184_().f_82480_ < -0.2D) {
            TabulaModel diving = get(EnumDragonPoses.DIVING_POSE);
            applyPose(model, diving, diving, 0F, 0.18F);
        }
    }

    /**
     * Matches the two wing root boxes by identity, plus any box listed directly in their
     * childModels. Deeper descendants are not matched.
     */
    private static boolean isFlightWing(TabulaModel model, AdvancedModelBox box) {
        AdvancedModelBox leftRoot = model.getCubes().get("armL1");
        AdvancedModelBox rightRoot = model.getCubes().get("armR1");
        return box == leftRoot || box == rightRoot
                || leftRoot != null && leftRoot.childModels.contains(box)
                || rightRoot != null && rightRoot.childModels.contains(box);
    }

    /**
     * Smoothing steps once per whole tick, and the rendered angle is interpolated between the
     * previous and current tick values by the fractional age. This keeps head motion even at any
     * frame rate.
     */
    private void applyLook(TabulaModel model, SoulfireDragonEntity entity, float ageInTicks,
                           SoulfireAnimationObservation diagnostic) {
        float targetYaw = Mth.m_14036_(entity.syncedHeadYaw(), -MAX_YAW, MAX_YAW);
        float targetPitch = Mth.m_14036_(entity.syncedHeadPitch(), -MAX_PITCH, MAX_PITCH);
        // [0]=shownYaw [1]=shownPitch [2]=shownBank, [3]=lastTickIndex [4]=prevYaw [5]=prevPitch
        float[] shown = perDragonPose.computeIfAbsent(entity, key -> new float[6]);
        int tickIndex = Mth.m_14143_(ageInTicks);
        // shown[3] holds the tick index as a float, so the update runs only on the first frame
        // seen in each new tick.
        if (shown[3] != tickIndex) {
            shown[3] = tickIndex;
            shown[4] = shown[0];
            shown[5] = shown[1];
            // Breathing dragons follow the look target more slowly.
            float follow = entity.isBreathing() ? BREATH_FOLLOW : FOLLOW;
            shown[0] = Mth.m_14177_(shown[0] + Mth.m_14177_(targetYaw - shown[0]) * follow);
            // Pitch is not wrapped because its target stays within ±45.
            shown[1] += (targetPitch - shown[1]) * follow;
            shown[4] = shown[0] + Mth.m_14177_(shown[4] - shown[0]); // keep lerp across the ±180 seam
        }
        float partial = ageInTicks - tickIndex; // ≈ render partial tick
        float yaw = Mth.m_14179_(partial, shown[4], shown[0]);
        float pitch = Mth.m_14179_(partial, shown[5], shown[1]);
        if (diagnostic != null) diagnostic.look(shown, yaw, pitch);
        // Capped distribution: subtle neck curvature, then a slightly larger head response.
        // Only rotations change, never rotation points.
        turn(model, "Neck1", yaw * NECK1_SHARE, pitch * NECK1_SHARE);
        turn(model, "Neck2", yaw * NECK2_SHARE, pitch * NECK2_SHARE);
        turn(model, "Neck3", yaw * NECK3_SHARE, pitch * NECK3_SHARE);
        turn(model, "Head", yaw * 0.32F, pitch * 0.32F);
    }
    /**
     * Unlike the look, bank smoothing steps on every call. Each step closes 18% of the gap to a
     * target limited to ±14 degrees. At a full 14 degree bank, the body rolls 10.5 degrees and the
     * wing roots pitch 2.8 degrees in opposite directions.
     */
    private void applyAirTurn(TabulaModel model, SoulfireDragonEntity entity,
                              SoulfireAnimationObservation diagnostic) {
        float[] shown = perDragonPose.computeIfAbsent(entity, key -> new float[6]);
        float desired = Mth.m_14036_(entity.syncedAirBank(), -14F, 14F);
        float before = diagnostic != null ? shown[2] : 0F;
        shown[2] += (desired - shown[2]) * 0.18F;
        if (diagnostic != null) diagnostic.bank(before, shown[2], desired);
        AdvancedModelBox body = model.getCube("BodyUpper");
        if (body != null) body.rotateAngleZ += (float) Math.toRadians(shown[2] * 0.75F);
        AdvancedModelBox leftWing = model.getCube("armL1");
        AdvancedModelBox rightWing = model.getCube("armR1");
        if (leftWing != null) leftWing.rotateAngleX += (float) Math.toRadians(shown[2] * 0.20F);
        if (rightWing != null) rightWing.rotateAngleX -= (float) Math.toRadians(shown[2] * 0.20F);
    }

    private void applyIdle(TabulaModel model, float ageInTicks) {
        // Idle breathing: slow out-of-phase wobble of neck, head and body, added on top of the look.
        float slow = ageInTicks * 0.045F;
        turn(model, "Neck2", Mth.m_14031_(slow) * 2.5F, Mth.m_14031_(slow * 0.7F) * 1.5F);
        turn(model, "Neck3", Mth.m_14031_(slow + 0.6F) * 2.0F, Mth.m_14031_(slow * 0.9F) * 1.2F);
        turn(model, "Head", Mth.m_14031_(slow + 1.1F) * 1.5F, Mth.m_14031_(slow * 0.8F + 0.4F) * 1.0F);
        turn(model, "BodyUpper", Mth.m_14031_(ageInTicks * 0.06F) * 0.6F, Mth.m_14031_(ageInTicks * 0.05F) * 0.5F);
        // Tail sway with a phase delay per tail segment.
        int index = 0;
        // index counts tail-named boxes in the order getCubes yields them. Each following box lags
        // 0.7 radians and sways 0.6 degrees wider, so the third tail box sways 3.0 degrees.
        for (AdvancedModelBox box : model.getCubes().values()) {
            if (box.boxName != null && box.boxName.toLowerCase(Locale.ROOT).contains("tail")) {
                float phase = ageInTicks * 0.05F - index * 0.7F;
                turn(model, box.boxName, Mth.m_14031_(phase) * (1.8F + index * 0.6F), 0F);
                index++;
            }
        }
    }

    private void applyBite(TabulaModel model, float progress, float weight,
                           SoulfireAnimationObservation diagnostic) {
        // Cached on first use, including any entries the library left null.
        if (bitePoses == null) {
            bitePoses = new TabulaModel[] {
                get(EnumDragonPoses.BITE1), get(EnumDragonPoses.BITE2), get(EnumDragonPoses.BITE3)
            };
        }
        int first = -1;
        int last = -1;
        for (int index = 0; index < bitePoses.length; index++) {
            if (bitePoses[index] == null) continue;
            if (first < 0) first = index;
            last = index;
        }
        // At least two loaded poses are needed. With all three loaded, progress 0.75 gives span
        // 1.5 and blends pose 1 into 2 by 0.5, while progress 1 pairs pose 2 with itself. If the
        // chosen pair holds a missing middle pose, the procedural fallback runs.
        if (first >= 0 && last > first) {
            float span = Mth.m_14036_(progress, 0F, 1F) * (last - first);
            int index = Math.min(first + (int) span, last);
            int next = Math.min(index + 1, last);
            TabulaModel currentPose = bitePoses[index];
            TabulaModel nextPose = bitePoses[next];
            if (currentPose != null && nextPose != null) {
                applyPose(model, currentPose, nextPose, span - (int) span, weight);
                if (diagnostic != null) diagnostic.bite("full_pose", weight, weight);
                if (diagnostic != null) diagnostic.bitePoses(currentPose, nextPose, span - (int) span, index, next);
                return;
            }
        }
        // Without two usable bite poses, fall back to a procedural snap of neck, head and jaw.
        if (diagnostic != null) diagnostic.bite("procedural_no_weight_parameter", 1F, weight);
        // snap uses progress scaled by 3.1415927, with offsets given in degrees. The weight
        // argument does not affect this path.
        float snap = Mth.m_14031_(Mth.m_14036_(progress, 0F, 1F) * 3.1415927F);
        turn(model, "Neck2", 0F, snap * 6F);
        turn(model, "Neck3", 0F, snap * 5F);
        turn(model, "Head", 0F, snap * 9F);
        openJaws(model, snap);
    }

    /**
     * Adds degrees to the jaw's current angle. Without a Jaw box nothing changes.
     */
    private void openJaws(TabulaModel model, float amount) {
        AdvancedModelBox jaw = model.getCube("Jaw");
        if (jaw != null) jaw.rotateAngleX += (float) Math.toRadians(amount * 12F);
    }

    /**
     * Takes degrees and adds them as radians to the box's current Y and X angles, so repeated
     * calls accumulate. Unknown names are ignored.
     */
    private void turn(TabulaModel model, String name, float yaw, float pitch) {
        AdvancedModelBox box = model.getCube(name);
        if (box == null) return;
        box.rotateAngleY += (float) Math.toRadians(yaw);
        box.rotateAngleX += (float) Math.toRadians(pitch);
    }

    /**
     * Changes rotation only. Head, jaw and neck boxes move halfway toward the stream-breath pose
     * and their pivots stay put, so the base pose still shows through.
     */
    private void applyBreathingHead(TabulaModel model, TabulaModel stream) {
        for (AdvancedModelBox box : model.getCubes().values()) {
            String name = box.boxName.toLowerCase(Locale.ROOT);
            if (!name.contains("head") && !name.contains("jaw") && !name.startsWith("neck")) {
                continue;
            }
            AdvancedModelBox source = stream.getCubes().get(box.boxName);
            if (source != null) {
                box.rotateAngleX = Mth.m_14179_(0.5F, box.rotateAngleX, source.rotateAngleX);
                box.rotateAngleY = Mth.m_14179_(0.5F, box.rotateAngleY, source.rotateAngleY);
                box.rotateAngleZ = Mth.m_14179_(0.5F, box.rotateAngleZ, source.rotateAngleZ);
            }
        }
    }
    /**
     * Moves on by one pose every ticksPerPose. Age 25 at 10 ticks per pose blends pose 2 toward 3
     * by 0.5, and negative ages stay on pose 0.
     */
    private void applyCycle(TabulaModel target, TabulaModel[] cycle, float ageInTicks, float ticksPerPose, float weight) {
        if (cycle == null || cycle.length == 0) return;
        float index = Math.max(0F, ageInTicks / ticksPerPose);
        int current = (int) Math.floor(index) % cycle.length;
        int next = (current + 1) % cycle.length;
        applyPose(target, cycle[current], cycle[next], index - (float) Math.floor(index), weight);
    }

    /**
     * Each bone found in both from and to is first interpolated between them by ticks. The current
     * bone then moves toward that target by amount, where 1 replaces it and 0 leaves it alone.
     * Bones missing from either pose are skipped, and a null pose does nothing.
     */
    private void applyPose(TabulaModel target, TabulaModel from, TabulaModel to, float ticks, float amount) {
        if (from == null || to == null) return;
        for (AdvancedModelBox box : target.getCubes().values()) {
            AdvancedModelBox fromBox = from.getCubes().get(box.boxName);
            AdvancedModelBox toBox = to.getCubes().get(box.boxName);
            if (fromBox == null || toBox == null) continue;
            box.rotateAngleX = Mth.m_14179_(amount, box.rotateAngleX, Mth.m_14179_(ticks, fromBox.rotateAngleX, toBox.rotateAngleX));
            box.rotateAngleY = Mth.m_14179_(amount, box.rotateAngleY, Mth.m_14179_(ticks, fromBox.rotateAngleY, toBox.rotateAngleY));
            box.rotateAngleZ = Mth.m_14179_(amount, box.rotateAngleZ, Mth.m_14179_(ticks, fromBox.rotateAngleZ, toBox.rotateAngleZ));
            box.rotationPointX = Mth.m_14179_(amount, box.rotationPointX, Mth.m_14179_(ticks, fromBox.rotationPointX, toBox.rotationPointX));
            box.rotationPointY = Mth.m_14179_(amount, box.rotationPointY, Mth.m_14179_(ticks, fromBox.rotationPointY, toBox.rotationPointY));
            box.rotationPointZ = Mth.m_14179_(amount, box.rotationPointZ, Mth.m_14179_(ticks, fromBox.rotationPointZ, toBox.rotationPointZ));
        }
    }

    /**
     * groundPose doubles as the loaded flag. If the library returns null for it, all poses are
     * fetched again on the next call.
     */
    private void ensurePoses() {
        if (groundPose != null) return;
        groundPose = get(EnumDragonPoses.GROUND_POSE);
        sittingPose = get(EnumDragonPoses.SITTING_POSE);
        walkPoses = new TabulaModel[] {get(EnumDragonPoses.WALK1), get(EnumDragonPoses.WALK2), get(EnumDragonPoses.WALK3), get(EnumDragonPoses.WALK4)};
        flyPoses = new TabulaModel[] {
            get(EnumDragonPoses.FLIGHT1), get(EnumDragonPoses.FLIGHT2), get(EnumDragonPoses.FLIGHT3),
            get(EnumDragonPoses.FLIGHT4), get(EnumDragonPoses.FLIGHT5), get(EnumDragonPoses.FLIGHT6)
        };
    }

    /**
     * Every pose lookup here uses MODEL_TYPE.
     */
    private TabulaModel get(IEnumDragonPoses pose) {
        return DragonAnimationsLibrary.getModel(pose, MODEL_TYPE);
    }
}
