package fensator.brood;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import fensator.compat.iceandfire.NecromancyDiagnostics;
import fensator.compat.iceandfire.NecromancyOrders;
import fensator.network.C2SBroodSelectionPacket;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CBroodSelectionPacket;
import fensator.player.QueenData;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftItems;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireOrders;

/**
 * The scepter's selection logic on the server: which spiders and dragons the queen has selected,
 * and the orders given to that selection.
 *
 * <p>The selection is stored on the queen's data; her client only receives a flat array of
 * entity ids for the HUD and outlines.
 */
public final class BroodSelection {

	/** The box is this much wider than the volume dragged out, on every side. */
	private static final double BOX_MARGIN = 0.5D;

	/** The box is this much taller than the volume dragged out, in {@code +Y} and {@code -Y} alike. */
	public static final double BOX_VERTICAL_SLACK = 16.0D;

	private BroodSelection() {
	}

	/** Runs a scepter action sent by the client; ignored unless she holds the scepter. */
	public static void perform(ServerPlayer queen, C2SBroodSelectionPacket packet) {
		// Every client action, including RALLY and DESELECT, is dropped unless she holds the
		// scepter.
		if (!holdsScepter(queen)) {
			return;
		}
		switch (packet.action()) {
			case SELECT_VISIBLE -> selectVisible(queen, packet.candidates());
			case SELECT_SAME_TYPES -> selectSameTypes(queen);
			case HOLD_SELECTED -> standDown(queen);
			case FOLLOW_SELECTED -> followSelected(queen);
			case CYCLE_ORDER -> cycleOrder(queen);
			case FREE_ATTACK -> freeAttack(queen);
			case RALLY -> rallyHome(queen);
			case DESELECT -> deselect(queen);
			default -> {
			}
		}
	}

	/** Rallies through {@link QueenScepterCommands}; needs a server level. */
	private static void rallyHome(ServerPlayer queen) {
		if (queen.m_9236_() instanceof ServerLevel level) {
			QueenScepterCommands.rally(queen, level);
		}
	}

	private static void selectVisible(ServerPlayer queen, int[] candidates) {
		// The linked set drops duplicates and keeps insertion order, with spiders first and
		// dragons after them.
		Set<UUID> chosen = new LinkedHashSet<>();
		for (CommandableMinion spider : SpiderCommand.ownedLoaded(queen)) {
			// The client's candidates are matched only against her own loaded units. An id that is
			// not one of them never gets selected.
			if (claimed(candidates, spider.asMinion().m_19879_())) {
				chosen.add(spider.unitId());
			}
		}

		// Necromancy and soulfire dragons, matched against the same candidate ids.
		List<Entity> dragons = new ArrayList<>(NecromancyOrders.ownedLoaded(queen));
		dragons.addAll(SoulfireOrders.ownedLoaded(queen));
		for (Entity dragon : dragons) {
			if (claimed(candidates, dragon.m_19879_())) {
				chosen.add(dragon.m_20148_());
			}
		}

		NecromancyDiagnostics.log("select visible: candidates=" + candidates.length
				+ " dragons loaded=" + dragons.size() + " chosen=" + chosen.size());
		// Showing no units does not clear the selection. Clearing is the separate DESELECT action.
		if (chosen.isEmpty()) {
			// Nothing claimed: the current selection stays as it was.
			return;
		}
		applySelection(queen, chosen, Component.m_237110_(
				"message.spiderqueen_hungrycraft.select_visible", chosen.size()));
	}

	/** Whether the entity {@code id} is among the client's candidates. */
	private static boolean claimed(int[] candidates, int id) {
		for (int candidate : candidates) {
			if (candidate == id) {
				return true;
			}
		}
		return false;
	}

	private static void selectSameTypes(ServerPlayer queen) {
		List<CommandableMinion> brood = SpiderCommand.ownedLoaded(queen);
		Collection<UUID> current = selectionOf(queen);
		// With nothing selected, the notice reports that there is no selection.
		if (current.isEmpty()) {
			tellNobodyAnswered(queen);
			return;
		}

		// Entity types of the spiders currently selected.
		Set<EntityType<?>> species = new LinkedHashSet<>();
		for (CommandableMinion spider : brood) {
			if (current.contains(spider.unitId())) {
				species.add(spider.asMinion().m_6095_());
			}
		}

		// Dragons are not grouped by type: if any is selected, every commanded dragon joins.
		boolean dragons = false;
		for (Entity dragon : NecromancyOrders.commanded(queen)) {
			// The loop goes on after a match, and the result is only whether any dragon was
			// selected.
			dragons |= current.contains(dragon.m_20148_());
		}
		for (SoulfireDragonEntity dragon : SoulfireOrders.commanded(queen)) {
			dragons |= current.contains(dragon.m_20148_());
		}

		if (species.isEmpty() && !dragons) {
			tellNobodyAnswered(queen);
			return;
		}

		// Every loaded spider of a selected type joins, not only the ones already selected.
		// selectOnly then replaces the old selection.
		Set<UUID> chosen = new LinkedHashSet<>();
		for (CommandableMinion spider : brood) {
			if (species.contains(spider.asMinion().m_6095_())) {
				chosen.add(spider.unitId());
			}
		}
		if (dragons) {
			for (Entity dragon : NecromancyOrders.commanded(queen)) {
				chosen.add(dragon.m_20148_());
			}
			for (SoulfireDragonEntity dragon : SoulfireOrders.commanded(queen)) {
				chosen.add(dragon.m_20148_());
			}
		}
		applySelection(queen, chosen, Component.m_237110_(
				"message.spiderqueen_hungrycraft.select_same", chosen.size()));
	}

	/** Selects one specific unit. It must be hers. */
	public static void selectSingle(ServerPlayer queen, CommandableMinion target) {
		// A unit she does not own is ignored without a message.
		if (!target.isOwnedBy(queen)) {
			return;
		}
		applySelection(queen, List.of(target.unitId()), Component.m_237110_(
				"message.spiderqueen_hungrycraft.select_single", target.asMinion().m_5446_()));
	}

	/**
	 * Selects one of the queen's dragons; a part entity is resolved to its parent. Ignored unless
	 * it is her necromancy or soulfire dragon.
	 */
	public static void selectSingleDragon(ServerPlayer queen, Entity dragon) {
		// A hit on a part of a multi-part dragon is turned into its parent. The ownership checks
		// and the stored UUID then refer to the whole dragon.
		if (dragon instanceof PartEntity<?> part) {
			dragon = part.getParent();
		}
		if (!NecromancyOrders.isContractDragonOf(queen, dragon) && !SoulfireOrders.isSoulfireDragonOf(queen, dragon)) {
			return;
		}
		// Soulfire dragons reuse the single-unit message, and necromancy dragons get their own
		// key.
		applySelection(queen, List.of(dragon.m_20148_()), Component.m_237110_(
				SoulfireOrders.isSoulfireDragonOf(queen, dragon)
						? "message.spiderqueen_hungrycraft.select_single"
						: "message.spiderqueen_hungrycraft.necromancy.scepter_selected", dragon.m_5446_()));
	}

	/** Selects exactly the given spawned spiders. */
	public static void selectSpawned(ServerPlayer queen, Collection<UUID> spawned) {
		// An empty spawn leaves the current selection as it was.
		if (spawned.isEmpty()) {
			return;
		}
		applySelection(queen, spawned, Component.m_237110_(
				"message.spiderqueen_hungrycraft.spider_mine_selected", spawned.size()));
	}

	/**
	 * The box a drag selects: what you dragged out, widened on every side by
	 * {@link #BOX_MARGIN} and made {@link #BOX_VERTICAL_SLACK} taller in both directions.
	 */
	public static AABB selectionBox(Vec3 first, Vec3 second) {
		// Corners may come in any order, because min and max sort each axis. A drag from (0, 64,
		// 0) to (3, 60, 5) gives x from -0.5 to 3.5, y from 44 to 80 and z from -0.5 to 5.5.
		return new AABB(
				Math.min(first.f_82479_, second.f_82479_) - BOX_MARGIN,
				Math.min(first.f_82480_, second.f_82480_) - BOX_VERTICAL_SLACK,
				Math.min(first.f_82481_, second.f_82481_) - BOX_MARGIN,
				Math.max(first.f_82479_, second.f_82479_) + BOX_MARGIN,
				Math.max(first.f_82480_, second.f_82480_) + BOX_VERTICAL_SLACK,
				Math.max(first.f_82481_, second.f_82481_) + BOX_MARGIN);
	}

	/**
	 * Selects her spiders whose centre lies in the drag box and her dragons whose bounding box
	 * overlaps it.
	 */
	public static void selectBox(ServerPlayer queen, Vec3 first, Vec3 second) {
		if (!holdsScepter(queen)) {
			return;
		}
		AABB box = selectionBox(first, second);
		Set<UUID> chosen = new LinkedHashSet<>();
		for (CommandableMinion spider : SpiderCommand.ownedLoaded(queen)) {
			// A spider is tested at one point, its feet raised by half its height, so it counts
			// only when its middle is inside. A spider 0.9 tall standing at y=64 is tested at
			// y=64.45.
			if (box.m_82393_(spider.asMinion().m_20185_(),
					spider.asMinion().m_20186_() + spider.asMinion().m_20206_() * 0.5D,
					spider.asMinion().m_20189_())) {
				chosen.add(spider.unitId());
			}
		}
		// Necromancy and soulfire dragons are taken by overlap with the box.
		for (Entity dragon : NecromancyOrders.dragonsIn(queen, box)) {
			// Dragons are tested by overlap rather than by centre, so a large body sticking into
			// the box counts. The overlap test runs again here on whatever the lookup returned, so
			// only overlapping dragons are kept.
			if (box.m_82381_(dragon.m_20191_())) {
				chosen.add(dragon.m_20148_());
			}
		}
		for (SoulfireDragonEntity dragon : SoulfireOrders.unitsIn(queen, box)) {
			if (box.m_82381_(dragon.m_20191_())) {
				chosen.add(dragon.m_20148_());
			}
		}
		if (chosen.isEmpty()) {
			NecromancyDiagnostics.log("select box: nothing inside " + box + " (drag was empty of units)");
			return;
		}
		NecromancyDiagnostics.log("select box: chosen=" + chosen.size() + " from " + box);
		applySelection(queen, chosen, Component.m_237110_(
				"message.spiderqueen_hungrycraft.select_box", chosen.size()));
	}

	/** Orders a hold to spiders and dragons and reports how many answered. */
	private static void standDown(ServerPlayer queen) {
		int held = SpiderCommand.holdHere(queen) + NecromancyOrders.holdHere(queen)
				+ SoulfireOrders.holdHere(queen);
		// Each result is the number of units that answered, so a sum of zero means none did.
		if (held <= 0) {
			tellNobodyAnswered(queen);
			return;
		}
		tell(queen, Component.m_237110_(
				"message.spiderqueen_hungrycraft.hold_selected", held));
	}

	/**
	 * Cycles the order of the spiders and the dragons. Soulfire dragons are tried before the
	 * necromancy stance; a mixed selection reports the spiders' new order.
	 */
	private static void cycleOrder(ServerPlayer queen) {
		// Units are counted before any cycling, and the reported count includes all three groups.
		int units = SpiderCommand.commanded(queen).size() + NecromancyOrders.commanded(queen).size()
				+ SoulfireOrders.commanded(queen).size();
		SpiderOrderMode order = SpiderCommand.cycleOrder(queen);
		SpiderOrderMode dragonOrder = SoulfireOrders.cycleOrder(queen);
		// The necromancy stance is cycled only when the soulfire cycle returned null, so one
		// action cycles at most one kind of dragon.
		if (dragonOrder == null) {
			dragonOrder = NecromancyOrders.cycleStance(queen);
		}
		if (units <= 0 || (order == null && dragonOrder == null)) {
			tellNobodyAnswered(queen);
			return;
		}
		// With a mixed selection, the spiders' new order is the one shown.
		SpiderOrderMode shown = order != null ? order : dragonOrder;
		tell(queen, Component.m_237110_("message.spiderqueen_hungrycraft.spider_order",
				units, Component.m_237115_(shown.translationKey())));
	}

	/** Sends spiders and dragons to attack freely and reports how many went. */
	private static void freeAttack(ServerPlayer queen) {
		int sent = SpiderCommand.freeAttack(queen) + NecromancyOrders.freeAttack(queen)
				+ SoulfireOrders.freeAttack(queen);
		if (sent <= 0) {
			tellNobodyAnswered(queen);
			return;
		}
		tell(queen, Component.m_237110_(
				"message.spiderqueen_hungrycraft.command_free_attack", sent));
	}

	/** Calls the selected units to follow her. */
	private static void followSelected(ServerPlayer queen) {
		int called = SpiderCommand.followHere(queen) + NecromancyOrders.followHere(queen)
				+ SoulfireOrders.followHere(queen);
		if (called <= 0) {
			tellNobodyAnswered(queen);
			return;
		}
		tell(queen, Component.m_237110_(
				"message.spiderqueen_hungrycraft.command_follow_selected", called));
	}

	/** Why an order reached nobody: the selection was empty, or none of its units answered. */
	public static void tellNobodyAnswered(ServerPlayer queen) {
		if (SpiderCommand.hasSelection(queen)) {
			tell(queen, Component.m_237115_("message.spiderqueen_hungrycraft.command_none"));
		} else {
			tell(queen, Component.m_237115_("message.spiderqueen_hungrycraft.command_no_selection"));
		}
	}

	/** Replaces the selection, tells her, and syncs it to her client. */
	private static void applySelection(ServerPlayer queen, Collection<UUID> chosen, Component message) {
		// If the queen data is absent, the selection is left alone, but the message is still shown
		// and the sync sends an empty array.
		QueenDataCapability.get(queen).ifPresent(data -> data.broodSelection().selectOnly(chosen));
		tell(queen, message);
		sendSelection(queen);
	}

	private static void deselect(ServerPlayer queen) {
		QueenData data = QueenDataCapability.get(queen).orElse(null);
		// Clearing an empty selection shows no message and sends nothing.
		if (data == null || data.broodSelection().isEmpty()) {
			return;
		}
		data.broodSelection().clear();
		tell(queen, Component.m_237115_("message.spiderqueen_hungrycraft.selection_cleared"));
		sendSelection(queen);
	}

	// ---------------- Reading selection + pushing it to the client ----------------

	private static Collection<UUID> selectionOf(ServerPlayer queen) {
		return QueenDataCapability.get(queen)
				.<Collection<UUID>>map(data -> data.broodSelection().ids())
				.orElse(List.of());
	}

	/** Sends the selected *entity ids* (not the identity ids) for the client HUD + outline. */
	public static void sendSelection(ServerPlayer queen) {
		// While this field is null nothing is sent. tell uses the same guard.
		if (queen.f_8906_ == null) {
			return;
		}
		Collection<UUID> selected = selectionOf(queen);
		List<Integer> ids = new ArrayList<>();
		// An empty selection still sends an empty array, which clears the HUD and outlines on her
		// client.
		if (!selected.isEmpty()) {
			for (CommandableMinion spider : SpiderCommand.ownedLoaded(queen)) {
				if (selected.contains(spider.unitId())) {
					ids.add(spider.asMinion().m_19879_());
				}
			}
			// Dragon ids come from the dragon orders classes, which read the selection themselves.
			ids.addAll(NecromancyOrders.selectedEntityIds(queen));
			ids.addAll(SoulfireOrders.selectedEntityIds(queen));
		}

		int[] packed = new int[ids.size()];
		for (int i = 0; i < packed.length; i++) {
			packed[i] = ids.get(i);
		}
		HungryCraftNetwork.sendToPlayer(new S2CBroodSelectionPacket(packed), queen);
	}

	// ---------------- Helpers ----------------

	private static boolean holdsScepter(ServerPlayer queen) {
		// Either hand counts.
		for (InteractionHand hand : InteractionHand.values()) {
			if (queen.m_21120_(hand).m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) {
				return true;
			}
		}
		return false;
	}

	/** Action-bar notice plus a soft sound. */
	private static void tell(ServerPlayer queen, Component message) {
		if (queen.f_8906_ == null) {
			return;
		}
		queen.m_5661_(message, true);
		queen.m_9236_().m_6263_(null, queen.m_20185_(), queen.m_20186_(), queen.m_20189_(),
				SoundEvents.f_12435_, SoundSource.PLAYERS, 0.5F, 1.4F);
	}
}
