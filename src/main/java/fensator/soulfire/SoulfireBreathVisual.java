/*
 * Builds the server-side picture of a dragon's breath jet and sends it to nearby players. send
 * picks observers under a per-player, per-tick packet budget, and only then calls sample. sample
 * scatters flame and smoke points through the jet cone and adds spreading surface points where the
 * jet's end meets blocks. Block raycasts from the dragon drop hidden points and shorten motions
 * that would run into blocks, and one packet built from the batch goes to each observer.
 */
package fensator.soulfire;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import fensator.network.HungryCraftNetwork;
import fensator.network.S2CSoulfireBreathVisualPacket;

public final class SoulfireBreathVisual {

	public static final double VIEW_DISTANCE = 96.0;

	public static final int MAX_CONTACTS = 3;

	public static final int MAX_SAMPLES = 32;

	public static final int MAX_PACKETS_PER_PLAYER_TICK = 24;

	public static final int MAIN = 0;
	public static final int SURFACE = 1;
	public static final int SMOKE = 2;

	/**
	 * 20 blocks gives 1.0, 50 gives 0.75, 80 gives 0.5, and past VIEW_DISTANCE it is 0.
	 */
	public static double density(double distance) {
		if (distance > VIEW_DISTANCE) return 0.0;
		if (distance <= 32.0) return 1.0;
		if (distance <= 64.0) return 0.75;
		return 0.5;
	}

	public static Vec3 tangent(Direction face) {
		Vec3 normal = Vec3.m_82528_(face.m_122436_());
		// A mostly vertical normal takes the X axis as helper, so the two are never nearly
		// parallel and the normalised cross product stays defined.
		Vec3 helper = Math.abs(normal.f_82480_) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
		return normal.m_82537_(helper).m_82541_();
	}

	/**
	 * Turns speed around the face plane by angle, then adds a 0.008 push off the surface and, for
	 * faces whose normal has no Y part, a 0.004 lift.
	 */
	public static Vec3 surfaceVelocity(Direction face, double angle, double speed) {
		Vec3 normal = Vec3.m_82528_(face.m_122436_());
		Vec3 side = tangent(face);
		Vec3 up = normal.m_82537_(side);
		return side.m_82490_(Math.cos(angle) * speed)
				.m_82549_(up.m_82490_(Math.sin(angle) * speed))
				.m_82549_(normal.m_82490_(0.008))
				.m_82520_(0.0, normal.f_82480_ == 0.0 ? 0.004 : 0.0, 0.0);
	}

	public static BlockHitResult clip(ServerLevel level, SoulfireDragonEntity dragon, Vec3 from, Vec3 to) {
		return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, dragon));
	}

	public record Sample(Vec3 position, Vec3 velocity, int kind) {}

	public record Contact(Vec3 position, Direction face) {}

	public record Batch(List<Sample> samples, List<Contact> contacts) {}

	// Per player: { last server tick seen, packets sent during that tick }
	private static final WeakHashMap<ServerPlayer, long[]> budgets = new WeakHashMap<>();

	public static Batch sample(ServerLevel level, SoulfireDragonEntity dragon, SoulfireBreath.Jet jet) {
		List<Sample> samples = new ArrayList<>();
		List<Contact> contacts = new ArrayList<>();

		// Stage 2 gives 11 flame slots, plus three smoke slots on even dragon ticks; hidden points
		// are skipped, so fewer samples can result.
		int flames = 9 + Math.max(0, dragon.getStage());
		int budget = flames + (dragon.f_19797_ % 2 == 0 ? 3 : 0);
		for (int i = 0; i < budget; i++) {
			boolean smoke = i >= flames;
			// Each slot jitters inside its own 1/flames slice of the reach; smoke slots wrap via i
			// % flames into the first three slices, near the mouth.
			double t = (i % flames + level.f_46441_.m_188500_()) / (double) flames;
			double along = jet.reach * t;
			// The square root spreads points evenly over the cross-section disk instead of
			// bunching them on the axis.
			double radius = jet.radiusAt(along) * Math.sqrt(level.f_46441_.m_188500_());
			double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
			Vec3 point = jet.origin.m_82549_(jet.aim.m_82490_(along))
					.m_82549_(jet.side.m_82490_(Math.cos(angle) * radius))
					.m_82549_(jet.up.m_82490_(Math.sin(angle) * radius));
			BlockHitResult cover = clip(level, dragon, jet.origin, point);
			if (cover.m_6662_() == HitResult.Type.BLOCK) continue;
			double speed = smoke ? 0.05 + level.f_46441_.m_188500_() * 0.05 : 0.28 * (0.85 + level.f_46441_.m_188500_() * 0.3);
			Vec3 velocity = jet.aim.m_82490_(speed);
			// Flames also fan outward along their own angle, by the cone's widening per block over
			// the first 24 blocks, times speed and 0.8.
			double spread = speed * (jet.radiusAt(24.0) - jet.radiusAt(0.0)) / 24.0 * 0.8;
			if (!smoke) velocity = velocity.m_82549_(jet.side.m_82490_(Math.cos(angle) * spread))
					.m_82549_(jet.up.m_82490_(Math.sin(angle) * spread));
			// Keeps sixteen steps of travel inside the reach: reach 20, along 18 and speed 0.28
			// give 2 / 4.48, about 0.45.
			velocity = velocity.m_82490_(Math.min(1.0, Math.max(0.0, jet.reach - along) / (speed * 16.0)));
			Vec3 step = point.m_82549_(velocity.m_82490_(16.0));
			BlockHitResult motionHit = clip(level, dragon, point, step);
			// If those sixteen steps would hit a block, they are shrunk to stop 0.04 short of it.
			if (motionHit.m_6662_() == HitResult.Type.BLOCK && velocity.m_82556_() > 1.0e-10) {
				velocity = velocity.m_82490_(Math.max(0.0, point.m_82554_(motionHit.m_82450_()) - 0.04) / (velocity.m_82553_() * 16.0));
			}
			samples.add(new Sample(point, velocity, smoke ? SMOKE : MAIN));
		}

		// Probe 0 lies on the axis, probes 1 to 8 every 45 degrees on a ring at 0.8 of the end
		// radius, all 0.1 past the reach.
		for (int i = 0; i < 9; i++) {
			double angle = (i - 1) * Math.PI / 4.0;
			double radius = i == 0 ? 0.0 : jet.radiusAt(jet.reach) * 0.8;
			Vec3 point = jet.origin.m_82549_(jet.aim.m_82490_(jet.reach + 0.1))
					.m_82549_(jet.side.m_82490_(Math.cos(angle) * radius))
					.m_82549_(jet.up.m_82490_(Math.sin(angle) * radius));
			BlockHitResult probe = clip(level, dragon, jet.origin, point);
			if (probe.m_6662_() != HitResult.Type.BLOCK) continue;
			boolean already = false;
			// A hit on the same face within 0.45 blocks of a kept contact is a duplicate.
			for (Contact contact : contacts)
				already |= contact.face() == probe.m_82434_() && contact.position().m_82557_(probe.m_82450_()) < 0.45 * 0.45;
			if (already || contacts.size() >= MAX_CONTACTS) continue;
			contacts.add(new Contact(probe.m_82450_(), probe.m_82434_()));
			Vec3 normal = Vec3.m_82528_(probe.m_82434_().m_122436_());
			Vec3 center = probe.m_82450_().m_82549_(normal.m_82490_(0.06));
			for (int p = 0; p < SoulfireSurfaceVisuals.SAMPLES_PER_CONTACT && samples.size() < MAX_SAMPLES; p++) {
				double phase = (p + level.f_46441_.m_188500_()) * Math.PI * 2.0 / SoulfireSurfaceVisuals.SAMPLES_PER_CONTACT;
				// Removing the push and lift again leaves an in-plane unit direction for placing
				// the start point.
				Vec3 unit = surfaceVelocity(probe.m_82434_(), phase, 1.0).m_82546_(normal.m_82490_(0.008))
						.m_82492_(0.0, normal.f_82480_ == 0.0 ? 0.004 : 0.0, 0.0);
				double radial = SoulfireSurfaceVisuals.INITIAL_RADIUS * Math.sqrt(level.f_46441_.m_188500_());
				Vec3 start = center.m_82549_(unit.m_82490_(radial));
				if (clip(level, dragon, center, start).m_6662_() == HitResult.Type.BLOCK) continue;
				double speed = SoulfireSurfaceVisuals.SPEED_MIN + level.f_46441_.m_188500_() * SoulfireSurfaceVisuals.SPEED_EXTRA;
				// Keeps the start offset plus LIFETIME steps within RADIUS of the contact.
				speed = Math.min(speed, (SoulfireSurfaceVisuals.RADIUS - radial) / SoulfireSurfaceVisuals.LIFETIME);
				Vec3 velocity = surfaceVelocity(probe.m_82434_(), phase, speed);
				Vec3 end = start.m_82549_(velocity.m_82490_(SoulfireSurfaceVisuals.LIFETIME));
				BlockHitResult motionHit = clip(level, dragon, start, end);
				if (motionHit.m_6662_() == HitResult.Type.BLOCK) {
					velocity = velocity.m_82490_(Math.min(1.0, Math.max(0.0, start.m_82554_(motionHit.m_82450_()) - 0.04) / (velocity.m_82553_() * SoulfireSurfaceVisuals.LIFETIME)));
				}
				samples.add(new Sample(start, velocity, SURFACE));
			}
		}
		return new Batch(List.copyOf(samples), List.copyOf(contacts));
	}

	public static void send(ServerLevel level, SoulfireDragonEntity dragon, SoulfireBreath.Jet jet) {
		List<ServerPlayer> observers = new ArrayList<>();
		for (ServerPlayer player : level.m_6907_()) {
			// 16384 is 128 squared: only players whose eyes are within 128 blocks of the origin
			// count.
			if (player.m_146892_().m_82557_(jet.origin) > 16384.0) continue;
			// The pair resets when the server tick changes; weak keys let entries of players no
			// longer referenced elsewhere be collected.
			long[] budget = budgets.computeIfAbsent(player, p -> new long[]{-1, 0});
			long tick = player.f_8924_.m_129921_();
			if (budget[0] != tick) {
				budget[0] = tick;
				budget[1] = 0;
			}
			// Post-increment passes calls 0 to 23 in a tick; later ones in that tick are skipped
			// for this player.
			if (budget[1]++ >= MAX_PACKETS_PER_PLAYER_TICK) continue;
			observers.add(player);
		}
		if (observers.isEmpty()) return;

		Batch batch = sample(level, dragon, jet);
		S2CSoulfireBreathVisualPacket packet = new S2CSoulfireBreathVisualPacket(
				level.m_46472_().m_135782_(), dragon.m_20148_(), level.m_46467_(),
				jet.origin, batch);
		for (ServerPlayer player : observers)
			HungryCraftNetwork.sendToPlayer(packet, player);
	}
}
