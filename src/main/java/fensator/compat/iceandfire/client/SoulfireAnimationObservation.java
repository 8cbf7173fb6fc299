/*
 * Collects one render's worth of animation diagnostics for a watched dragon into a single JSON
 * object. begin returns null unless SoulfireDiagnostics is watching the entity, so callers must
 * null-check before recording. During rendering, the recording methods add or overwrite
 * properties; the last value written for a key wins. finish records the final bone state and the
 * head's world-facing direction, then hands the JSON to SoulfireDiagnostics.animation, so it
 * should be called once, last.
 */
package fensator.compat.iceandfire.client;

import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.TabulaModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import fensator.diagnostics.SoulfireDiagnostics;
import fensator.soulfire.SoulfireDragonEntity;

final class SoulfireAnimationObservation {
   /**
    * These fixed bones are always listed first; names() then appends any tail cubes the model has.
    */
   private static final String[] BONES = {
      "BodyUpper", "Neck1", "Neck2", "Neck3", "Head", "armL1", "armR1", "ThighL", "ThighR"
   };

   private final SoulfireDragonEntity entity;
   private final JsonObject json = new JsonObject();
   private final float partial;

   private SoulfireAnimationObservation(SoulfireDragonEntity entity, float age, float limb, float amount) {
      this.entity = entity;
      // partial is age minus Mth.m_14143_(age). finish later uses it as the blend factor for the
      // body rotation.
      this.partial = age - Mth.m_14143_(age);
      json.addProperty("ageInTicks", age);
      json.addProperty("partialTick", partial);
      json.addProperty("limbSwing", limb);
      json.addProperty("limbSwingAmount", amount);
      // Defaults are seeded so these keys exist even when no bite, bank or ground branch runs
      // during the render.
      json.addProperty("biteWeightApplied", 0.0f);
      json.addProperty("biteMode", "none");
      json.addProperty("airTurnCallsThisRender", 0);
      json.addProperty("groundWeightApplied", 0.0f);
   }

   static SoulfireAnimationObservation begin(SoulfireDragonEntity entity, float age, float limb, float amount) {
      return SoulfireDiagnostics.watching(entity)
         ? new SoulfireAnimationObservation(entity, age, limb, amount) : null;
   }

   void branch(String mode) { json.addProperty("baseBranch", mode); }

   void groundWeight(float requested, boolean available) {
      json.addProperty("groundWeightRequested", requested);
      // When the ground pose is unavailable, the requested weight is still recorded, but the
      // applied weight is logged as 0.
      json.addProperty("groundWeightApplied", available ? requested : 0.0f);
   }

   void resources(TabulaModel ground, TabulaModel[] flight, TabulaModel[] walk) {
      json.addProperty("groundAvailable", ground != null);
      reference("groundPoseRotations", ground);
      // Keys are one-based; a three-element flight array gives flight1Available through
      // flight3Available, with false for null slots.
      for (int index = 0; index < flight.length; index++) {
         json.addProperty("flight" + (index + 1) + "Available", flight[index] != null);
      }
      for (int index = 0; index < walk.length; index++) {
         json.addProperty("walk" + (index + 1) + "Available", walk[index] != null);
      }
   }

   void bank(float previous, float next, float target) {
      // Relies on the constructor seeding this counter with 0. Repeated calls raise the count,
      // while the bank values keep only the last call's numbers.
      json.addProperty("airTurnCallsThisRender", json.get("airTurnCallsThisRender").getAsInt() + 1);
      json.addProperty("bankBefore", previous);
      json.addProperty("bankAfter", next);
      json.addProperty("bankDesired", target);
   }

   /**
    * The cache must have at least six entries, with 0 and 1 as the current yaw and pitch, 2 as the
    * bank, 3 as the tick, and 4 and 5 as the previous yaw and pitch.
    */
   void look(float[] cache, float yaw, float pitch) {
      json.addProperty("lookCacheTick", cache[3]);
      json.addProperty("lookPreviousYaw", cache[4]);
      json.addProperty("lookPreviousPitch", cache[5]);
      json.addProperty("lookCurrentYaw", cache[0]);
      json.addProperty("lookCurrentPitch", cache[1]);
      json.addProperty("appliedLookYaw", yaw);
      json.addProperty("appliedLookPitch", pitch);
      json.addProperty("bankCache", cache[2]);
   }

   void bite(String mode, float applied, float requested) {
      json.addProperty("biteMode", mode);
      json.addProperty("biteWeightApplied", applied);
      json.addProperty("biteWeightRequested", requested);
   }

   void bitePoses(TabulaModel from, TabulaModel to, float fraction, int fromIndex, int toIndex) {
      reference("biteFromRotations", from);
      reference("biteToRotations", to);
      json.addProperty("bitePoseFraction", fraction);
      json.addProperty("bitePoseFromIndex", fromIndex);
      json.addProperty("bitePoseToIndex", toIndex);
   }

   /**
    * A null model still produces an entry, with every fixed bone name mapped to JSON null, because
    * names(null) returns just the fixed list.
    */
   private void reference(String name, TabulaModel model) {
      JsonObject entry = new JsonObject();
      for (String boneName : names(model)) {
         AdvancedModelBox b = model == null ? null : model.getCube(boneName);
         if (b == null) {
            entry.add(boneName, null);
            continue;
         }
         JsonObject rotation = new JsonObject();
         rotation.addProperty("x", b.rotateAngleX);
         rotation.addProperty("y", b.rotateAngleY);
         rotation.addProperty("z", b.rotateAngleZ);
         entry.add(boneName, rotation);
      }
      json.add(name, entry);
   }

   /**
    * Unlike reference, this calls getCube directly, so model must be non-null here. A parent of
    * "root" marks a bone with no parent.
    */
   void bones(String name, TabulaModel model) {
      JsonObject entry = new JsonObject();
      for (String boneName : names(model)) {
         AdvancedModelBox b = model.getCube(boneName);
         if (b == null) {
            entry.add(boneName, null);
            continue;
         }
         JsonObject bone = new JsonObject();
         bone.addProperty("x", b.rotateAngleX);
         bone.addProperty("y", b.rotateAngleY);
         bone.addProperty("z", b.rotateAngleZ);
         bone.addProperty("px", b.rotationPointX);
         bone.addProperty("py", b.rotationPointY);
         bone.addProperty("pz", b.rotationPointZ);
         bone.addProperty("sx", b.scaleX);
         bone.addProperty("sy", b.scaleY);
         bone.addProperty("sz", b.scaleZ);
         bone.addProperty("scaleChildren", b.scaleChildren);
         bone.addProperty("parent", b.getParent() == null ? "root" : b.getParent().boxName);
         entry.add(boneName, bone);
      }
      json.add(name, entry);
   }

   void finish(TabulaModel model) {
      bones("finalBones", model);
      AdvancedModelBox head = model.getCube("Head");
      if (head != null) {
         float body = Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
         // The matrix carries only body yaw and a mirror on x and y, without entity position or
         // camera, as the recorded scope string states.
         Matrix4f pose = new Matrix4f().rotateY((float) Math.toRadians(180.0F - body)).scale(-1.0F, -1.0F, 1.0F);
         append(pose, head, 0);
         // Directions ignore translation, so only the rotations and scales of the body and bone
         // chain affect forward and up.
         Vector3f forward = pose.transformDirection(new Vector3f(0.0f, 0.0f, -1.0f)).normalize();
         Vector3f up = pose.transformDirection(new Vector3f(0.0f, -1.0f, 0.0f)).normalize();
         JsonObject direction = new JsonObject();
         direction.add("forward", SoulfireDiagnostics.vector(new Vec3(forward.x, forward.y, forward.z)));
         direction.add("up", SoulfireDiagnostics.vector(new Vec3(up.x, up.y, up.z)));
         json.add("headWorldDirection", direction);
         json.addProperty("worldDirectionScope",
            "normal_pose_body_and_bone_chain_no_camera_no_freeze_or_death_overlay");
      }
      SoulfireDiagnostics.animation(entity, json);
   }

   private static void append(Matrix4f matrix, AdvancedModelBox bone, int depth) {
      // The depth cap ends recursion after 33 levels, so a very deep or cyclic parent chain cannot
      // overflow the stack.
      if (depth > 32) return;
      AdvancedModelBox parent = bone.getParent();
      if (parent != null) {
         // Parents are applied first, making the matrix go from root to bone. When a parent does
         // not scale its children, its scale is divided back out; for example, a parent scaleX of
         // 2 is followed by 0.5.
         append(matrix, parent, depth + 1);
         if (!parent.scaleChildren) matrix.scale(1.0F / parent.scaleX, 1.0F / parent.scaleY, 1.0F / parent.scaleZ);
      }
      // Pivots are divided by 16, so a rotation point of 8 moves 0.5 units.
      matrix.translate(bone.rotationPointX / 16.0F, bone.rotationPointY / 16.0F, bone.rotationPointZ / 16.0F)
         .rotateZ(bone.rotateAngleZ).rotateY(bone.rotateAngleY).rotateX(bone.rotateAngleX)
         .scale(bone.scaleX, bone.scaleY, bone.scaleZ);
   }

   private static List<String> names(TabulaModel model) {
      List<String> result = new ArrayList<>(Arrays.asList(BONES));
      // Adds every cube whose name contains "tail" in any case, sorted by plain string order, so
      // "Tail10" comes before "Tail2".
      if (model != null) model.getCubes().keySet().stream()
         .filter(name -> name.toLowerCase(Locale.ROOT).contains("tail"))
         .sorted().forEach(result::add);
      return result;
   }
}
