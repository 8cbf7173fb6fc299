/*
 * Finds the world position of a rider-controlled fire dragon's mouth. It loads bone poses once
 * from the Ice and Fire mod's model archives and blends them by movement state. It then adds a
 * smoothed head look and chains the bone transforms. tick keeps per-thread, per-dragon look state,
 * and position calls it first so that state exists before use. If the mod is absent or loading
 * fails, POSES is empty and position returns null.
 */
package fensator.soulfire;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import fensator.FensaTor;

/** Computes the riding-head muzzle position from Ice and Fire fire dragon bone poses. */
public final class SoulfireRidingMuzzle {
	/**
	 * Bone order is the parent-to-child chain that position applies; pose arrays and SHARES use
	 * the same indices.
	 */
	private static final String[] BONES = {"BodyUpper", "Neck1", "Neck2", "Neck3", "Head", "HeadFront"};
	/**
	 * The look angle is split across Neck1 to Head, and these four shares sum to 1.00, so the
	 * whole clamped look angle is applied.
	 */
	private static final float[] SHARES = {0.0F, 0.18F, 0.24F, 0.26F, 0.32F, 0.0F};
	/**
	 * Each thread keeps its own look state, and the weak keys let a dragon's entry go once nothing
	 * else holds the dragon.
	 */
	private static final ThreadLocal<WeakHashMap<SoulfireDragonEntity, Look>> LOOKS = ThreadLocal.withInitial(WeakHashMap::new);

	private static final class Look {
		/**
		 * The starting value makes the first tick call miss the equality check and run the update.
		 */
		int tick = Integer.MIN_VALUE;
		float yaw;
		float pitch;
		float oldYaw;
		float oldPitch;
	}

	/**
	 * Each bone row holds nine floats: rotation in radians, position divided by 16, and scale,
	 * each for x, y and z.
	 */
	private record Pose(float[][] bones) {
	}

	private static final class Assets {
		/**
		 * Loaded once, the first time Assets is touched.
		 */
		static final Map<String, Pose> POSES = load();

		private static Map<String, Pose> load() {
			if (!ModList.get().isLoaded("iceandfire"))
				return Map.of();
			try {
				Map<String, Pose> poses = new HashMap<>();
				for (String name : new String[] {"ground", "hovering", "diving", "attack_stream_breath",
						"flight1", "flight2", "flight3", "flight4", "flight5", "flight6",
						"walk1", "walk2", "walk3", "walk4"}) {
					Path file = ModList.get().getModFileById("iceandfire").getFile().findResource(
						"assets/iceandfire/models/tabula/firedragon/firedragon_" + name + ".tbl");
					// The .tbl file is opened as a zip archive; only its model.json entry is
					// parsed, then the loop stops.
					try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file))) {
						for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
							if (!entry.getName().equals("model.json"))
								continue;
							JsonObject json = JsonParser
								.parseString(new String(zip.readAllBytes(), StandardCharsets.UTF_8))
								.getAsJsonObject();
							float[][] bones = new float[BONES.length][];
							read(json.getAsJsonArray("cubes"), bones);
							// One missing bone throws, the catch below discards every pose, and
							// position then returns null.
							for (float[] bone : bones)
								if (bone == null)
									throw new IllegalArgumentException("Missing muzzle bone in " + name);
							poses.put(name, new Pose(bones));
							break;
						}
					}
				}
				return Map.copyOf(poses);
			} catch (Exception failure) {
				FensaTor.LOGGER.warn(
					"Soulfire riding muzzle geometry unavailable; retain legacy fallback", failure);
				return Map.of();
			}
		}

		/**
		 * Walks the cube tree recursively; if a bone name appears twice, the later cube overwrites
		 * the earlier one.
		 */
		private static void read(JsonArray cubes, float[][] target) {
			for (JsonElement element : cubes) {
				JsonObject cube = element.getAsJsonObject();
				String name = cube.get("name").getAsString();
				for (int i = 0; i < BONES.length; i++)
					if (BONES[i].equals(name)) {
						float[] bone = new float[9];
						for (int axis = 0; axis < 3; axis++) {
							bone[axis] = cube.getAsJsonArray("rotation").get(axis).getAsFloat() * 0.017453292F;
							bone[axis + 3] = cube.getAsJsonArray("position").get(axis).getAsFloat() / 16.0F;
							bone[axis + 6] = cube.getAsJsonArray("scale").get(axis).getAsFloat();
						}
						target[i] = bone;
					}
				if (cube.has("children"))
					read(cube.getAsJsonArray("children"), target);
			}
		}
	}

	private SoulfireRidingMuzzle() {
	}

	public static void tick(SoulfireDragonEntity dragon) {
		if (!dragon.isRiderControlled()) {
			LOOKS.get().remove(dragon);
			return;
		}
		Look look = LOOKS.get().computeIfAbsent(dragon, unused -> new Look());
		// Repeated calls with the same f_19797_ value leave the look unchanged, so smoothing
		// advances once per counter step.
		if (look.tick == dragon.f_19797_)
			return;
		look.tick = dragon.f_19797_;
		look.oldYaw = look.yaw;
		look.oldPitch = look.pitch;
		// The head follows more slowly while breathing.
		float response = dragon.isBreathing() ? 0.10F : 0.22F;
		// The target is clamped to ±55 and approached by the response fraction, e.g. yaw 0 toward
		// 40 at 0.22 moves to 8.8.
		look.yaw = Mth.m_14177_(look.yaw + Mth.m_14177_(Mth.m_14036_(dragon.syncedHeadYaw(), -55.0F, 55.0F) - look.yaw) * response);
		look.pitch += (Mth.m_14036_(dragon.syncedHeadPitch(), -45.0F, 45.0F) - look.pitch) * response;
		look.oldYaw = look.yaw + Mth.m_14177_(look.oldYaw - look.yaw);
	}

	/**
	 * Rows are cloned so that blending never changes the shared POSES arrays.
	 */
	private static float[][] copy(Pose pose) {
		float[][] bones = new float[BONES.length][];
		for (int i = 0; i < bones.length; i++)
			bones[i] = pose.bones[i].clone();
		return bones;
	}

	/**
	 * Mth.m_14179_ is applied twice: alpha between first and second, then weight between target
	 * and that result; rotationsOnly limits it to the rotation slots.
	 */
	private static void blend(float[][] target, Pose first, Pose second, float alpha, float weight, boolean rotationsOnly) {
		for (int i = 0; i < target.length; i++)
			for (int axis = 0; axis < (rotationsOnly ? 3 : 6); axis++)
				target[i][axis] = Mth.m_14179_(weight, target[i][axis],
					Mth.m_14179_(alpha, first.bones[i][axis], second.bones[i][axis]));
	}

	/**
	 * Frames are numbered from 1; phase 7.25 with count 6 picks flight2 and flight3 with alpha
	 * 0.25.
	 */
	private static void cycle(float[][] target, String prefix, int count, float phase, float weight) {
		int index = Mth.m_14143_(Math.max(0.0F, phase));
		blend(target, Assets.POSES.get(prefix + ((index % count) + 1)),
			Assets.POSES.get(prefix + (((index + 1) % count) + 1)), phase - index, weight, false);
	}

	public static Vec3 position(SoulfireDragonEntity dragon) {
		if (!dragon.isRiderControlled() || Assets.POSES.isEmpty())
			return null;
		tick(dragon);
		Look look = LOOKS.get().get(dragon);
		float[][] bones = copy(Assets.POSES.get("ground"));
		if (dragon.isFlying() || dragon.isHovering()) {
			cycle(bones, "flight", 6, dragon.f_19797_ / 10.0F, 1.0F);
			if (dragon.isHovering())
				blend(bones, Assets.POSES.get("hovering"), Assets.POSES.get("hovering"), 0.0F, 0.60F, false);
			if (dragon.m_20184_().f_82480_ < -0.2D)
				blend(bones, Assets.POSES.get("diving"), Assets.POSES.get("diving"), 0.0F, 0.18F, false);
		} else {
			// The blend weight is amount times 3, capped at 1; amount 0.2 gives 0.6.
			float amount = dragon.f_267362_.m_267711_(1.0F);
			if (amount > 0.035F)
				cycle(bones, "walk", 4, dragon.f_267362_.m_267590_(1.0F) * 0.16F,
					Mth.m_14036_(amount * 3.0F, 0.0F, 1.0F));
		}
		if (dragon.isBreathing()) {
			// Blend the neck and head rotations halfway toward the stream breath pose.
			Pose stream = Assets.POSES.get("attack_stream_breath");
			// Starting at 1 leaves BodyUpper unchanged.
			for (int i = 1; i < bones.length; i++)
				for (int axis = 0; axis < 3; axis++)
					bones[i][axis] = Mth.m_14179_(0.50F, bones[i][axis], stream.bones[i][axis]);
		}
		for (int i = 1; i < 5; i++) {
			bones[i][0] += look.pitch * SHARES[i] * 0.017453292F;
			bones[i][1] += look.yaw * SHARES[i] * 0.017453292F;
		}
		if (dragon.isFlying() || dragon.isHovering())
			bones[0][2] += Mth.m_14036_(dragon.syncedAirBank(), -14.0F, 14.0F) * 0.75F * 0.017453292F;
		float scale = dragon.stageScale();
		Matrix4f transform = new Matrix4f()
			.rotateY((180.0F - dragon.f_20883_) * 0.017453292F)
			.scale(-scale, -scale, scale).translate(0.0F, -1.501F, 0.0F);
		// Each call post-multiplies, so every bone nests inside the previous one, rotating Z, then
		// Y, then X.
		for (float[] bone : bones)
			transform.translate(bone[3], bone[4], bone[5]).rotateZ(bone[2])
				.rotateY(bone[1]).rotateX(bone[0]).scale(bone[6], bone[7], bone[8]);
		// The mouth sits at a fixed offset in HeadFront's local space.
		Vector3f mouth = transform.transformPosition(new Vector3f(0.0F, 0.09375F, -0.3125F));
		return dragon.m_20182_().m_82520_(mouth.x, mouth.y, mouth.z);
	}
}
