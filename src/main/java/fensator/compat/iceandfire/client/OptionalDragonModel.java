/*
 * Gives guarded, read-only access to the bone skeleton behind a dragon renderer, for diagnostics
 * and for placing effects on the head. Public methods first check, through drawnByIaf, that the
 * renderer is a SoulfireIafDragonRenderer and the mod is present. Only then do they delegate to
 * the nested Model class, whose methods cast the renderer without checking. Most queries also
 * require skeletonReady, and otherwise return empty or neutral values: 0, an empty list or map, an
 * empty array, null, or the entity's own muzzle position. skeletonLoaded differs because it calls
 * ensureLoaded on the model, while skeletonReady only tests whether a tabula already exists.
 */
package fensator.compat.iceandfire.client;

import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.TabulaModel;
import com.github.alexthe666.citadel.client.model.TabulaModelRenderUtils;
import com.github.alexthe666.iceandfire.client.model.util.DragonAnimationsLibrary;
import com.github.alexthe666.iceandfire.client.model.util.EnumDragonModelTypes;
import com.github.alexthe666.iceandfire.client.model.util.EnumDragonPoses;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.soulfire.SoulfireDragonEntity;

/** Guarded access to the optional IaF dragon model and its skeleton; every call checks that IaF is present. */
public final class OptionalDragonModel {
   private OptionalDragonModel() {}

   public static boolean drawnByIaf(Object dragonRenderer) {
      return dragonRenderer != null && IceAndFireSupport.present() && Model.isIafRenderer(dragonRenderer);
   }

   public static boolean skeletonLoaded(Object dragonRenderer) {
      return drawnByIaf(dragonRenderer) && Model.skeletonLoaded(dragonRenderer);
   }

   public static boolean skeletonReady(Object dragonRenderer) {
      return drawnByIaf(dragonRenderer) && Model.skeletonReady(dragonRenderer);
   }

   public static int boneCount(Object dragonRenderer) {
      return skeletonReady(dragonRenderer) ? Model.boneCount(dragonRenderer) : 0;
   }

   public static List<String> boneNames(Object dragonRenderer) {
      return skeletonReady(dragonRenderer) ? Model.boneNames(dragonRenderer) : new ArrayList<>();
   }

   public static boolean hasBone(Object dragonRenderer, String name) {
      return skeletonReady(dragonRenderer) && Model.hasBone(dragonRenderer, name);
   }

   /** Bind-pose/hierarchy data only; it omits animation rotation. */
   public static Bone bone(Object dragonRenderer, String name) {
      return skeletonReady(dragonRenderer) ? Model.bone(dragonRenderer, name) : null;
   }

   /** Flattened x, y and z rotations of every model part. */
   public static double[] poseRotations(Object dragonRenderer) {
      return skeletonReady(dragonRenderer) ? Model.poseRotations(dragonRenderer) : new double[0];
   }

   /**
    * Sums absolute rotation values, so opposite angles do not cancel; for example, rotations 0.5
    * and -0.5 give 1.0. An unready skeleton yields an empty array and so 0.0.
    */
   public static double poseSum(Object dragonRenderer) {
      double result = 0.0;
      for (double value : poseRotations(dragonRenderer)) result += Math.abs(value);
      return result;
   }

   /**
    * Only names that match a part's boxName appear, in part order rather than the order of names.
    * Each value is an "x,y,z" string of rotation angles.
    */
   public static Map<String, String> boneRotations(Object dragonRenderer, Collection<String> names) {
      return skeletonReady(dragonRenderer) ? Model.boneRotations(dragonRenderer, names) : new LinkedHashMap<>();
   }

   /**
    * Returns null both when the skeleton is not ready and when there is no "Head" cube, so callers
    * cannot tell these cases apart.
    */
   public static Vec3 pointOnHead(Object dragonRenderer, float y, float z) {
      return skeletonReady(dragonRenderer) ? Model.pointOnHead(dragonRenderer, y, z) : null;
   }

   public static Vec3 muzzle(SoulfireDragonEntity dragon, Object dragonRenderer, float partialTicks) {
      return skeletonReady(dragonRenderer) ? Model.muzzle(dragon, dragonRenderer, partialTicks) : dragon.getMuzzlePosition();
   }

   /** True once IaF's fire dragon ground pose is available. */
   public static boolean poseLibraryReady() {
      return IceAndFireSupport.present() && Model.poseLibraryReady();
   }

   /**
    * Box holds the first cube's bounds ordered x1, x2, y1, y2, z1, z2, or null for a bone without
    * cubes. Parent is null for a root bone.
    */
   public record Bone(double pivotX, double pivotY, double pivotZ, float[] box, String parent) {}

   private static final class Model {
      static boolean isIafRenderer(Object renderer) {
         // Every other Model method casts to SoulfireIafDragonRenderer, so it may only be reached
         // after this test has passed.
         return renderer instanceof SoulfireIafDragonRenderer;
      }

      static boolean skeletonLoaded(Object renderer) {
         return model(renderer).ensureLoaded();
      }

      static boolean skeletonReady(Object renderer) {
         return model(renderer).tabula() != null;
      }

      static int boneCount(Object renderer) {
         int count = 0;
         for (AdvancedModelBox ignored : model(renderer).getAllParts()) count++;
         return count;
      }

      static List<String> boneNames(Object renderer) {
         List<String> names = new ArrayList<>();
         for (AdvancedModelBox bone : model(renderer).getAllParts()) names.add(bone.boxName);
         return names;
      }

      static boolean hasBone(Object renderer, String name) {
         return tabula(renderer).getCube(name) != null;
      }

      static Bone bone(Object renderer, String name) {
         AdvancedModelBox bone = tabula(renderer).getCube(name);
         if (bone == null) return null;
         float[] box = null;
         // Only the first cube of a bone is reported; any further cubes are ignored.
         if (!bone.cubeList.isEmpty()) {
            TabulaModelRenderUtils.ModelBox first = (TabulaModelRenderUtils.ModelBox) bone.cubeList.get(0);
            box = new float[] {first.posX1, first.posX2, first.posY1, first.posY2, first.posZ1, first.posZ2};
         }
         return new Bone(bone.rotationPointX, bone.rotationPointY, bone.rotationPointZ, box,
            bone.getParent() == null ? null : bone.getParent().boxName);
      }

      /**
       * Yields three values per part in getAllParts order, so a model with 40 parts gives an array
       * of 80 + 40 = 120 entries, laid out as x, y, z, x, y, z and so on.
       */
      static double[] poseRotations(Object renderer) {
         List<Double> result = new ArrayList<>();
         for (AdvancedModelBox bone : model(renderer).getAllParts()) {
            result.add((double) bone.rotateAngleX);
            result.add((double) bone.rotateAngleY);
            result.add((double) bone.rotateAngleZ);
         }
         double[] flattened = new double[result.size()];
         for (int index = 0; index < flattened.length; index++) flattened[index] = result.get(index);
         return flattened;
      }

      static Map<String, String> boneRotations(Object renderer, Collection<String> names) {
         Map<String, String> result = new LinkedHashMap<>();
         for (AdvancedModelBox bone : model(renderer).getAllParts()) {
            if (names.contains(bone.boxName)) result.put(bone.boxName,
               bone.rotateAngleX + "," + bone.rotateAngleY + "," + bone.rotateAngleZ);
         }
         return result;
      }

      /**
       * Starts from an empty PoseStack and applies each bone from the root down to Head. The
       * result is the head-local point (0, y, z) in model space, without the entity's position or
       * rotation.
       */
      static Vec3 pointOnHead(Object renderer, float y, float z) {
         AdvancedModelBox head = tabula(renderer).getCube("Head");
         if (head == null) return null;
         PoseStack pose = new PoseStack();
         for (AdvancedModelBox part : chain(head)) part.translateAndRotate(pose);
         Vector4f point = pose.m_85850_().m_252922_().transform(new Vector4f(0.0F, y, z, 1.0F));
         return new Vec3(point.x, point.y, point.z);
      }

      /**
       * Stacks three transforms on a fresh PoseStack before mapping a fixed tip offset through
       * them. First comes an entity-level transform built from partialTicks, the entity fields,
       * the body-rotation values and stageScale, with the scale arguments (-scale, -scale, scale).
       * Next is a fixed -1.501 vertical offset. Last comes every bone from the root to HeadFront.
       */
      static Vec3 muzzle(SoulfireDragonEntity dragon, Object renderer, float partialTicks) {
         PoseStack pose = new PoseStack();
         pose.m_85837_(Mth.m_14139_(partialTicks, dragon.f_19854_, dragon.m_20185_()),
            Mth.m_14139_(partialTicks, dragon.f_19855_, dragon.m_20186_()),
            Mth.m_14139_(partialTicks, dragon.f_19856_, dragon.m_20189_()));
         pose.m_252781_(Axis.f_252436_.m_252977_(180.0F -
            Mth.m_14189_(partialTicks, dragon.f_20884_, dragon.f_20883_)));
         float scale = dragon.stageScale();
         pose.m_85841_(-scale, -scale, scale);
         pose.m_85837_(0.0, -1.501, 0.0);
         // If "HeadFront" is missing, chain(null) returns an empty list and the tip is placed
         // relative to the body transform alone.
         for (AdvancedModelBox part : chain(tabula(renderer).getCube("HeadFront"))) part.translateAndRotate(pose);
         Vector4f tip = pose.m_85850_().m_252922_().transform(
            new Vector4f(0.0f, 0.09375f, -0.3125f, 1.0f));
         return new Vec3(tip.x, tip.y, tip.z);
      }

      static boolean poseLibraryReady() {
         // Only the fire dragon ground pose is checked; other poses and dragon types are not
         // consulted.
         return DragonAnimationsLibrary.getModel(EnumDragonPoses.GROUND_POSE, EnumDragonModelTypes.FIRE_DRAGON_MODEL) != null;
      }

      /**
       * Walks up the parent links, then reverses them so the root comes first. For example, bone A
       * with parent B, where B has no parent, gives [B, A], which is the order translateAndRotate
       * must be applied in.
       */
      private static List<AdvancedModelBox> chain(AdvancedModelBox bone) {
         List<AdvancedModelBox> result = new ArrayList<>();
         for (AdvancedModelBox current = bone; current != null; current = current.getParent()) result.add(current);
         Collections.reverse(result);
         return result;
      }

      private static SoulfireIafTabulaModel model(Object renderer) {
         return ((SoulfireIafDragonRenderer) renderer).boneModel();
      }

      private static TabulaModel tabula(Object renderer) {
         return model(renderer).tabula();
      }
   }
}
