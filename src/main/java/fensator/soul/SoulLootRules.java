package fensator.soul;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import fensator.FensaTor;

/**
 * How many souls a container holds once it is opened, and which soul it pays.
 *
 * <p>Both parts come from data files. The count is drawn from a list of five
 * weights, the first the weight of an empty container and the next ones the
 * weights of one soul up to four. The soul is found through the families: each
 * family names the soul it pays and the structures and structure tags that
 * belong to it. A loot table may also be tied to a family, optionally with a
 * soul of its own, and loot tables can be ignored altogether.
 */
public final class SoulLootRules {

	/**
	 * Highest soul count a container can pay; count_weights must hold MAX_COUNT + 1 weights, one
	 * for each count from zero up to this.
	 */
	public static final int MAX_COUNT = 4;

	/** What a container pays when it is opened. */
	public record Drop(SoulFamily family, ResourceLocation soul, int count) {}

	/** What a container will pay, independent of the count rolled for it. */
	public record Plan(SoulFamily family, ResourceLocation soul) {}

	/** One family, the soul it pays and the structures and tags it claims. */
	private record Family(SoulFamily family, ResourceLocation soul, Set<ResourceLocation> structures, Set<ResourceLocation> tags) {

		/**
		 * Either kind of match is enough, and the first hit returns. Empty id and tag collections
		 * never claim.
		 */
		boolean claims(Collection<ResourceLocation> structureIds, Collection<ResourceLocation> tagIds) {
			for (ResourceLocation id : structureIds) {
				if (structures.contains(id)) {
					return true;
				}
			}
			for (ResourceLocation id : tagIds) {
				if (tags.contains(id)) {
					return true;
				}
			}
			return false;
		}
	}

	/** The family of one loot table and, if it names one, its own soul. */
	private record Table(SoulFamily family, @Nullable ResourceLocation soul) {}

	/**
	 * Everything one load produced. The constructor copies every collection, so a Book never
	 * changes once built.
	 */
	private static final class Book {

		private final List<Integer> weights;
		private final List<Family> families;
		private final Map<ResourceLocation, Table> tables;
		private final Set<ResourceLocation> ignored;

		private Book(List<Integer> weights, List<Family> families, Map<ResourceLocation, Table> tables, Set<ResourceLocation> ignored) {
			this.weights = List.copyOf(weights);
			this.families = List.copyOf(families);
			this.tables = Map.copyOf(tables);
			this.ignored = Set.copyOf(ignored);
		}

		/**
		 * All weights are zero, so rollCount returns 0 until files are applied.
		 */
		private static Book empty() {
			return new Book(zeroWeights(), List.of(), Map.of(), Set.of());
		}

		/** The soul a family pays, or null if no file names one for it. */
		@Nullable
		private ResourceLocation soulOf(SoulFamily family) {
			// The first match wins. applyFiles keeps one entry per family, so there is at most
			// one.
			for (Family candidate : families) {
				if (candidate.family() == family) {
					return candidate.soul();
				}
			}
			return null;
		}
	}

	/**
	 * Always replaced whole, never edited. It is volatile so a newly assigned Book is seen by
	 * other threads.
	 */
	private static volatile Book book = Book.empty();

	private SoulLootRules() {}

	/**
	 * What the container pays. An ignored loot table pays nothing. The first
	 * family that claims one of the structures or structure tags decides the
	 * family; the loot table's own soul only counts when the table belongs to
	 * that same family. Only when no family claims the place does the loot
	 * table alone decide. Without a soul of its own the family's soul is paid.
	 */
	public static Optional<Plan> resolve(Collection<ResourceLocation> structureIds, Collection<ResourceLocation> structureTags, @Nullable ResourceLocation lootTable) {
		// Read once so that this whole resolution uses a single load, even if applyFiles swaps the
		// book meanwhile.
		Book current = book;
		// The ignore list overrides everything, structure claims included.
		if (lootTable != null && current.ignored.contains(lootTable)) {
			return Optional.empty();
		}

		SoulFamily family = null;
		// Families keep the order in which they were first read, so when two claim the same place
		// the earlier one wins.
		for (Family candidate : current.families) {
			if (candidate.claims(structureIds, structureTags)) {
				family = candidate.family();
				break;
			}
		}

		Table table = lootTable == null ? null : current.tables.get(lootTable);
		ResourceLocation soul = null;
		if (family == null) {
			if (table == null) {
				return Optional.empty();
			}
			family = table.family();
			soul = table.soul();
		} else if (table != null && table.family() == family) {
			soul = table.soul();
		}
		// A table's family with no families entry of its own and no soul on the table gives no
		// plan.
		if (soul == null) {
			soul = current.soulOf(family);
		}
		return soul == null ? Optional.empty() : Optional.of(new Plan(family, soul));
	}

	/** The amount a container holds, by the loaded weights. */
	public static int rollCount(RandomSource random) {
		// Example: weights [6, 2, 1, 1, 0] total 10. A roll of 0–5 gives 0, 6–7 gives 1, 8 gives 2
		// and 9 gives 3. Count 4 has weight 0, so it is never drawn.
		List<Integer> weights = book.weights;
		int total = 0;
		for (int weight : weights) {
			total += weight;
		}
		// All-zero weights, as in the empty book, mean no souls and no draw with a zero total. A
		// sum that overflows and wraps negative also lands here.
		if (total <= 0) {
			return 0;
		}
		int roll = random.m_188503_(total);
		for (int count = 0; count < weights.size(); count++) {
			roll -= weights.get(count);
			if (roll < 0) {
				return count;
			}
		}
		// Reached only if the roll is not below the total.
		return 0;
	}

	/**
	 * The whole roll for one container. Empty means no soul, either because
	 * nothing pays here or because the count rolled was zero.
	 */
	public static Optional<Drop> roll(Collection<ResourceLocation> structureIds, Collection<ResourceLocation> structureTags, @Nullable ResourceLocation lootTable, RandomSource random) {
		Optional<Plan> plan = resolve(structureIds, structureTags, lootTable);
		if (plan.isEmpty()) {
			return Optional.empty();
		}
		// The count is rolled only once a plan exists, so places that pay nothing use no random
		// draw.
		int count = rollCount(random);
		return count <= 0 ? Optional.empty() : Optional.of(new Drop(plan.get().family(), plan.get().soul(), count));
	}

	/**
	 * The list held by the current book; it cannot be modified.
	 */
	public static List<Integer> countWeights() {
		return book.weights;
	}

	public static boolean isIgnored(ResourceLocation lootTable) {
		return book.ignored.contains(lootTable);
	}

	public static Optional<SoulFamily> familyOfStructure(ResourceLocation structureId) {
		for (Family family : book.families) {
			if (family.structures().contains(structureId)) {
				return Optional.of(family.family());
			}
		}
		return Optional.empty();
	}

	public static Optional<SoulFamily> familyOfTag(ResourceLocation tagId) {
		for (Family family : book.families) {
			if (family.tags().contains(tagId)) {
				return Optional.of(family.family());
			}
		}
		return Optional.empty();
	}

	public static Optional<ResourceLocation> soulOf(SoulFamily family) {
		return Optional.ofNullable(book.soulOf(family));
	}

	public static int familyCount() {
		return book.families.size();
	}

	public static int structureAliasCount() {
		int total = 0;
		for (Family family : book.families) {
			total += family.structures().size() + family.tags().size();
		}
		return total;
	}

	public static int tableCount() {
		return book.tables.size();
	}

	/**
	 * Rebuilds the rules from all files, read in id order. A later file adds
	 * aliases to a family it shares with an earlier one and replaces that
	 * family's soul; a file that cannot be read is skipped.
	 */
	static void applyFiles(Map<ResourceLocation, com.google.gson.JsonElement> files) {
		Map<ResourceLocation, Family> families = new LinkedHashMap<>();
		Map<ResourceLocation, Table> tables = new HashMap<>();
		Set<ResourceLocation> ignored = new HashSet<>();
		List<Integer> weights = zeroWeights();
		boolean weightsSeen = false;

		// Sorting by id makes the merge order, and so which file wins, independent of the order of
		// the given map.
		for (Map.Entry<ResourceLocation, com.google.gson.JsonElement> file : new TreeMap<>(files).entrySet()) {
			// Whatever a file merged before an exception stays merged; only the rest of that file
			// is skipped.
			try {
				com.google.gson.JsonElement element = file.getValue();
				if (element == null || !element.isJsonObject()) {
					FensaTor.LOGGER.warn("[SoulLoot] {} is not a json object, skipped", file.getKey());
					continue;
				}
				JsonObject root = element.getAsJsonObject();
				if (root.has("count_weights")) {
					// The last file in id order that declares weights wins outright. Weights are
					// not added up across files.
					weights = readWeights(root.get("count_weights"), file.getKey());
					weightsSeen = true;
				}
				readFamilies(root, file.getKey(), families);
				readTables(root, file.getKey(), tables);
				// Ignored tables accumulate across files, and no file can take one back out.
				ignored.addAll(readIds(root.get("ignored_loot_tables")));
			} catch (RuntimeException e) {
				FensaTor.LOGGER.warn("[SoulLoot] {} could not be read ({}), skipped", file.getKey(), e.getMessage());
			}
		}

		if (!weightsSeen) {
			FensaTor.LOGGER.warn("[SoulLoot] no file declares count_weights, no container holds a soul");
		}
		// The new book is built only after every file is read. Readers see the old rules or the
		// complete new ones, never a partial merge.
		book = new Book(weights, List.copyOf(families.values()), tables, ignored);
		FensaTor.LOGGER.info("[SoulLoot] {} families, {} structure aliases, {} loot tables, {} refused tables", familyCount(), structureAliasCount(), tableCount(), ignored.size());
	}

	static void reset() {
		book = Book.empty();
	}

	private static List<Integer> zeroWeights() {
		// Five zeros, one each for counts 0 to 4.
		List<Integer> zeros = new ArrayList<>(MAX_COUNT + 1);
		for (int count = 0; count <= MAX_COUNT; count++) {
			zeros.add(0);
		}
		return zeros;
	}

	private static List<Integer> readWeights(com.google.gson.JsonElement element, ResourceLocation file) {
		if (!element.isJsonArray()) {
			throw new IllegalArgumentException("count_weights must be a list");
		}
		JsonArray array = element.getAsJsonArray();
		// Exactly five entries are required; a shorter or longer list makes the whole file be
		// skipped.
		if (array.size() != MAX_COUNT + 1) {
			throw new IllegalArgumentException("count_weights must hold " + (MAX_COUNT + 1) + " weights, zero to " + MAX_COUNT);
		}
		List<Integer> weights = new ArrayList<>(array.size());
		for (int index = 0; index < array.size(); index++) {
			// getAsInt throws on a value that is not a number, which also skips the file.
			int weight = array.get(index).getAsInt();
			if (weight < 0) {
				throw new IllegalArgumentException("count_weights may not hold a negative weight");
			}
			weights.add(weight);
		}
		FensaTor.LOGGER.debug("[SoulLoot] {} sets the container weights {}", file, weights);
		return weights;
	}

	private static void readFamilies(JsonObject root, ResourceLocation file, Map<ResourceLocation, Family> families) {
		com.google.gson.JsonElement element = root.get("families");
		if (element == null || element.isJsonNull()) {
			return;
		}
		if (!element.isJsonArray()) {
			throw new IllegalArgumentException("families must be a list");
		}
		for (com.google.gson.JsonElement entry : element.getAsJsonArray()) {
			if (!entry.isJsonObject()) {
				throw new IllegalArgumentException("every family must be an object");
			}
			JsonObject family = entry.getAsJsonObject();
			SoulFamily id = readFamily(family, file);
			ResourceLocation soul = readSoul(family, file);
			// Entries merge by family, not by file. Structures and tags accumulate, while the
			// latest entry's soul replaces the earlier one.
			ResourceLocation key = familyKey(id);
			Family known = families.get(key);
			Set<ResourceLocation> structures = new LinkedHashSet<>();
			Set<ResourceLocation> tags = new LinkedHashSet<>();
			if (known != null) {
				structures.addAll(known.structures());
				tags.addAll(known.tags());
			}
			structures.addAll(readIds(family.get("structures")));
			tags.addAll(readIds(family.get("structure_tags")));
			// Putting an existing key keeps its place in the LinkedHashMap, so claim priority
			// stays with the first file that named the family.
			families.put(key, new Family(id, soul, Set.copyOf(structures), Set.copyOf(tags)));
		}
	}

	private static void readTables(JsonObject root, ResourceLocation file, Map<ResourceLocation, Table> tables) {
		com.google.gson.JsonElement element = root.get("loot_tables");
		if (element == null || element.isJsonNull()) {
			return;
		}
		if (!element.isJsonArray()) {
			throw new IllegalArgumentException("loot_tables must be a list");
		}
		for (com.google.gson.JsonElement entry : element.getAsJsonArray()) {
			if (!entry.isJsonObject()) {
				throw new IllegalArgumentException("every loot table must be an object");
			}
			JsonObject table = entry.getAsJsonObject();
			ResourceLocation id = readId(table, "table", file);
			SoulFamily family = readFamily(table, file);
			ResourceLocation soul = readSoulOrNull(table, file);
			// A later entry for the same table replaces the earlier one entirely, family and soul
			// alike.
			tables.put(id, new Table(family, soul));
		}
	}

	private static ResourceLocation familyKey(SoulFamily family) {
		return ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", family.id());
	}

	private static SoulFamily readFamily(JsonObject entry, ResourceLocation file) {
		String name = readText(entry, "family", file);
		// Matching ignores case and surrounding spaces; the error shows the name as written.
		return SoulFamily.byId(name.toLowerCase(java.util.Locale.ROOT).trim())
				.orElseThrow(() -> new IllegalArgumentException("family names one this mod does not know: " + name));
	}

	private static ResourceLocation readSoul(JsonObject entry, ResourceLocation file) {
		ResourceLocation soul = readSoulOrNull(entry, file);
		if (soul == null) {
			throw new IllegalArgumentException("a family has to name the soul it pays");
		}
		return soul;
	}

	@Nullable
	private static ResourceLocation readSoulOrNull(JsonObject entry, ResourceLocation file) {
		com.google.gson.JsonElement element = entry.get("soul");
		if (element == null || element.isJsonNull()) {
			return null;
		}
		ResourceLocation soul = ResourceLocation.m_135820_(element.getAsString());
		if (soul == null) {
			throw new IllegalArgumentException("soul must be the identity of an item");
		}
		// Checked at load time, so a soul the registry does not contain skips the file rather than
		// reaching a drop.
		if (!BuiltInRegistries.f_257033_.m_7804_(soul)) {
			throw new IllegalArgumentException("soul names an item that does not exist: " + soul);
		}
		return soul;
	}

	private static Set<ResourceLocation> readIds(@Nullable com.google.gson.JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return Set.of();
		}
		if (!element.isJsonArray()) {
			throw new IllegalArgumentException("aliases must be a list");
		}
		Set<ResourceLocation> ids = new LinkedHashSet<>();
		for (com.google.gson.JsonElement entry : element.getAsJsonArray()) {
			// getAsString throws on a nested array or object, which skips the file.
			ResourceLocation id = ResourceLocation.m_135820_(entry.getAsString());
			if (id == null) {
				throw new IllegalArgumentException("an alias is not an identity: " + entry);
			}
			ids.add(id);
		}
		return ids;
	}

	private static ResourceLocation readId(JsonObject entry, String key, ResourceLocation file) {
		ResourceLocation id = ResourceLocation.m_135820_(readText(entry, key, file));
		if (id == null) {
			throw new IllegalArgumentException(key + " must be a namespaced identity");
		}
		return id;
	}

	private static String readText(JsonObject entry, String key, ResourceLocation file) {
		com.google.gson.JsonElement element = entry.get(key);
		// A missing, non-primitive or blank value fails the file and names it in the message.
		if (element == null || !element.isJsonPrimitive() || element.getAsString().isBlank()) {
			throw new IllegalArgumentException(key + " is missing in " + file);
		}
		return element.getAsString();
	}
}
