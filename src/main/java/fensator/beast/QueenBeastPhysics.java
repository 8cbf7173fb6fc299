package fensator.beast;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Velocity helpers for the transformed beast.
 */
public final class QueenBeastPhysics {
	private QueenBeastPhysics() {}

	public static boolean blocksExternalImpulse(Entity entity) {
		// Only players can be transformed, so this is always false for other entities.
		return QueenBeastState.isTransformed(entity);
	}

	/**
	 * Adds the impulse to the beast's velocity and marks it for a motion sync.
	 */
	public static void forceBeastImpulse(Entity beast, Vec3 impulse) {
		// A zero-length impulse returns before the velocity is changed or marked.
		if (beast == null || impulse == null || impulse.m_82556_() <= 0.0) return;
		beast.m_20256_(beast.m_20184_().m_82549_(impulse));
		beast.f_19864_ = true;
	}

	public static void forceBeastImpulse(Entity beast, double x, double y, double z) {
		forceBeastImpulse(beast, new Vec3(x, y, z));
	}
}
