/*
 * Keeps per-world saved data with one NBT record per queen owner, which limits each owner to one
 * active headless knight and carries its soul data across stashing, death and redeployment.
 * Knights report in through track, store and died. deliverSoul hands a pending soul item to the
 * owner. deploy either pulls the recorded active knight from wherever it was last seen or builds a
 * new one from the stored soul. Methods that change a record mark the data dirty afterwards.
 */
package fensator.knight;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.fml.ModList;

import fensator.brood.SpiderOrderMode;

public final class KnightRoster extends SavedData {
	/**
	 * Keyed by owner UUID; each tag may hold Owner, Active (the knight's UUID), Dimension,
	 * Position, Soul, PendingSoul and DefeatedGumWorm.
	 */
	private final Map<UUID, CompoundTag> records = new HashMap<>();

	public static KnightRoster get(MinecraftServer server) { return (KnightRoster) server.m_129783_().m_8895_().m_164861_(KnightRoster::load, KnightRoster::new, "headless_knight_roster"); }
	/**
	 * Entries without an Owner are dropped on load, and a later entry with the same Owner replaces
	 * an earlier one.
	 */
	private static KnightRoster load(CompoundTag data) { var r = new KnightRoster(); for (Tag tag : data.m_128437_("Owners", 10)) { var owners = (CompoundTag) tag; if (owners.m_128403_("Owner")) r.records.put(owners.m_128342_("Owner"), owners); } return r; }
	@Override public CompoundTag m_7176_(CompoundTag data) { var list = new ListTag(); records.values().forEach(v -> list.add(v.m_6426_())); data.m_128365_("Owners", list); return data; }
	/**
	 * Creates an empty record on first access without marking it dirty, so it is saved only after
	 * a later change.
	 */
	private CompoundTag record(UUID owner) { return records.computeIfAbsent(owner, k -> { var c = new CompoundTag(); c.m_128362_("Owner", k); return c; }); }

	public boolean isActive(UUID entity, String dimension) { return records.values().stream().anyMatch(c -> c.m_128403_("Active") && c.m_128342_("Active").equals(entity) && c.m_128461_("Dimension").equals(dimension)); }
	/**
	 * Knights with no owner are ignored. If the owner already has a different active knight, this
	 * one is discarded, which keeps one knight per owner. Otherwise its UUID, dimension id and
	 * packed block position are recorded.
	 */
	public void track(HeadlessKnightEntity knight) { var owner = knight.getQueenOwnerUUID(); if (owner == null) return; var entry = record(owner); if (entry.m_128403_("Active") && !entry.m_128342_("Active").equals(knight.m_20148_())) { knight.m_146870_(); return; } entry.m_128362_("Active", knight.m_20148_()); entry.m_128359_("Dimension", knight.m_9236_().m_46472_().m_135782_().toString()); entry.m_128356_("Position", knight.m_20183_().m_121878_()); m_77762_(); }

	public void store(HeadlessKnightEntity knight) {
		if (knight.getQueenOwnerUUID() == null || !knight.m_6084_()) return;
		var entry = record(knight.getQueenOwnerUUID());
		// Only the recorded knight, or any knight when none is active, may stash its soul.
		if (entry.m_128403_("Active") && !entry.m_128342_("Active").equals(knight.m_20148_())) return;
		entry.m_128365_("Soul", knight.soulData());
		entry.m_128473_("Active");
		m_77762_();
		knight.releaseChunkTickets();
		knight.m_146870_();
	}

	public void died(HeadlessKnightEntity knight) {
		var owner = knight.getQueenOwnerUUID();
		if (owner == null) return;
		var entry = record(owner);
		if (entry.m_128403_("Active") && !entry.m_128342_("Active").equals(knight.m_20148_())) return;
		entry.m_128365_("Soul", knight.soulData());
		entry.m_128473_("Active");
		// PendingSoul stays set until deliverSoul runs for the owner, so an owner who is offline
		// now can still get the item later.
		entry.m_128379_("PendingSoul", true);
		m_77762_();
		var player = knight.m_20194_().m_6846_().m_11259_(owner);
		if (player != null) deliverSoul(player);
	}

	public void deliverSoul(ServerPlayer player) {
		var entry = record(player.m_20148_());
		if (!entry.m_128471_("PendingSoul")) return;
		// An owner who already holds a soul item gets no second one, yet the pending flag is still
		// cleared.
		boolean has = player.m_150109_().m_36063_(new ItemStack(KnightRegistry.SOUL.get()));
		if (!has) {
			var soul = new ItemStack(KnightRegistry.SOUL.get());
			if (!player.m_150109_().m_36054_(soul)) player.m_36176_(soul, false);
		}
		entry.m_128473_("PendingSoul");
		m_77762_();
	}

	/**
	 * The first recorded kill always returns true. Later kills return true only when roll is below
	 * 0.05, so roll 0.03 gives true and 0.5 gives false.
	 */
	public boolean wormKillDrops(UUID player, double roll) { var entry = record(player); boolean first = !entry.m_128471_("DefeatedGumWorm"); entry.m_128379_("DefeatedGumWorm", true); m_77762_(); return first || roll < 0.05; }
	public boolean deploy(ServerPlayer player, BlockPos pos) { if (!ModList.get().isLoaded("alexscaves")) { player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.requires_alexscaves"), true); return false; } return deployAvailable(player, pos); }
	boolean deployAvailable(ServerPlayer player, BlockPos pos) {
		ServerLevel destination = player.m_284548_(); var entry = record(player.m_20148_()); HeadlessKnightEntity knight = null;
		if (entry.m_128403_("Active")) {
			ServerLevel source = player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(entry.m_128461_("Dimension"))));
			// If the knight isn't found, the chunk at its last recorded position is loaded and the
			// lookup is retried. The knight counts only if it is alive and owned by this player.
			if (source != null) { Entity e = source.m_8791_(entry.m_128342_("Active")); if (e == null) { source.m_46745_(BlockPos.m_122022_(entry.m_128454_("Position"))); e = source.m_8791_(entry.m_128342_("Active")); } if (e instanceof HeadlessKnightEntity k && k.m_6084_() && k.isOwnedBy(player)) knight = k; }
			// An active record whose knight can't be reached blocks deployment instead of spawning
			// a second knight.
			if (knight == null) { player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.knight_loading"), true); return false; }
		}
		boolean fresh = knight == null;
		// A fresh knight is built from the stored Soul tag but is not yet added to the world.
		if (fresh) { knight = KnightRegistry.KNIGHT.get().m_20615_(destination); if (knight == null) return false; knight.setQueenOwner(player.m_20148_()); knight.restoreSoul(entry.m_128469_("Soul")); }
		// Centres the knight's collision box on the target block, 0.01 above its floor, so pos
		// (10, 64, -3) gives (10.5, 64.01, -2.5).
		AABB box = knight.m_6972_(knight.m_20089_()).m_20384_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.01, pos.m_123343_() + 0.5);
		if (!destination.m_45756_(knight, box) || destination.m_46855_(box)) { player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.knight_blocked"), true); return false; }
		// Crossing dimensions uses a teleporter that places the knight at the same centred spot,
		// and the returned entity replaces the old reference.
		if (knight.m_9236_() != destination) { knight.releaseChunkTickets(); Entity changed = knight.changeDimension(destination, new ITeleporter() { @Override public Entity placeEntity(Entity entity, ServerLevel current, ServerLevel dest, float yaw, Function<Boolean, Entity> reposition) { Entity e = reposition.apply(false); if (e != null) e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.01, pos.m_123343_() + 0.5, yaw, 0.0F); return e; } }); if (!(changed instanceof HeadlessKnightEntity k)) return false; knight = k; }
		knight.releaseChunkTickets();
		knight.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.01, pos.m_123343_() + 0.5, player.m_146908_(), 0.0F); knight.clearTemporaryCommand(); knight.m_6710_(null); knight.setOrderMode(SpiderOrderMode.FOLLOW); knight.m_21573_().m_26573_();
		// Keeps the previous Active UUID before track overwrites it, so a failed spawn can restore
		// it.
		UUID previous = entry.m_128403_("Active") ? entry.m_128342_("Active") : null; track(knight);
		if (fresh && !destination.m_7967_(knight)) { if (previous == null) entry.m_128473_("Active"); else entry.m_128362_("Active", previous); m_77762_(); return false; }
		knight.updateChunkTickets(); return true;
	}
}
