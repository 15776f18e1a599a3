/*
 * Turns a catalog of item ids into starting shop prices. baselines prices each item alone from a
 * material table, its rarity and name-based floors. estimate builds the same per-item fallback,
 * adds fixed anchors, turns the server's recipes into PriceEstimator recipes over catalog items,
 * and passes all three to PriceEstimator.estimate. Both paths share fallback, so changing a seed
 * or floor moves them together. acquisitionAnchor separately answers yes or no for one id.
 */
package dev.sybevex.minecraft;

import dev.sybevex.core.PriceEstimator;
import dev.sybevex.core.Product;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Estimates base buy prices for every item in the catalog from one-step recipes.
 * Seeds come from a table of material values, log/stem anchors and a rarity-based fallback.
 */
public final class AutomaticPricing {
	/** Material seed values; scaled by 10 when used as prices or anchors. */
	private static final Map<String, Long> MATERIALS = Map.ofEntries(
		Map.entry("cobblestone", 50L), Map.entry("stone", 60L), Map.entry("dirt", 25L),
		Map.entry("sand", 50L), Map.entry("gravel", 50L), Map.entry("netherrack", 40L),
		Map.entry("coal", 300L), Map.entry("charcoal", 300L),
		Map.entry("raw_copper", 500L), Map.entry("copper_ingot", 600L),
		Map.entry("raw_iron", 1000L), Map.entry("iron_ingot", 1200L),
		Map.entry("raw_gold", 1800L), Map.entry("gold_ingot", 2000L),
		Map.entry("redstone", 400L), Map.entry("lapis_lazuli", 600L),
		Map.entry("quartz", 700L), Map.entry("amethyst_shard", 800L),
		Map.entry("diamond", 10000L), Map.entry("emerald", 8000L),
		Map.entry("ancient_debris", 30000L), Map.entry("netherite_scrap", 32000L),
		Map.entry("netherite_ingot", 145000L),
		// Harvestable/natural materials.
		Map.entry("wheat", 150L), Map.entry("leather", 600L), Map.entry("string", 200L),
		Map.entry("snowball", 20L), Map.entry("clay_ball", 40L), Map.entry("clay", 160L),
		Map.entry("andesite", 60L), Map.entry("granite", 60L), Map.entry("diorite", 60L), Map.entry("tuff", 80L),
		Map.entry("blackstone", 50L), Map.entry("basalt", 80L), Map.entry("end_stone", 200L), Map.entry("obsidian", 1000L),
		Map.entry("bone", 200L), Map.entry("rotten_flesh", 50L), Map.entry("gunpowder", 100L),
		Map.entry("feather", 80L), Map.entry("egg", 100L), Map.entry("spider_eye", 100L),
		Map.entry("rabbit_foot", 1000L), Map.entry("rabbit_hide", 200L),
		Map.entry("ink_sac", 100L), Map.entry("glow_ink_sac", 200L),
		Map.entry("phantom_membrane", 1500L), Map.entry("breeze_rod", 1000L),
		Map.entry("prismarine_crystals", 300L), Map.entry("prismarine_shard", 200L),
		Map.entry("honeycomb", 100L), Map.entry("potato", 100L), Map.entry("carrot", 100L),
		Map.entry("beetroot", 100L), Map.entry("melon_slice", 50L), Map.entry("apple", 150L),
		Map.entry("sweet_berries", 50L), Map.entry("glow_berries", 50L),
		Map.entry("kelp", 25L), Map.entry("bamboo", 25L), Map.entry("cocoa_beans", 100L),
		Map.entry("sugar_cane", 100L), Map.entry("cactus", 100L), Map.entry("pumpkin", 200L),
		Map.entry("white_wool", 200L), Map.entry("porkchop", 500L), Map.entry("beef", 500L),
		Map.entry("chicken", 500L), Map.entry("mutton", 500L), Map.entry("rabbit", 500L),
		Map.entry("cod", 500L), Map.entry("salmon", 500L), Map.entry("tropical_fish", 500L),
		Map.entry("pufferfish", 500L),
		Map.entry("slime_ball", 800L), Map.entry("ender_pearl", 3000L),
		Map.entry("blaze_rod", 2500L), Map.entry("ghast_tear", 5000L),
		Map.entry("nether_star", 250000L), Map.entry("elytra", 150000L),
		Map.entry("dragon_egg", 500000L), Map.entry("totem_of_undying", 80000L),
		Map.entry("nautilus_shell", 6000L), Map.entry("heart_of_the_sea", 50000L),
		Map.entry("echo_shard", 20000L), Map.entry("trident", 60000L), Map.entry("heavy_core", 150000L)
	);

	private AutomaticPricing() {
	}

	/** Whether a repeatably harvestable or inherent resource is seeded as an acquisition anchor. */
	public static boolean acquisitionAnchor(String id) {
		// Only the minecraft namespace can qualify; other ids return false before any item stack
		// is built.
		if (!id.startsWith("minecraft:")) return false;
		String path = id.substring(id.indexOf(':') + 1);
		// Cheap name checks run first, so any minecraft path ending in _log or _stem counts
		// without consulting tags.
		if (MATERIALS.containsKey(path) || path.endsWith("_log") || path.endsWith("_stem")) return true;
		// Remaining ids are judged by item tags (flowers, leaves, saplings) on a default stack,
		// then by a fixed list of paths.
		ItemStack stack = new ItemStack(GameAccess.registeredItem(id));
		return stack.is(TagKey.create(Registries.ITEM, Identifier.parse("minecraft:flowers")))
			|| stack.is(ItemTags.LEAVES) || stack.is(ItemTags.SAPLINGS)
			|| Set.of("brown_mushroom", "red_mushroom", "brown_mushroom_block", "red_mushroom_block",
			"crimson_fungus", "warped_fungus", "azalea", "flowering_azalea", "moss_block", "vine",
			"twisting_vines", "weeping_vines", "lily_pad", "sea_pickle", "small_dripleaf", "big_dripleaf",
			"short_grass", "tall_grass", "fern", "large_fern", "wheat_seeds", "beetroot_seeds",
			"melon_seeds", "pumpkin_seeds", "nether_wart", "sugar_cane", "cactus", "dead_bush",
			"rooted_dirt", "podzol", "mycelium", "mud", "crimson_roots", "warped_roots",
			"seagrass", "pitcher_pod", "torchflower_seeds", "dragon_breath").contains(path);
	}

	/**
	 * Prices each catalog item without recipes, sorted by id. Buy never drops below 40, and sell
	 * is a quarter of buy rounded down to a multiple of 10, with a floor of 10.
	 */
	public static Map<String, Product> baselines(Map<String, Item> catalog) {
		TreeMap<String, Product> values = new TreeMap<>();
		catalog.forEach((id, item) -> {
			long buy = Math.max(40L, fallback(id.substring(id.indexOf(':') + 1), item));
			// Integer division does the rounding: buy 5000 gives 5000/4=1250, /10=125, *10=1250;
			// buy 50 gives 12, then 1, then 10.
			values.put(id, new Product(buy, Math.max(10L, buy / 4 / 10 * 10), true, true));
		});
		return values;
	}

	/**
	 * Builds three estimator inputs: a fallback for every catalog id, anchors for known materials
	 * and wood, and one recipe per usable server recipe.
	 */
	public static Map<String, PriceEstimator.Estimate> estimate(MinecraftServer server, Map<String, Item> catalog) {
		TreeMap<String, Long> fallback = new TreeMap<>();
		HashMap<String, Long> anchors = new HashMap<>();
		catalog.forEach((id, item) -> {
			String path = id.substring(id.indexOf(':') + 1);
			long value = fallback(path, item);
			fallback.put(id, value);
			// MATERIALS anchors require the minecraft namespace, but the log/stem branch does not,
			// so a modded *_log is also anchored at 2000.
			if (id.startsWith("minecraft:") && MATERIALS.containsKey(path)) anchors.put(id, MATERIALS.get(path) * 10L);
			else if (path.endsWith("_log") || path.endsWith("_stem")) anchors.put(id, 2000L);
		});

		ArrayList<PriceEstimator.Recipe> recipes = new ArrayList<>();
		int skipped = 0;
		ArrayList<RecipeHolder<?>> holders = new ArrayList<>(server.getRecipeManager().getRecipes());
		// Stable ordering = deterministic, reproducible prices.
		holders.sort(Comparator.comparing(GameAccess::recipeId));
		for (RecipeHolder<?> holder : holders) {
			try {
				Recipe<?> recipe = holder.value();
				if (recipe.isSpecial()) continue;
				// An output is kept only when it has exactly its item's default components and the
				// item is in the catalog; otherwise a stack with custom data would be priced as
				// its plain item.
				ItemStack output = GameAccess.primaryResult(server, recipe);
				if (output.isEmpty() || !ItemStack.isSameItemSameComponents(output, new ItemStack(output.getItem()))) continue;
				String out = BuiltInRegistries.ITEM.getKey(output.getItem()).toString();
				if (!catalog.containsKey(out)) continue;

				ArrayList<List<String>> ingredients = new ArrayList<>();
				boolean complete = true;
				for (Ingredient ingredient : GameAccess.ingredients(recipe)) {
					// Ingredients that offer no choices are dropped rather than invalidating the
					// recipe.
					if (GameAccess.choices(ingredient).isEmpty()) continue;
					// The TreeSet sorts and deduplicates alternatives, so each slot lists its
					// choices in a stable order.
					TreeSet<String> choices = new TreeSet<>();
					for (ItemStack choice : GameAccess.choices(ingredient)) {
						if (choice.isEmpty() || !ItemStack.isSameItemSameComponents(choice, new ItemStack(choice.getItem()))) continue;
						String id = BuiltInRegistries.ITEM.getKey(choice.getItem()).toString();
						if (catalog.containsKey(id)) choices.add(id);
					}
					// If no alternative for a slot is a plain catalog item, the whole recipe is
					// abandoned because it cannot be priced from catalog items.
					if (choices.isEmpty()) { complete = false; break; }
					ingredients.add(List.copyOf(choices));
				}
				// A recipe whose ingredients all had no choices ends with an empty list and is not
				// recorded.
				if (complete && !ingredients.isEmpty()) {
					// Cooking recipes carry a process cost of 750 against 250 for all others, and
					// the output count travels with the recipe.
					long process = recipe instanceof AbstractCookingRecipe ? 750L : 250L;
					recipes.add(new PriceEstimator.Recipe(out, output.getCount(), ingredients, process));
				}
			} catch (RuntimeException scanError) {
				// A failure in a single recipe is counted and logged at debug level instead of
				// aborting the scan.
				skipped++;
				ShopRuntime.LOG.debug("No se pudo estimar receta {}", holder.id(), scanError);
			}
		}
		ShopRuntime.LOG.info("Precios base: {} recetas interpretadas, {} recetas omitidas por error", recipes.size(), skipped);
		return PriceEstimator.estimate(fallback, anchors, recipes);
	}

	/**
	 * Recipe-free price in the same units as the x10 anchors. Order matters: a MATERIALS entry
	 * wins outright, rarity then sets a base, one name floor may raise it, and logs or stems are
	 * flattened to 2000 whatever their rarity.
	 */
	private static long fallback(String path, Item item) {
		if (MATERIALS.containsKey(path)) return MATERIALS.get(path) * 10L;
		long rarity = switch (new ItemStack(item).getRarity()) {
			case COMMON -> 500L;
			case UNCOMMON -> 2500L;
			case RARE -> 10000L;
			case EPIC -> 50000L;
		};
		// Only the first matching name rule applies: a COMMON item whose path has both netherite
		// and diamond gets max(500, 175000), so 1750000 after scaling.
		if (path.contains("netherite")) rarity = Math.max(rarity, 175000L);
		else if (path.contains("diamond")) rarity = Math.max(rarity, 30000L);
		else if (path.contains("emerald")) rarity = Math.max(rarity, 25000L);
		else if (path.endsWith("_ore")) rarity = Math.max(rarity, 2000L);
		else if (path.endsWith("_ingot")) rarity = Math.max(rarity, 1200L);
		if (path.endsWith("_log") || path.endsWith("_stem")) return 2000L;
		return rarity * 10L;
	}
}
