/*
 * Decides, for each priced id, a base value and the acquisition surcharges that completion pricing
 * adds. capture reads amounts and rule lists from a JSON config and collects boss entities from
 * the config and the neoforge:bosses tag. It expands those entities into the item ids their loot
 * tables drop, then classifies each base id as dimensional and/or a boss drop. Bases come from
 * AutomaticPricing.baselines plus a flat value for fluid nodes, and per-id evidence records which
 * rules fired.
 */
package dev.sybevex.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import dev.sybevex.core.CompletionPricing;
import dev.sybevex.core.Money;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Base values and acquisition surcharges (standard, dimension, boss) for completion pricing.
 */
public final class CompletionAcquisition {
	/**
	 * All four maps are keyed by the same ids: bases, regular surcharges, surcharges used for
	 * anchors, and per-id evidence.
	 */
	public record Policy(Map<String, Long> bases, Map<String, Long> surcharges, Map<String, Long> anchorSurcharges,
		Map<String, Object> classifications) {
	}

	private CompletionAcquisition() {
	}

	/**
	 * Returns a new mutable sorted set, empty when the key is absent; capture depends on this
	 * mutability when it adds tagged bosses.
	 */
	private static Set<String> strings(JsonObject o, String key) {
		TreeSet<String> values = new TreeSet<>();
		if (o.has(key)) o.getAsJsonArray(key).forEach(e -> values.add(e.getAsString()));
		return values;
	}

	public static Set<String> excluded(JsonObject config) {
		return strings(config, "excludedItems");
	}

	public static Policy capture(MinecraftServer server, Map<String, Item> catalog, Set<String> graphIds,
		Map<String, String> blocked, Map<String, String> gates, JsonObject config) {
		// A disabled config returns an empty policy without reading other keys. When it is
		// enabled, each surcharge key must be present and whole, because longValueExact throws on
		// fractions or out-of-range values.
		if (!config.get("enabled").getAsBoolean()) return new Policy(Map.of(), Map.of(), Map.of(), Map.of());
		long standard = config.get("standardSurchargeCents").getAsBigDecimal().longValueExact();
		long dimension = config.get("dimensionSurchargeCents").getAsBigDecimal().longValueExact();
		long unknown = config.get("unknownAcquisitionSurchargeCents").getAsBigDecimal().longValueExact();
		long boss = config.get("bossSurchargeCents").getAsBigDecimal().longValueExact();
		Money.check(unknown); Money.check(standard); Money.check(dimension); Money.check(boss);
		Set<String> dimensionItems = strings(config, "dimensionItems");
		Set<String> dimensionNamespaces = strings(config, "dimensionNamespaces");
		Set<String> configuredBossItems = strings(config, "bossItems");
		TreeSet<String> bossItems = new TreeSet<>(configuredBossItems);
		TreeMap<String, Set<String>> bossSources = new TreeMap<>();
		TagKey<Item> dimensionTag = TagKey.create(Registries.ITEM, Identifier.parse("sybevex:dimension_products"));
		TagKey<Item> bossTag = TagKey.create(Registries.ITEM, Identifier.parse("sybevex:boss_products"));
		Set<String> bosses = strings(config, "bossEntities");
		TagKey<EntityType<?>> entityTag = TagKey.create(Registries.ENTITY_TYPE, Identifier.parse("neoforge:bosses"));
		GameAccess.tag(BuiltInRegistries.ENTITY_TYPE, entityTag).ifPresent(set -> set.forEach(h ->
			bosses.add(BuiltInRegistries.ENTITY_TYPE.getKey(h.value()).toString())));
		RegistryOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
		for (String entity : bosses) {
			Identifier key = Identifier.parse(entity);
			if (!BuiltInRegistries.ENTITY_TYPE.containsKey(key)) continue;
			// The loot table is looked up at <namespace>:entities/<path> of the entity; an EMPTY
			// result is skipped.
			ResourceKey<LootTable> loot = ResourceKey.create(Registries.LOOT_TABLE,
				Identifier.fromNamespaceAndPath(key.getNamespace(), "entities/" + key.getPath()));
			LootTable table = server.reloadableRegistries().getLootTable(loot);
			if (table == LootTable.EMPTY) continue;
			try {
				// The table is encoded to JSON so NaturalAcquisition.drops can list its item ids.
				// Each id is marked as a boss item and records its entity, and any runtime failure
				// silently drops that entity.
				for (String id : NaturalAcquisition.drops(LootTable.DIRECT_CODEC.encodeStart(ops, table).getOrThrow())) {
					bossItems.add(id);
					bossSources.computeIfAbsent(id, x -> new TreeSet<>()).add(entity);
				}
			} catch (RuntimeException ignored) {
			}
		}
		TreeMap<String, Long> bases = new TreeMap<>();
		TreeMap<String, Long> fees = new TreeMap<>();
		TreeMap<String, Long> anchorFees = new TreeMap<>();
		TreeMap<String, Object> classifications = new TreeMap<>();
		// Blocked ids get no base, and since bases drives the loop below, they appear in no output
		// map.
		AutomaticPricing.baselines(catalog).forEach((id, product) -> { if (!blocked.containsKey(id)) bases.put(id, product.buy()); });
		for (String id : graphIds) if (id.startsWith("@fluid/")) bases.put(id, 5000L);
		for (String id : bases.keySet()) {
			// Fluid ids lose their seven-character @fluid/ prefix before the namespace is read,
			// and the remaining id must contain a colon.
			String physical = id.startsWith("@fluid/") ? id.substring(7) : id;
			String namespace = physical.substring(0, physical.indexOf(':'));
			// Ids outside the catalog, including fluids, use an empty stack, so no tag rule
			// matches them.
			ItemStack stack = catalog.containsKey(id) ? new ItemStack(catalog.get(id)) : ItemStack.EMPTY;
			String gate = gates.getOrDefault(id, "");
			boolean dimensional = dimensionItems.contains(id) || dimensionNamespaces.contains(namespace)
				|| stack.is(dimensionTag)
				|| gate.contains("minecraft:story/enter_the_end") || gate.contains("minecraft:story/enter_the_nether");
			boolean bossDrop = bossItems.contains(id) || stack.is(bossTag);
			// With standard 100, dimension 500 and boss 1000, a plain item pays 100 and a
			// dimensional boss drop pays 1600.
			long fee = CompletionPricing.add(CompletionPricing.add(standard, dimensional ? dimension : 0L), bossDrop ? boss : 0L);
			fees.put(id, fee);
			// The dimension part becomes at least the unknown amount: with unknown 300, the plain
			// item gets 100 + max(300, 0) = 400, while the dimensional boss drop stays at 1600.
			anchorFees.put(id, CompletionPricing.add(CompletionPricing.add(standard, Math.max(unknown, dimensional ? dimension : 0L)), bossDrop ? boss : 0L));
			TreeMap<String, Object> evidence = new TreeMap<>();
			evidence.put("standardSurchargeCents", standard);
			evidence.put("dimensionSurchargeCents", dimensional ? dimension : 0L);
			evidence.put("bossSurchargeCents", bossDrop ? boss : 0L);
			evidence.put("unknownAcquisitionSurchargeCents", unknown);
			evidence.put("dimensionFamilyRule", dimensionNamespaces.contains(namespace));
			evidence.put("dimensionItemRule", dimensionItems.contains(id));
			evidence.put("dimensionTag", stack.is(dimensionTag));
			evidence.put("dimensionGate", dimensional ? gate : "");
			// This flag covers configured items only; loot-derived boss status appears in
			// bossLootEntities.
			evidence.put("bossItemRule", configuredBossItems.contains(id));
			evidence.put("bossTag", stack.is(bossTag));
			evidence.put("bossLootEntities", bossSources.getOrDefault(id, Set.of()));
			classifications.put(id, evidence);
		}
		// Map.copyOf gives unmodifiable maps that do not keep the TreeMap ordering.
		return new Policy(Map.copyOf(bases), Map.copyOf(fees), Map.copyOf(anchorFees), Map.copyOf(classifications));
	}
}
