/*
 * Drives a scripted worm strike: once the level's clock reaches startAt, tick spawns a registered
 * gum_worm mob, collects its body segments by reflection and moves the head and every segment
 * along a precomputed curve each call. plan fixes four points, entry, peak, impact and exit, and
 * chooses between a sloped arc and a vertical drop; at and poseSegments sample the matching path
 * function by age. The bite fires once, at biteAge, and the worm is removed after it has stayed
 * underground for 12 ticks in a row or once age passes 360. save and load persist all of this so a
 * strike can resume mid-flight.
 */
package fensator.knight;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import fensator.FensaTor;
import fensator.faction.QueenOwnerProtection;

public final class StaircaseWorm {
	
	/**
	 * Zero means no strike is scheduled, so tick does nothing; age is counted from this value.
	 */
	long startAt;
	float damage = 35.0F;
	private UUID wormId;
	/**
	 * UUIDs of body segments whose head UUID matched the spawned worm, kept in the order they were
	 * found; poseSegments spaces them back along the path in this order.
	 */
	private final List<UUID> segments = new ArrayList<>();
	private boolean started;
	private boolean bitten;
	private boolean finished;
	private boolean vertical;
	/**
	 * Counts consecutive buried checks after endAge, and resets to zero whenever any part shows
	 * above the ground.
	 */
	private int buriedTicks;
	private Vec3 entry;
	private Vec3 peak;
	private Vec3 impact;
	private Vec3 exit;
	
	private static final String PACKAGE = "com.github.alexmodguy.alexscaves.server.entity.living.";

	public boolean finished() {
		return this.finished;
	}

	/**
	 * Marks the bite as done so tick never deals damage; if the worm has not spawned yet, the
	 * whole strike ends at once.
	 */
	public void cancelBite() {
		this.bitten = true;
		if (!this.started) {
			this.finished = true;
		}
	}
	
	private int biteAge() { return this.vertical ? 76 : 38; }

	/**
	 * Both values equal biteAge plus 114, the length of the final impact-to-exit leg: 38 + 114 =
	 * 152 and 76 + 114 = 190.
	 */
	private int endAge() { return this.vertical ? 190 : 152; }

	private Vec3 at(int age) {
		return this.vertical ? verticalPath(age, this.entry, this.peak, this.impact, this.exit)
				: path(age, this.entry, this.peak, this.impact, this.exit);
	}

	public void tick(ServerLevel level, KnightHeadEntity head, UUID knightId, LivingEntity target) {
		// Ends the strike after 360 ticks even if burial was never detected.
		if (this.finished || this.startAt == 0 || level.m_46467_() < this.startAt) {
			return;
		}
		
		int age = (int) (level.m_46467_() - this.startAt);
		if (age > 360) {
			cleanup(head);
			this.finished = true;
			return;
		}
		
		try {
			// The first tick past startAt spawns the worm; any failure here sets finished so the
			// setup is never retried.
			if (!this.started) {
				this.started = true;
				ResourceLocation id = new ResourceLocation("alexscaves", "gum_worm");
				if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
					this.finished = true; return;
				}
				EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
				if (type == null) {
					this.finished = true; return;
				}
				Entity raw = type.m_20615_(level);
				if (!(raw instanceof Mob mob)) {
					this.finished = true; return;
				}
				// Aims at the centre of a live target's box, otherwise at the head's own position.
				this.impact = target != null && target.m_6084_() ? target.m_20191_().m_82399_() : head.m_20182_();
				plan(level, head, this.impact);
				
				mob.m_7678_(this.entry.f_82479_, this.entry.f_82480_, this.entry.f_82481_, 0.0F, -60.0F);
				mob.m_21557_(true);
				mob.m_20331_(true);
				mob.m_21530_();
				mob.f_19794_ = true;
				mob.getPersistentData().m_128379_("StaircaseSkillWorm", true);
				
				level.m_7967_(mob);
				this.wormId = mob.m_20148_();
				
				// Alex's Caves builds the body segments itself; collect the ones belonging to this head
				Class<?> segmentClass = Class.forName(PACKAGE + "GumWormSegmentEntity");
				segmentClass.getMethod("createWormSegmentsFor", raw.getClass(), int.class)
						.invoke(null, raw, 8);
				for (Entity e : level.m_8583_()) {
					if (segmentClass.isInstance(e) && raw.m_20148_().equals(segmentClass.getMethod("getHeadUUID").invoke(e))) {
						this.segments.add(e.m_20148_());
					}
				}
				FensaTor.LOGGER.info("[StaircaseWorm] started damage={} entry={} peak={} target={}", this.damage, this.entry, this.peak, this.impact);
			}
			
			// Later ticks find the worm by UUID; if it has gone, the strike ends and the remaining
			// segments are removed.
			Entity raw = this.wormId == null ? null : level.m_8791_(this.wormId);
			if (!(raw instanceof Mob worm)) {
				FensaTor.LOGGER.warn("[StaircaseWorm] unexpectedly missing at age {}", age);
				this.finished = true; cleanup(head); return;
			}
			
			// A sloped strike keeps re-aiming at a moving target during its 24-tick rise, then
			// commits; the vertical path is not retargeted.
			if (age < 24 && !this.vertical && target != null && target.m_6084_()) {
				this.impact = target.m_20191_().m_82399_();
			}
			Vec3 point = at(age);
			Vec3 next = at(age + 1);
			Vec3 direction = next.m_82546_(point);
			
			worm.m_21557_(true);
			worm.m_6710_(null);
			worm.f_19794_ = true;
			worm.m_20242_(true);
			worm.m_20256_(Vec3.f_82478_);
			worm.m_146884_(point);
			// When two samples coincide, the heading falls back to the entry-to-impact line, so
			// yaw is never computed from a zero vector; for example, facing +z gives yaw 0 and +x
			// gives -90.
			Vec3 facing = direction.m_165925_() > 1.0E-6 ? direction : this.impact.m_82546_(this.entry);
			worm.m_146922_((float) (-Math.atan2(facing.f_82479_, facing.f_82481_) * 180.0 / Math.PI));
			worm.f_20883_ = worm.m_146908_();
			worm.f_20885_ = worm.m_146908_();
			
			// For a sloped strike, leaping lasts until age 44 and biting covers ages 22 to 40.
			call(worm, "setLeaping", boolean.class, age < biteAge() + 6);
			call(worm, "setBiting", boolean.class, age >= 22 && age <= biteAge() + 2);
			
			float pitch = (float) (-Math.atan2(direction.f_82480_, Math.max(0.001, direction.m_165924_())) * 180.0 / Math.PI);
			if (this.vertical) {
				// Vertical pitch holds at -80 during the rise, then turns 5 degrees per tick,
				// reaching 90 at age 58; the sloped strike sweeps from -65 at age 12 to 85 at age
				// 38.
				pitch = age < 24 ? -80.0F : Math.min(90.0F, -80.0F + ((age - 24) * 5.0F));
			} else if (age >= 12 && age <= 38) {
				pitch = -65.0F + ((age - 12) * 150.0F / 26.0F);
			}
			// Marker lets other code tell this pose write apart from the worm's own
			worm.getPersistentData().m_128379_("StaircasePoseWrite", true);
			// finally clears the marker even if the reflective call throws, so it never stays set
			// on the worm.
			try {
				call(worm, "setTargetDigPitch", float.class, pitch);
			} finally {
				worm.getPersistentData().m_128473_("StaircasePoseWrite");
			}
			
			poseSegments(level, age);
			
			if (age == 1 || age == biteAge() + 5) {
				dust(level, head, age == 1 ? this.entry : this.impact);
			}
			// The mouth box spans the path from four ticks before the bite to two after, grown by
			// 1.8; for a sloped strike that is ages 34 to 40.
			if (age >= biteAge() && !this.bitten) {
				this.bitten = true;
				Entity knight = knightId == null ? null : level.m_8791_(knightId);
				AABB mouth = new AABB(at(biteAge() - 4), at(biteAge() + 2)).m_82400_(1.8);
				for (LivingEntity victim : level.m_45976_(LivingEntity.class, mouth)) {
					if (victim == worm || victim == knight || victim.m_20147_() || victim.m_5833_()) {
						continue;
					}
					if (head.playerOwner() != null && (head.playerOwner().equals(victim.m_20148_())
							|| head.playerOwner().equals(QueenOwnerProtection.ownerOf(victim)))) {
						continue;
					}
					// With a target set, only that entity can be hit; bystanders inside the box
					// are skipped.
					if (target != null && victim != target) {
						continue;
					}
					victim.m_6469_(level.m_269111_().m_269104_(worm,
							knight != null ? knight
									: head.playerOwner() == null ? null : level.m_46003_(head.playerOwner())),
							this.damage);
				}
				// The head is consumed once the bite fires, whether or not anything was hit.
				head.consumeHead();
				call(worm, "attemptPlayAttackNoise");
				
				FensaTor.LOGGER.info("[StaircaseWorm] bite damage={} at={}", this.damage, this.impact);
			}
			
			// Burial is checked only after the exit leg ends; 12 buried ticks in a row are needed,
			// so a worm that rises briefly restarts the count.
			if (age >= endAge()) {
				this.buriedTicks = fullyBuried(level) ? this.buriedTicks + 1 : 0;
				if (this.buriedTicks >= 12) {
					cleanup(head);
					this.finished = true;
				}
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			FensaTor.LOGGER.error("Staircase worm compatibility failed", e);
			cleanup(head);
			this.finished = true;
		}
	}

	/**
	 * Tries eight ground spots 5 blocks around the target and keeps the first with the most clear
	 * height above it (10 when nothing is hit within range). The peak height is that clearance
	 * minus 2, held to 0.6..6; for example, a clearance of 7 gives 5.
	 */
	private void plan(ServerLevel level, Entity head, Vec3 target) {
		double best = -1.0;
		Vec3 chosen = target;
		double height = 2.0;
		// Pick the surrounding ground spot with the most headroom as the emergence point
		for (int i = 0; i < 8; i++) {
			double angle = i * Math.PI / 4.0;
			Vec3 side = target.m_82520_(Math.cos(angle) * 5.0, 0.1, Math.sin(angle) * 5.0);
			BlockHitResult floor = level.m_45547_(new ClipContext(side, side.m_82520_(0.0, -18.0, 0.0),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, head));
			Vec3 ground = floor.m_6662_() == HitResult.Type.MISS ? target : floor.m_82450_();
			Vec3 top = ground.m_82520_(0.0, 0.3, 0.0);
			BlockHitResult roof = level.m_45547_(new ClipContext(top, top.m_82520_(0.0, 10.0, 0.0),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, head));
			double clear = roof.m_6662_() == HitResult.Type.MISS ? 10.0 : roof.m_82450_().f_82480_ - top.f_82480_;
			if (clear > best) {
				best = clear;
				chosen = ground;
				height = Math.max(0.6, Math.min(6.0, clear - 2.0));
			}
		}
		// The worm starts 4 below the chosen ground and peaks 45% of the way toward the target,
		// then its peak is pulled under any roof above the target.
		this.entry = chosen.m_82520_(0.0, -4.0, 0.0);
		this.peak = chosen.m_165921_(target, 0.45).m_82520_(0.0, height, 0.0);
		BlockHitResult roof = level.m_45547_(new ClipContext(target, target.m_82520_(0.0, height + 2.0, 0.0),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, head));
		if (roof.m_6662_() != HitResult.Type.MISS) {
			this.peak = new Vec3(this.peak.f_82479_, Math.min(this.peak.f_82480_, roof.m_82450_().f_82480_ - 1.5), this.peak.f_82481_);
		}
		// The exit lies 4 blocks past the target, along the line from the chosen spot, and 36
		// below it.
		this.exit = target.m_82549_(target.m_82546_(chosen).m_82541_().m_82490_(4.0)).m_82520_(0.0, -36.0, 0.0);

		// A vertical strike is only used when nothing blocks the sky around the target
		this.vertical = true;
		// Probes nine points on a 3-block grid, centre included, each 14 up; a hit at any of them
		// keeps the sloped arc.
		for (int dx = -3; dx <= 3; dx += 3) {
			for (int dz = -3; dz <= 3; dz += 3) {
				Vec3 base = target.m_82520_(dx, 0.2, dz);
				if (level.m_45547_(new ClipContext(base, base.m_82520_(0.0, 14.0, 0.0), ClipContext.Block.COLLIDER,
						ClipContext.Fluid.NONE, head)).m_6662_() != HitResult.Type.MISS) {
					this.vertical = false;
				}
			}
		}
		if (this.vertical) {
			this.peak = target.m_82520_(0.0, 11.0, 0.0);
			this.exit = target.m_82520_(0.0, -44.0, 0.0);
		}
	}

	/**
	 * Smoothstep rise over 32 ticks, a hover at the peak until 60, an accelerating dive until 76,
	 * then a linear sink to the exit over 114 ticks.
	 */
	public static Vec3 verticalPath(int age, Vec3 entry, Vec3 peak, Vec3 impact, Vec3 exit) {
		if (age <= 32) {
			double t = Math.max(0, age) / 32.0;
			return entry.m_165921_(peak, t * t * (3.0 - 2.0 * t));
		}
		if (age <= 60) {
			return peak;
		}
		if (age <= 76) {
			double t = (age - 60) / 16.0;
			return peak.m_165921_(impact, t * t);
		}
		return impact.m_165921_(exit, Math.min(1.0, (age - 76) / 114.0));
	}

	private void poseSegments(ServerLevel level, int age) {
		Vec3 front = at(age);
		// cursor is shared across segments, so each one keeps walking back from where the previous
		// one stopped.
		int cursor = age;
		// Place each segment 2.5 blocks further back along the path; past its start they trail straight down
		for (UUID id : this.segments) {
			Vec3 back = front;
			double distance = 0;
			while (cursor > 0 && distance < 2.5) {
				cursor--;
				Vec3 next = at(cursor);
				distance += back.m_82554_(next);
				back = next;
			}
			// At age 0 the path has no history, so each segment hangs a further 2.5 straight down:
			// entry minus 2.5, then minus 5.0.
			if (distance < 2.5) {
				back = back.m_82520_(0, -(2.5 - distance), 0);
			}
			
			Entity segment = level.m_8791_(id);
			if (segment != null) {
				Vec3 tangent = front.m_82546_(back);
				segment.f_19794_ = true;
				segment.m_146884_(back);
				segment.m_20256_(Vec3.f_82478_);
				Vec3 facing = tangent.m_165925_() > 1.0E-6 ? tangent : this.impact.m_82546_(this.entry);
				segment.m_146922_((float) (-Math.atan2(facing.f_82479_, facing.f_82481_) * 180.0 / Math.PI));
				segment.m_146926_((float) (-Math.atan2(tangent.f_82480_, Math.max(0.001, tangent.m_165924_())) * 180.0 / Math.PI));
				segment.f_19860_ = segment.m_146909_();
				segment.f_19859_ = segment.m_146908_();
			}
			front = back;
		}
	}

	/**
	 * At age 12, smoothstep gives t = 0.5, the midpoint of entry and peak; at age 31, (31-24)/14 =
	 * 0.5 squares to 0.25 of the way from peak to impact.
	 */
	public static Vec3 path(int age, Vec3 entry, Vec3 peak, Vec3 impact, Vec3 exit) {
		if (age <= 24) {
			double t = Math.max(0, age) / 24.0;
			t = t * t * (3.0 - 2.0 * t);
			return entry.m_165921_(peak, t);
		}
		if (age <= 38) {
			double t = (age - 24) / 14.0;
			return peak.m_165921_(impact, t * t);
		}
		double t = Math.min(1.0, (age - 38) / 114.0);
		return impact.m_165921_(exit, t);
	}

	/**
	 * getMethod finds only public methods, including inherited ones; any lookup or invoke failure
	 * reaches tick's catch, which removes the worm.
	 */
	private static void call(Entity e, String method, Class<?> type, Object value) throws ReflectiveOperationException {
		e.getClass().getMethod(method, type).invoke(e, value);
	}

	private static void call(Entity e, String method) throws ReflectiveOperationException {
		e.getClass().getMethod(method).invoke(e);
	}

	private static void dust(ServerLevel level, Entity head, Vec3 at) {
		// The particles take the state of the block at the given x and z, half a block below the
		// head's height.
		BlockPos pos = BlockPos.m_274561_(at.f_82479_, head.m_20186_() - 0.5, at.f_82481_);
		BlockState state = level.m_8055_(pos);
		if (!state.m_60795_()) {
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), at.f_82479_, pos.m_123342_() + 1, at.f_82481_,
					35, 1.0, 0.2, 1.0, 0.08);
		}
	}

	/**
	 * Casts down 64 blocks from 2 above the impact height at each part's x and z; with no hit, the
	 * surface counts as 24 below impact. A part whose box top is within 0.5 of that surface counts
	 * as unburied. Parts that can no longer be found are skipped.
	 */
	private boolean fullyBuried(ServerLevel level) {
		List<UUID> parts = new ArrayList<>(this.segments);
		if (this.wormId != null) {
			parts.add(this.wormId);
		}
		for (UUID id : parts) {
			Entity part = level.m_8791_(id);
			if (part == null) {
				continue;
			}
			Vec3 from = new Vec3(part.m_20185_(), this.impact.f_82480_ + 2.0, part.m_20189_());
			BlockHitResult floor = level.m_45547_(new ClipContext(from, from.m_82520_(0, -64, 0),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, part));
			double surface = floor.m_6662_() == HitResult.Type.MISS ? this.impact.f_82480_ - 24.0 : floor.m_82450_().f_82480_;
			if (part.m_20191_().f_82292_ >= surface - 0.5) {
				return false;
			}
		}
		return true;
	}

	public void cleanup(Entity head) {
		if (head.m_9236_() instanceof ServerLevel level) {
			for (UUID id : this.segments) {
				Entity e = level.m_8791_(id); if (e != null) e.m_146870_();
			}
			if (this.wormId != null) {
				Entity e = level.m_8791_(this.wormId); if (e != null) e.m_146870_();
			}
		}
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128405_("BuriedTicks", this.buriedTicks);
		tag.m_128356_("Start", this.startAt);
		tag.m_128350_("Damage", this.damage);
		tag.m_128379_("Vertical", this.vertical);
		tag.m_128379_("Started", this.started);
		tag.m_128379_("Bitten", this.bitten);
		tag.m_128379_("Finished", this.finished);
		if (this.wormId != null) {
			tag.m_128362_("Worm", this.wormId);
		}
		for (int i = 0; i < this.segments.size(); i++) {
			tag.m_128362_("Segment" + i, this.segments.get(i));
		}
		tag.m_128405_("Segments", this.segments.size());
		// The points are stored under indices 0 to 3 in the order entry, peak, impact, exit, which
		// point reads back by the same index.
		Vec3[] points = {this.entry, this.peak, this.impact, this.exit};
		for (int i = 0; i < points.length; i++) {
			if (points[i] != null) {
				tag.m_128347_("X" + i, points[i].f_82479_);
				tag.m_128347_("Y" + i, points[i].f_82480_);
				tag.m_128347_("Z" + i, points[i].f_82481_);
			}
		}
		return tag;
	}
	
	public void load(CompoundTag tag) {
		this.buriedTicks = tag.m_128451_("BuriedTicks");
		this.startAt = tag.m_128454_("Start");
		// Missing damage falls back to the field's default of 35.
		this.damage = tag.m_128441_("Damage") ? tag.m_128457_("Damage") : 35.0F;
		this.vertical = tag.m_128471_("Vertical");
		this.started = tag.m_128471_("Started");
		this.bitten = tag.m_128471_("Bitten");
		this.finished = tag.m_128471_("Finished");
		this.wormId = tag.m_128403_("Worm") ? tag.m_128342_("Worm") : null;
		this.segments.clear();
		for (int i = 0; i < tag.m_128451_("Segments"); i++) {
			this.segments.add(tag.m_128342_("Segment" + i));
		}
		// Points are restored only when X0 exists; otherwise the current values are left
		// unchanged.
		if (tag.m_128441_("X0")) {
			this.entry = point(tag, 0); this.peak = point(tag, 1); this.impact = point(tag, 2); this.exit = point(tag, 3);
		}
	}

	private static Vec3 point(CompoundTag tag, int i) {
		return new Vec3(tag.m_128459_("X" + i), tag.m_128459_("Y" + i), tag.m_128459_("Z" + i));
	}
}
