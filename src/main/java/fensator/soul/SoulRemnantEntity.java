package fensator.soul;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidType;

import fensator.brood.SpiderMinionEntity;
import fensator.registry.HungryCraftEntities;

/**
 * The souls a player left behind, lying where they were dropped.
 *
 * It stays while its record in SoulRemnantData is still the owner's active
 * one and removes itself otherwise. It is claimed when its owner comes close,
 * or when one of the owner's spiders does while the owner is online; the
 * stored souls then go to the owner.
 */
public class SoulRemnantEntity extends Entity {

	private static final String TAG_OWNER = "RemnantOwner";
	private static final String TAG_TOKEN = "RemnantToken";
	private static final String TAG_SOULS = "RemnantSouls";

	/**
	 * A scan sets the cooldown to 5, and the next five ticks count it down. The sixth tick scans
	 * again, so claimants are checked every 6 ticks.
	 */
	private static final int SCAN_INTERVAL_TICKS = 5;
	private static final double OWNER_CLAIM_MARGIN = 0.9;
	/**
	 * Spiders get a wider margin than the owner.
	 */
	private static final double SPIDER_CLAIM_MARGIN = 1.6;

	@Nullable
	private UUID owner;
	@Nullable
	private UUID token;
	private long storedSouls;

	private int scanCooldown;

	public SoulRemnantEntity(EntityType<? extends SoulRemnantEntity> entityType, Level level) {
		super(entityType, level);
		this.f_19794_ = true;
		m_20242_(true);
		// Zero, so the first server tick after spawning scans straight away.
		this.scanCooldown = 0;
	}

	@Override
	protected void m_8097_() {
	}

	// Cannot be picked, pushed, collided with, attacked or hurt; it is only
	// claimed by coming close to it.

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	public boolean m_6063_() {
		return false;
	}

	@Override
	public boolean isPushedByFluid(FluidType fluidType) {
		return false;
	}

	@Override
	public boolean m_5829_() {
		return false;
	}

	@Override
	public boolean m_6097_() {
		return false;
	}

	@Override
	public boolean m_7313_(Entity attacker) {
		return true;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean m_6673_(DamageSource source) {
		return true;
	}

	@Override
	public boolean m_5825_() {
		return true;
	}

	@Override
	public boolean m_6128_() {
		return true;
	}

	@Override
	public boolean m_6090_() {
		return true;
	}

	@Override
	public boolean m_6072_() {
		return false;
	}

	// ---------------------------------------------------------------
	// Remnant state
	// ---------------------------------------------------------------

	public void setRemnant(UUID owner, UUID token, long souls) {
		this.owner = owner;
		this.token = token;
		// Negative amounts are stored as zero.
		this.storedSouls = Math.max(0L, souls);
	}

	@Nullable
	public UUID ownerUUID() {
		return this.owner;
	}

	@Nullable
	public UUID remnantToken() {
		return this.token;
	}

	public long storedSouls() {
		return this.storedSouls;
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// A missing owner or token loads as null, so the remnant removes itself on its next server
		// tick.
		this.owner = tag.m_128403_(TAG_OWNER) ? tag.m_128342_(TAG_OWNER) : null;
		this.token = tag.m_128403_(TAG_TOKEN) ? tag.m_128342_(TAG_TOKEN) : null;
		this.storedSouls = tag.m_128454_(TAG_SOULS);
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		if (this.owner != null) {
			tag.m_128362_(TAG_OWNER, this.owner);
		}
		if (this.token != null) {
			tag.m_128362_(TAG_TOKEN, this.token);
		}
		tag.m_128356_(TAG_SOULS, this.storedSouls);
	}

	@Nullable
	public static SoulRemnantEntity createAt(ServerLevel level, Vec3 pos, UUID owner, UUID token, long souls) {
		// Creation can return null, which callers must handle. The remnant is positioned here but
		// not added to any level.
		SoulRemnantEntity remnant = HungryCraftEntities.SOUL_REMNANT.get().m_20615_(level);
		if (remnant == null) {
			return null;
		}
		remnant.setRemnant(owner, token, souls);
		remnant.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0f, 0.0f);
		return remnant;
	}

	// ---------------------------------------------------------------
	// Claiming
	// ---------------------------------------------------------------

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().f_46443_) {
			return;
		}
		// Checked before the cooldown, so a superseded remnant disappears on the next tick rather
		// than at the next scan.
		if (!isStillTheRecordOfItsOwner()) {
			// superseded or orphaned: remove quietly
			m_146870_();
			return;
		}
		if (this.scanCooldown > 0) {
			this.scanCooldown--;
			return;
		}
		this.scanCooldown = SCAN_INTERVAL_TICKS;
		scanForClaimants();
	}

	public boolean isStillTheRecordOfItsOwner() {
		MinecraftServer server = this.m_9236_().m_7654_();
		if (server == null || this.owner == null || this.token == null) {
			return false;
		}
		// Only the token ties this entity to its record; a newer remnant for the same owner makes
		// this one stale.
		SoulRemnantData.ActiveRemnant record = SoulRemnantData.get(server).activeFor(this.owner);
		return record != null && record.token().equals(this.token);
	}

	private void scanForClaimants() {
		// the owner coming close to the remnant
		AABB ownerBox = m_20191_().m_82400_(OWNER_CLAIM_MARGIN);
		// Other players inside the box are passed over by tryClaimByPlayer.
		for (ServerPlayer player : this.m_9236_().m_45976_(ServerPlayer.class, ownerBox)) {
			if (tryClaimByPlayer(player)) {
				return;
			}
		}
		// one of the owner's spiders coming close claims it for the owner
		AABB spiderBox = m_20191_().m_82400_(SPIDER_CLAIM_MARGIN);
		// Reached only if no player claimed during this scan.
		for (SpiderMinionEntity spider : this.m_9236_().m_45976_(SpiderMinionEntity.class, spiderBox)) {
			if (tryClaimBySpider(spider)) {
				return;
			}
		}
	}

	public boolean tryClaimByPlayer(ServerPlayer player) {
		if (this.owner == null || !this.owner.equals(player.m_20148_())) {
			return false;
		}
		return tryClaim(player);
	}

	public boolean tryClaimBySpider(SpiderMinionEntity spider) {
		if (this.owner == null || !spider.isOwnedBy(this.owner)) {
			return false;
		}
		// A spider can claim only while the owner is online.
		ServerPlayer queen = resolveOwner();
		return queen != null && tryClaim(queen);
	}

	@Nullable
	protected ServerPlayer resolveOwner() {
		MinecraftServer server = this.m_9236_().m_7654_();
		return server == null || this.owner == null ? null : server.m_6846_().m_11259_(this.owner);
	}

	/**
	 * The single claim path. Removes its own record from the registry; if
	 * the record is already gone or belongs to another remnant, nothing is
	 * credited.
	 */
	public boolean tryClaim(ServerPlayer queen) {
		if (this.m_9236_().f_46443_ || this.owner == null || this.token == null) {
			return false;
		}
		// A dead owner cannot claim.
		if (!this.owner.equals(queen.m_20148_()) || !queen.m_6084_()) {
			return false;
		}
		MinecraftServer server = this.m_9236_().m_7654_();
		if (server == null) {
			return false;
		}
		// The record is removed before souls are credited. Of two claims in a row only the first
		// succeeds, so the souls are paid once.
		if (!SoulRemnantData.get(server).removeIfMatches(this.owner, this.token)) {
			return false;
		}
		Souls.addSouls(queen, this.storedSouls);
		SoulClaimFx.play(this);
		m_146870_();
		return true;
	}
}
