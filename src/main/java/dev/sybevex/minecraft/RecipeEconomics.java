/*
 * Converts recipe JSON into pricing data for ContextPricing: each input is a list of
 * interchangeable item or fluid ids, each output is a yield in fixed-point units, and extra is a
 * flat cost for heat, energy and priced fluids. The public processing entry points all funnel into
 * processResolved. It rewrites a few foreign recipe types into Create-shaped JSON and adds energy
 * or vat costs, then processNormalized dispatches to step for one operation or to sequence for
 * sequenced assembly. The caller supplies ingredient resolution, either as a tag lookup or as a
 * live resolver. Any shape the code cannot price throws IllegalArgumentException instead of
 * returning a partial result.
 */
package dev.sybevex.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.sybevex.core.ContextPricing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

public final class RecipeEconomics {
	/**
	 * Recipe types priced as a single step; every step of a sequenced assembly must also have one
	 * of these types.
	 */
	private static final Set<String> PROCESSING = Set.of(
		"create:mixing", "create:compacting", "create:crushing", "create:milling",
		"create:splashing", "create:haunting", "create:pressing", "create:cutting",
		"create:deploying", "create:filling", "create:emptying", "create:item_application",
		"create:sandpaper_polishing",
		"sliceanddice:cutting", "createaddition:rolling", "createaddition:charging",
		"create_new_age:energising",
		"createdieselgenerators:wire_cutting", "createdieselgenerators:hammering",
		"createdieselgenerators:compression_molding", "createdieselgenerators:basin_fermenting",
		"dndesires:sanding", "dndesires:hydraulic_compacting", "dndesires:seething",
		"tfmg:vat_machine_recipe", "mechanical_botany:insolating", "mechanical_botany:composting");

	/**
	 * Inputs and outputs come from step or sequence; extra sums the flat costs such as heat,
	 * energy, vat heat and fluids priced from the map.
	 */
	public record Parsed(List<ContextPricing.Input> inputs, List<ContextPricing.Yield> outputs,
		long extra, boolean reusable) {
	}

	private RecipeEconomics() {
	}

	public static Set<String> outputs(JsonObject json) {
		var ids = new TreeSet<String>();
		for (var key : List.of("result", "results", "output", "outputs")) {
			if (json.has(key)) collectOutput(json.get(key), ids);
		}
		return ids;
	}

	private static void collectOutput(JsonElement e, Set<String> ids) {
		if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(x -> collectOutput(x, ids));
			return;
		}
		var id = itemId(e);
		if (id != null) ids.add(e.isJsonObject() && e.getAsJsonObject().has("amount") ? fluidNode(id) : id);
	}

	/**
	 * Accepts a namespaced string, an object's item (which may itself be an object) or its id;
	 * returns null for fluid objects, strings without a colon and other shapes, and callers treat
	 * null as unsupported.
	 */
	private static String itemId(JsonElement e) {
		if (e == null || e.isJsonNull()) return null;
		if (e.isJsonPrimitive()) {
			return e.getAsString().contains(":") ? e.getAsString() : null;
		}
		if (!e.isJsonObject()) return null;
		var j = e.getAsJsonObject();
		if (j.has("fluid") || j.has("fluid_tag")) return null;
		if (j.has("item")) return itemId(j.get("item"));
		return j.has("id") ? j.get("id").getAsString() : null;
	}

	/**
	 * Reads count, falling back to a nested item object when the outer object has none; it
	 * defaults to 1 and rejects anything outside 1..2304.
	 */
	private static int count(JsonObject o) {
		if (!o.has("count") && o.has("item") && o.get("item").isJsonObject()) {
			return count(o.getAsJsonObject("item"));
		}
		var n = o.has("count") ? o.get("count").getAsInt() : 1;
		if (n < 1 || n > 2304) throw new IllegalArgumentException("Invalid count");
		return n;
	}

	/**
	 * Resolves one ingredient to its candidate ids: an array gives the sorted, deduplicated union
	 * of its elements, a tag goes through the caller's lookup, and typed or component ingredients
	 * are rejected.
	 */
	private static List<String> choices(JsonElement e, Function<String, List<String>> tags) {
		if (e.isJsonArray()) {
			var out = new TreeSet<String>();
			for (var x : e.getAsJsonArray()) out.addAll(choices(x, tags));
			return List.copyOf(out);
		}
		if (!e.isJsonObject()) throw new IllegalArgumentException("Unsupported ingredient");
		var j = e.getAsJsonObject();
		if (j.has("type") && !j.get("type").getAsString().equals("minecraft:item"))
			throw new IllegalArgumentException("Custom ingredient needs adapter");
		if (j.has("components")) throw new IllegalArgumentException("Component ingredient needs adapter");
		if (j.has("tag")) return tags.apply(j.get("tag").getAsString());
		var id = itemId(j);
		if (id == null) throw new IllegalArgumentException("Unsupported ingredient");
		return List.of(id);
	}

	public static Parsed processing(JsonObject json, Function<String, List<String>> tags,
		Map<String, Long> fluids) {
		// Default heat costs per heat_requirement value: none 0, heated 750, superheated 10000.
		return processing(json, tags, fluids, Map.of("none", 0L, "heated", 750L, "superheated", 10_000L));
	}

	public static Parsed processing(JsonObject json, Function<String, List<String>> tags,
		Map<String, Long> fluids, Map<String, Long> heat) {
		return processResolved(json, e -> choices(e, tags), fluids, heat, null, Map.of());
	}

	public static Parsed processingLive(JsonObject json, Function<JsonElement, List<String>> ingredients,
		Map<String, Long> fluids, Map<String, Long> heat) {
		return processResolved(json, ingredients, fluids, heat, null, Map.of());
	}

	public static String fluidNode(String id) {
		return "@fluid/" + id;
	}

	public static Parsed processingGraph(JsonObject json, Function<JsonElement, List<String>> ingredients,
		Function<String, List<String>> fluidTags, Map<String, Long> heat,
		Map<String, Long> processingCosts) {
		return processResolved(json, ingredients, Map.of(), heat, fluidTags, processingCosts);
	}

	private static Parsed processResolved(JsonObject original, Function<JsonElement, List<String>> ingredients,
		Map<String, Long> fluids, Map<String, Long> heat, Function<String, List<String>> fluidTags,
		Map<String, Long> processingCosts) {
		// Works on a copy because the rewrites below add and replace properties.
		var json = original.deepCopy();
		var originalType = json.get("type").getAsString();
		long operation = 0;
		// A workstation recipe is reshaped as a cutting recipe whose single ingredient carries
		// ingredient_count; alloying becomes mixing with a base cost of 750.
		if (originalType.equals("ls_furniture:workstation")) {
			var ins = new JsonArray();
			var input = json.getAsJsonObject("ingredient").deepCopy();
			input.addProperty("count", json.has("ingredient_count") ? json.get("ingredient_count").getAsInt() : 1);
			ins.add(input);
			json.add("ingredients", ins);
			var outs = new JsonArray();
			outs.add(json.get("result"));
			json.add("results", outs);
			json.addProperty("type", "create:cutting");
		} else if (originalType.equals("bclib:alloying")) {
			var outs = new JsonArray();
			outs.add(json.get("result"));
			json.add("results", outs);
			json.addProperty("type", "create:mixing");
			operation = 750;
		}
		// Each key present adds ceil(energy × energyPer1000 / 1000); with the default of 10,
		// energy 1234 gives (12340 + 999) / 1000 = 13.
		for (var key : List.of("energy", "energy_needed")) {
			if (json.has(key)) {
				var energy = json.get(key).getAsLong();
				if (energy < 0 || energy > 1_000_000_000L) throw new IllegalArgumentException("Invalid energy requirement");
				operation = Math.addExact(operation, (Math.multiplyExact(energy,
					processingCosts.getOrDefault("energyPer1000", 10L)) + 999) / 1000);
			}
		}
		// Tested on the original type; heat_level defaults to 0, and its cost must exist under the
		// processingCosts key tfmgHeat<level>, such as tfmgHeat2.
		if (originalType.equals("tfmg:vat_machine_recipe")) {
			var level = json.has("heat_level") ? json.get("heat_level").getAsInt() : 0;
			var value = processingCosts.get("tfmgHeat" + level);
			if (value == null) throw new IllegalArgumentException("Unknown vat heat level");
			operation = Math.addExact(operation, value);
		}
		var parsed = processNormalized(json, ingredients, fluids, heat, fluidTags, processingCosts);
		return new Parsed(parsed.inputs, parsed.outputs,
			Math.addExact(parsed.extra, operation), parsed.reusable);
	}

	private static Parsed processNormalized(JsonObject json, Function<JsonElement, List<String>> ingredients,
		Map<String, Long> fluids, Map<String, Long> heat, Function<String, List<String>> fluidTags,
		Map<String, Long> processingCosts) {
		var type = json.get("type").getAsString();
		// A Farmers Delight result may be a single object or an array; both become a results array
		// so step can read them.
		if (type.equals("farmersdelight:cooking") || type.equals("farmersdelight:cutting")) {
			var normalized = json.deepCopy();
			var result = normalized.get("result");
			if (result == null) throw new IllegalArgumentException("Missing food result");
			var results = new JsonArray();
			if (result.isJsonArray()) results = result.getAsJsonArray(); else results.add(result);
			normalized.add("results", results);
			// The meal container becomes an extra ingredient: with a single result it matches that
			// result's count (count 2 gives 2 containers), otherwise it is 1.
			if (type.equals("farmersdelight:cooking") && normalized.has("container")) {
				var id = itemId(normalized.get("container"));
				if (id == null) throw new IllegalArgumentException("Unsupported meal container");
				var container = new JsonObject();
				container.addProperty("item", id);
				container.addProperty("count", results.size() == 1
					? count(results.get(0).getAsJsonObject()) : 1);
				normalized.getAsJsonArray("ingredients").add(container);
			}
			var p = step(normalized, ingredients, fluids, heat, null, 1, false, fluidTags);
			// Cooking carries a flat 750 on top of the step's costs; cutting adds nothing.
			return new Parsed(p.inputs, p.outputs, p.extra + (type.equals("farmersdelight:cooking") ? 750 : 0), p.reusable);
		}
		if (type.equals("create:sequenced_assembly")) return sequence(json, ingredients, fluids, heat, fluidTags);
		if (!PROCESSING.contains(type)) throw new IllegalArgumentException("Serializer needs adapter: " + type);
		return step(json, ingredients, fluids, heat, null, 1, false, fluidTags);
	}

	/**
	 * Prices one operation repeated loops times, so every item count, fluid amount and heat cost
	 * is multiplied by loops; transition names the item a sequence carries between steps, so it is
	 * not counted as an input.
	 */
	private static Parsed step(JsonObject json, Function<JsonElement, List<String>> resolver,
		Map<String, Long> fluids, Map<String, Long> heat, String transition, int loops,
		boolean weighted, Function<String, List<String>> fluidTags) {
		var inputs = new ArrayList<ContextPricing.Input>();
		long extra = 0;
		boolean reusable = false;
		if (json.has("heat_requirement")) {
			var c = heat.get(json.get("heat_requirement").getAsString());
			if (c == null) throw new IllegalArgumentException("Unknown heat requirement");
			extra = Math.multiplyExact(c, loops);
		}
		if (!json.has("ingredients")) throw new IllegalArgumentException("Missing ingredients");
		var ingredients = json.getAsJsonArray("ingredients");
		for (int i = 0; i < ingredients.size(); i++) {
			var e = ingredients.get(i);
			var o = e.isJsonObject() ? e.getAsJsonObject() : null;
			// Any of these keys marks a fluid ingredient, and the item resolver is never applied
			// to it.
			if (o != null && (o.has("fluid") || o.has("fluids") || o.has("fluid_tag") || o.has("amount"))) {
				// Graph mode keeps the fluid as an input; amount times loops must stay within
				// 1,000,000, so 250 × 5 = 1250 passes.
				if (fluidTags != null) {
					if (o.has("components") && o.getAsJsonObject("components").size() > 0) {
						throw new IllegalArgumentException("Fluid components need adapter");
					}
					var options = fluidChoices(o, fluidTags);
					var amount = o.get("amount").getAsLong();
					if (amount < 1 || amount > 1_000_000 || amount * loops > 1_000_000) {
						throw new IllegalArgumentException("Invalid fluid amount");
					}
					inputs.add(new ContextPricing.Input(options.stream().map(RecipeEconomics::fluidNode).toList(),
						(int) (amount * loops), 1000));
					continue;
				}
				// Flat mode needs exactly one fluid id with a known price; a one-element array is
				// unwrapped first.
				var fluid = o.has("fluid") ? o.get("fluid") : o.get("fluids");
				if (fluid != null && fluid.isJsonArray() && fluid.getAsJsonArray().size() == 1) {
					fluid = fluid.getAsJsonArray().get(0);
				}
				if (fluid == null || !fluid.isJsonPrimitive()
					|| o.has("components") && o.getAsJsonObject("components").size() > 0)
					throw new IllegalArgumentException("Fluid tag/components need adapter");
				var price = fluids.get(fluid.getAsString());
				if (price == null) throw new IllegalArgumentException("Unknown fluid cost");
				var amount = o.get("amount").getAsLong();
				if (amount < 1 || amount > 1_000_000) throw new IllegalArgumentException("Invalid fluid amount");
				// The price is per 1000 units and rounded up: price 40, amount 250 and one loop
				// give (10000 + 999) / 1000 = 10.
				extra = Math.addExact(extra, (price * amount * loops + 999) / 1000);
				continue;
			}
			var options = resolver.apply(e);
			// Skips the transitional item that an earlier step of the sequence feeds back in.
			if (transition != null && options.size() == 1 && options.getFirst().equals(transition)) continue;
			// When keepHeldItem or keep_held_item is set, the last ingredient is held rather than
			// consumed.
			boolean keep = i == ingredients.size() - 1
				&& (flag(json, "keepHeldItem") || flag(json, "keep_held_item"));
			if (keep) continue;
			var count = o == null ? 1 : count(o);
			inputs.add(new ContextPricing.Input(options, Math.multiplyExact(count, loops)));
		}
		return new Parsed(List.copyOf(inputs),
			yields(json.getAsJsonArray("results"), weighted, fluidTags != null), extra, reusable);
	}

	private static List<String> fluidChoices(JsonObject o, Function<String, List<String>> tags) {
		var type = o.has("type") ? o.get("type").getAsString() : "neoforge:single";
		if (!Set.of("neoforge:single", "neoforge:tag", "neoforge:components", "fluid_stack").contains(type)) {
			throw new IllegalArgumentException("Custom fluid ingredient needs adapter");
		}
		if (o.has("fluid_tag") || type.equals("neoforge:tag")) {
			var tag = o.has("fluid_tag") ? o.get("fluid_tag").getAsString() : o.get("tag").getAsString();
			var out = tags.apply(tag);
			if (out.isEmpty()) throw new IllegalArgumentException("Empty fluid tag");
			return out;
		}
		var fluid = o.has("fluid") ? o.get("fluid") : o.get("fluids");
		if (fluid == null) throw new IllegalArgumentException("Missing fluid ingredient");
		var out = new TreeSet<String>();
		if (fluid.isJsonArray()) fluid.getAsJsonArray().forEach(e -> out.add(e.getAsString()));
		else if (fluid.isJsonPrimitive()) out.add(fluid.getAsString());
		else throw new IllegalArgumentException("Custom fluid ingredient needs adapter");
		if (out.isEmpty()) throw new IllegalArgumentException("Empty fluid ingredient");
		return List.copyOf(out);
	}

	private static boolean flag(JsonObject j, String key) {
		return j.has(key) && j.get(key).getAsBoolean();
	}

	/**
	 * Converts results into yields in fixed-point units, scaled by chance and rounded up: an item
	 * counts 1,000,000 per item and a fluid 1000 per unit of amount. When weighted, each chance is
	 * a share of the sum of chances, so chances 3 and 1 at count 1 give 750000 and 250000.
	 */
	private static List<ContextPricing.Yield> yields(JsonArray results, boolean weighted, boolean graph) {
		if (results == null || results.isEmpty()) throw new IllegalArgumentException("Missing results");
		var total = BigDecimal.ZERO;
		if (weighted) for (var e : results) {
			var o = e.getAsJsonObject();
			total = total.add(o.has("chance") ? o.get("chance").getAsBigDecimal() : BigDecimal.ONE);
		}
		var out = new ArrayList<ContextPricing.Yield>();
		for (var e : results) {
			var o = e.getAsJsonObject();
			var id = itemId(o);
			// A result must name a plain id; NBT or non-empty components, on the result or on its
			// nested item, throw.
			if (id == null || o.has("nbt") || o.has("components")
				&& o.getAsJsonObject("components").size() > 0
				|| o.has("item") && o.get("item").isJsonObject()
				&& (o.getAsJsonObject("item").has("components") || o.getAsJsonObject("item").has("nbt")))
				throw new IllegalArgumentException("Fluid/component result needs adapter");
			var chance = o.has("chance") ? o.get("chance").getAsBigDecimal() : BigDecimal.ONE;
			// An unweighted chance must lie in (0, 1], so count 2 at 0.5 yields 1,000,000 units; a
			// weighted chance only needs to be positive.
			if (chance.signum() <= 0 || !weighted && chance.compareTo(BigDecimal.ONE) > 0)
				throw new IllegalArgumentException("Invalid probability");
			var fluid = o.has("amount");
			if (fluid && !graph) throw new IllegalArgumentException("Fluid result needs graph adapter");
			var quantity = fluid ? o.get("amount").getAsLong() : count(o);
			if (quantity < 1 || quantity > 1_000_000) throw new IllegalArgumentException("Invalid output amount");
			var units = chance.multiply(BigDecimal.valueOf(quantity))
				.multiply(BigDecimal.valueOf(fluid ? 1000 : 1_000_000))
				.divide(weighted ? total : BigDecimal.ONE, 0, RoundingMode.CEILING).longValueExact();
			out.add(new ContextPricing.Yield(fluid ? fluidNode(id) : id, units));
		}
		return List.copyOf(out);
	}

	/**
	 * Prices sequenced assembly: the starting ingredient once, then each step's inputs and costs
	 * with loops applied, then the weighted final results.
	 */
	private static Parsed sequence(JsonObject json, Function<JsonElement, List<String>> resolver,
		Map<String, Long> fluids, Map<String, Long> heat, Function<String, List<String>> fluidTags) {
		// loops defaults to 1 and must be within 1..100.
		int loops = json.has("loops") ? json.get("loops").getAsInt() : 1;
		if (loops < 1 || loops > 100) throw new IllegalArgumentException("Invalid sequence loops");
		var transition = itemId(json.get("transitional_item"));
		if (transition == null) throw new IllegalArgumentException("Missing transition");
		var inputs = new ArrayList<ContextPricing.Input>();
		inputs.add(new ContextPricing.Input(resolver.apply(json.get("ingredient")), 1));
		long extra = 0;
		boolean reusable = false;
		for (var e : json.getAsJsonArray("sequence")) {
			var step = e.getAsJsonObject();
			if (!PROCESSING.contains(step.get("type").getAsString()))
				throw new IllegalArgumentException("Unknown sequence step");
			var parsed = step(step, resolver, fluids, heat, transition, loops, false, fluidTags);
			// Each step must turn back into exactly one transitional item with certainty, which is
			// 1,000,000 units; branching or chance steps are rejected.
			if (parsed.outputs.size() != 1 || !parsed.outputs.getFirst().item().equals(transition)
				|| parsed.outputs.getFirst().units() != 1_000_000)
				throw new IllegalArgumentException("Unsupported sequence branch");
			inputs.addAll(parsed.inputs);
			extra = Math.addExact(extra, parsed.extra);
			reusable |= parsed.reusable;
		}
		return new Parsed(List.copyOf(inputs), yields(json.getAsJsonArray("results"), true, fluidTags != null), extra, reusable);
	}
}
