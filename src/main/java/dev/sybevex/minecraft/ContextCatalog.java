/*
 * Builds the shop's price catalog from the economy-rules.json file, the item catalog and the
 * server's recipes, then re-prices it on demand. capture reads, migrates and extends the rules
 * file, sorts items into blocked, buy-only, gated and compressed sets, and gathers root prices
 * from baselines, configured roots, natural acquisition and fluid anchors. It then turns each
 * recipe into a ContextPricing.Route or records why it was skipped, spreads uncertainty through
 * the routes, and prices everything through ContextPricing.calculate and
 * CompletionPricing.complete while hashing all inputs into a fingerprint. reprice reuses the
 * captured roots and routes with manual prices and derives advancement gates along the cheapest
 * routes. effective, reason and writeReport turn stored prices into enforced products, status
 * codes and an audit file.
 */
package dev.sybevex.minecraft;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.sybevex.core.CompletionPricing;
import dev.sybevex.core.ContextPricing;
import dev.sybevex.core.Money;
import dev.sybevex.core.Product;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class ContextCatalog {
    /**
     * Pretty-printing Gson shared by the config rewrite in capture and the audit file in
     * writeReport.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Recipe types that capture prices straight from ingredients and result; every other type goes
     * through RecipeEconomics.processingGraph instead.
     */
    private static final Set<String> ORDINARY = Set.of("minecraft:crafting_shaped", "minecraft:crafting_shapeless",
            "minecraft:smelting", "minecraft:blasting", "minecraft:smoking", "minecraft:campfire_cooking",
            "minecraft:stonecutting", "minecraft:smithing_transform", "create:mechanical_crafting");
    /**
     * Final prices after completion pricing, keyed by item id or fluid node id.
     */
    public final Map<String, Product> defaults;
    /**
     * Item id to reason code such as CREATIVE_BLOCKED; blocked ids are removed from roots and
     * price maps, and effective disables both directions for them.
     */
    public final Map<String, String> blocked;
    /**
     * Item id to advancement ids joined with ";" in sorted order.
     */
    public final Map<String, String> gates;
    /**
     * uncertain holds ids whose price rests on a skipped recipe or a natural root; effective turns
     * off selling for them and for buyOnly ids unless they are in vanillaTrade.
     */
    public final Set<String> uncertain, buyOnly, vanillaTrade;
    public final List<ContextPricing.Route> routes;
    /**
     * Hex SHA-256 over mods, rules, catalog, tags, natural roots and recipe data; reprice carries
     * it over unchanged.
     */
    public final String fingerprint;
    /**
     * Recipe id to the exception message, or the exception class name when the message is null.
     */
    public final Map<String, String> skipped;
    /**
     * Root prices as captured, before manual prices; reprice layers manual prices over a copy.
     */
    private final Map<String, Product> baseRoots;
    /**
     * Graph node ids: every catalog item id plus one fluid node per registered fluid.
     */
    private final Set<String> ids;
    private final Map<String, String> baseGates;
    /**
     * First recipe JSON seen for each skip reason, written to the report as recipeSamples.
     */
    private final Map<String, Object> samples;
    /**
     * Evidence of where each root price came from; category and capture search its string form for
     * NATURAL_FEATURE.
     */
    private final Map<String, Object> acquisition;
    /**
     * Every id that some route outputs; category uses it to tell MANUFACTURED from
     * SPECIAL_ACQUISITION.
     */
    private final Set<String> manufacturedIds;
    public final Set<String> safeSellRoots;
    private final CompletionAcquisition.Policy completion;
    private final Map<String, CompletionPricing.Evidence> completionEvidence;
    /**
     * The only field that can be reassigned after construction; effective and reason treat ids in
     * it as MANUAL_CONFLICT with selling off, and each new instance from reprice starts empty
     * again.
     */
    public Set<String> conflicts = Set.of();

    private ContextCatalog(Map<String, Product> defaults, Map<String, String> blocked, Map<String, String> gates,
                           Set<String> uncertain, Set<String> buyOnly, List<ContextPricing.Route> routes,
                           String fingerprint, Map<String, String> skipped, Map<String, Product> roots,
                           Set<String> ids, Map<String, String> baseGates, Map<String, Object> samples,
                           Set<String> safeSellRoots,
                           Map<String, Object> acquisition,
                           CompletionAcquisition.Policy completion,
                           Map<String, CompletionPricing.Evidence> completionEvidence,
                           Set<String> vanillaTrade) {
        // Map.copyOf and Set.copyOf make immutable copies and throw NullPointerException on null
        // keys, values or elements, so callers must not pass nulls.
        this.vanillaTrade = Set.copyOf(vanillaTrade);
        this.defaults = Map.copyOf(defaults); this.blocked = Map.copyOf(blocked);
        this.gates = Map.copyOf(gates); this.uncertain = Set.copyOf(uncertain);
        this.buyOnly = Set.copyOf(buyOnly); this.routes = List.copyOf(routes);
        this.fingerprint = fingerprint; this.skipped = Map.copyOf(skipped);
        this.completion = completion; this.completionEvidence = Map.copyOf(completionEvidence);
        this.baseRoots = Map.copyOf(roots); this.ids = Set.copyOf(ids);
        this.baseGates = Map.copyOf(baseGates); this.samples = Map.copyOf(samples);
        this.safeSellRoots = Set.copyOf(safeSellRoots); this.acquisition = Map.copyOf(acquisition);
        // Gathers the output id of each route, including fluid nodes and both bucket routes, so
        // manufacturedIds matches the final route list.
        TreeSet<String> manufactured = new TreeSet<>();
        routes.forEach(r -> r.outputs().forEach(y -> manufactured.add(y.item())));
        this.manufacturedIds = Set.copyOf(manufactured);
    }

    /** Whether the id is one of the vanilla minerals traded in both directions. */
    public static boolean vanillaMineral(String id) {
        // capture adds these ids to vanillaTrade along with every unblocked vanilla block item.
        return Set.of("minecraft:coal", "minecraft:charcoal", "minecraft:diamond", "minecraft:emerald",
                "minecraft:redstone", "minecraft:lapis_lazuli", "minecraft:quartz", "minecraft:amethyst_shard",
                "minecraft:raw_iron", "minecraft:raw_copper", "minecraft:raw_gold",
                "minecraft:iron_ingot", "minecraft:copper_ingot", "minecraft:gold_ingot",
                "minecraft:iron_nugget", "minecraft:gold_nugget", "minecraft:netherite_scrap",
                "minecraft:netherite_ingot", "minecraft:flint", "minecraft:clay_ball",
                "minecraft:glowstone_dust", "minecraft:prismarine_shard",
                "minecraft:prismarine_crystals", "minecraft:echo_shard").contains(id);
    }

    /** Migrates scale-1 rules to scale 10 after backing up the original file; returns whether anything changed. */
    static boolean scaleRules(Path config, JsonObject rules) throws IOException {
        // A missing currencyScale counts as legacy scale 1; scale 10 returns false without
        // touching anything, and any other value throws so capture stops.
        int scale = rules.has("currencyScale") ? rules.get("currencyScale").getAsInt() : 1;
        if (scale == 10) return false;
        if (scale != 1) throw new IOException("Unsupported currency scale in economy-rules.json");
        // Only buy and sell of each root are converted; sellLot is a count and stays as it is.
        if (rules.has("roots")) for (Map.Entry<String, com.google.gson.JsonElement> e
                : rules.getAsJsonObject("roots").entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            // longValueExact throws ArithmeticException on a fraction or a value beyond long
            // range, which escapes capture as a RuntimeException.
            for (String key : List.of("buy", "sell")) if (r.has(key)) r.addProperty(key, Money.fromLegacy(
                    r.get(key).getAsBigDecimal().longValueExact()));
        }
        for (String section : List.of("heatCosts", "fluids", "fluidAnchors", "processingCosts")) {
            if (!rules.has(section)) continue;
            JsonObject values = rules.getAsJsonObject(section);
            // The key set is copied to a list so the object is not changed while its own key set
            // is being walked.
            for (String key : new ArrayList<>(values.keySet())) values.addProperty(key,
                    Money.fromLegacy(values.get(key).getAsBigDecimal().longValueExact()));
        }
        if (rules.has("naturalAcquisition")) {
            JsonObject values = rules.getAsJsonObject("naturalAcquisition");
            for (String key : List.of("wood", "leaves", "plant", "ore", "drop")) if (values.has(key))
                values.addProperty(key, Money.fromLegacy(values.get(key).getAsBigDecimal().longValueExact()));
        }
        if (rules.has("completionPricing")) {
            JsonObject values = rules.getAsJsonObject("completionPricing");
            // Only keys ending in Cents hold money in completionPricing; all other settings there
            // keep their values.
            for (String key : new ArrayList<>(values.keySet())) if (key.endsWith("Cents"))
                values.addProperty(key, Money.fromLegacy(values.get(key).getAsBigDecimal().longValueExact()));
        }
        // The backup holds the bytes still on disk, since the changes above exist only in memory
        // until capture rewrites the file.
        byte[] original = Files.readAllBytes(config);
        String hash;
        try { hash = HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-256").digest(original)); }
        catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
        // The name carries the first 12 hex digits of the SHA-256 of the old content, so the same
        // content is backed up once and a different old file gets its own backup.
        Path backup = config.resolveSibling("economy-rules.json.pre-scale10-"
                + hash.substring(0, 12) + ".bak");
        if (!Files.exists(backup)) Files.write(backup, original, StandardOpenOption.CREATE_NEW);
        // This method never writes the config; the true result makes capture save the migrated
        // rules.
        rules.addProperty("currencyScale", 10); return true;
    }

    /**
     * Returns an empty sorted set when the key is absent; every array element must be a JSON
     * string or getAsString throws.
     */
    private static Set<String> strings(JsonObject o, String key) {
        TreeSet<String> result = new TreeSet<>();
        if (o.has(key)) for (com.google.gson.JsonElement e : o.getAsJsonArray(key)) result.add(e.getAsString());
        return result;
    }

    /**
     * Each value must be an exact long and is passed through Money.check before it is stored; an
     * absent section gives an empty map.
     */
    private static Map<String, Long> numbers(JsonObject o, String key) {
        TreeMap<String, Long> result = new TreeMap<>();
        if (o.has(key)) o.getAsJsonObject(key).entrySet().forEach(e -> {
            long n = e.getValue().getAsBigDecimal().longValueExact(); Money.check(n); result.put(e.getKey(), n);
        });
        return result;
    }

    /**
     * Runs in a fixed order: rules file, item classification, roots, fluids, recipes, bucket
     * routes, uncertainty, pricing, completion. Throws IOException when the defaults resource is
     * missing or the rules are unreadable or of an unknown schema.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static ContextCatalog capture(net.minecraft.server.MinecraftServer server,
                                         Map<String, Item> catalog, Path directory, String mods) throws IOException {
        Path config = directory.resolve("economy-rules.json");
        // On first run the bundled defaults are copied out; CREATE_NEW makes the write fail
        // instead of overwriting a file that appeared meanwhile.
        if (!Files.exists(config)) {
            try (InputStream resource = ContextCatalog.class.getResourceAsStream(
                    "/sybevex/economy-rules.json")) {
                if (resource == null) throw new IOException("Missing economy defaults");
                Files.write(config, resource.readAllBytes(), StandardOpenOption.CREATE_NEW);
            }
        }
        // Any parse failure, including a top level that is not an object, becomes an IOException
        // so the shop stays paused.
        JsonObject rules; try { rules = JsonParser.parseString(Files.readString(config)).getAsJsonObject(); }
        catch (RuntimeException e) { throw new IOException("Invalid economy-rules.json; shop paused", e); }
        // Only schema 1 is accepted.
        if (!rules.has("schema") || rules.get("schema").getAsInt() != 1)
            throw new IOException("Unsupported economy rule schema");
        // Migration happens in memory here; the changed flag below decides whether it gets saved.
        boolean migrated = scaleRules(config, rules);
        // Add top-level keys missing from the bundled defaults and save if anything changed.
        try (InputStream resource = ContextCatalog.class.getResourceAsStream(
                "/sybevex/economy-rules.json")) {
            // requireNonNull throws NullPointerException if the bundled resource cannot be found
            // at this point.
            JsonObject bundled = JsonParser.parseReader(new java.io.InputStreamReader(
                    Objects.requireNonNull(resource), StandardCharsets.UTF_8)).getAsJsonObject();
            boolean changed = migrated;
            // Only top-level keys are merged, so a key missing inside an existing section is not
            // filled in; deepCopy keeps the rules from sharing elements with the bundled tree.
            for (Map.Entry<String, com.google.gson.JsonElement> e : bundled.entrySet())
                if (!rules.has(e.getKey())) { rules.add(e.getKey(), e.getValue().deepCopy()); changed = true; }
            if (changed) {
                // Writing to a temp file and moving it atomically leaves the config with either
                // the old or the new full content.
                Path temp = config.resolveSibling("economy-rules.json.tmp");
                Files.writeString(temp, JSON.toJson(rules), StandardCharsets.UTF_8);
                Files.move(temp, config, StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }

        Set<String> exceptions = strings(rules, "survivalExceptions");
        Set<String> denied = strings(rules, "deniedItems");
        Set<String> configuredBuyOnly = strings(rules, "buyOnlyItems");
        Set<String> buyOnlyNamespaces = strings(rules, "buyOnlyNamespaces");
        Set<String> compressed = strings(rules, "compressedItems");
        // TreeMap and TreeSet keep every derived collection sorted, so reports and hashing see a
        // stable order.
        TreeMap<String, String> blocked = new TreeMap<>(); TreeSet<String> buyOnly = new TreeSet<>();
        TreeMap<String, String> gates = new TreeMap<>();
        TagKey<Item> creative = TagKey.create(Registries.ITEM,
                Identifier.parse("sybevex:creative_only"));
        TagKey<Item> forbidden = TagKey.create(Registries.ITEM,
                Identifier.parse("sybevex:shop_forbidden"));
        TagKey<Item> productive = TagKey.create(Registries.ITEM,
                Identifier.parse("sybevex:production_machines"));
        TagKey<Item> compression = TagKey.create(Registries.ITEM,
                Identifier.parse("sybevex:compressed_products"));

        // Starts with AutomaticPricing baselines for the minecraft namespace only; configured
        // roots below overwrite them.
        TreeMap<String, Product> roots = new TreeMap<>();
        AutomaticPricing.baselines(catalog).forEach((id, p) -> { if (id.startsWith("minecraft:")) roots.put(id, p); });
        if (rules.has("roots")) for (Map.Entry<String, com.google.gson.JsonElement> e
                : rules.getAsJsonObject("roots").entrySet()) {
            // Skip configured roots for items that are not in the catalog.
            if (!catalog.containsKey(e.getKey())) continue;
            JsonObject v = e.getValue().getAsJsonObject();
            // A configured root needs both buy and sell, turns on both directions, and uses
            // sellLot 1 when the key is absent.
            roots.put(e.getKey(), new Product(v.get("buy").getAsBigDecimal().longValueExact(),
                    v.get("sell").getAsBigDecimal().longValueExact(), true, true,
                    v.has("sellLot") ? v.get("sellLot").getAsInt() : 1));
        }

        for (Map.Entry<String, Item> e : catalog.entrySet()) {
            // path is the part after the namespace colon; the substring checks below work on it.
            String id = e.getKey(); String path = id.substring(id.indexOf(':') + 1);
            Item item = e.getValue(); ItemStack stack = new ItemStack(item);
            // Tag or path naming marks compression items, which later feed
            // ContextPricing.compressionProducts.
            if (stack.is(compression) || path.contains("compressed") || path.contains("compacted")) compressed.add(id);
            // Only the first matching reason in this chain is stored: denied list or creative tag,
            // then spawn eggs or "creative" paths not listed as survival exceptions, then
            // enchanted books, forbidden tag or enchanted stacks.
            if (denied.contains(id) || stack.is(creative)) blocked.put(id, "CREATIVE_BLOCKED");
            else if (!exceptions.contains(id) && (item instanceof SpawnEggItem || path.contains("creative")))
                blocked.put(id, "CREATIVE_REVIEW");
            else if (GameAccess.enchantedBook(item)
                    || stack.is(forbidden) || enchanted(stack)) blocked.put(id, "ENCHANTMENT_BLOCKED");
            // Technical exclusions from completionPricing replace any reason set above.
            if (CompletionAcquisition.excluded(rules.getAsJsonObject("completionPricing")).contains(id))
                blocked.put(id, "TECHNICAL_BLOCKED");
            // The namespace is the text before the first colon.
            if (configuredBuyOnly.contains(id)
                    || buyOnlyNamespaces.contains(id.substring(0, id.indexOf(':')))
                    || stack.is(productive)) buyOnly.add(id);
            // Mod blocks are buy-only by default and gated behind the default advancement.
            if (!id.startsWith("minecraft:") && item instanceof BlockItem) {
                // Mod blocks are buy-only unless buyOnlyModBlocks is present and false.
                boolean buyModBlocks = !rules.has("buyOnlyModBlocks")
                        || rules.get("buyOnlyModBlocks").getAsBoolean();
                if (buyModBlocks) buyOnly.add(id);
                // A blank advancement turns the default gate off; the autosell chest is never
                // gated.
                String gate = rules.has("defaultModBlockAdvancement")
                        ? rules.get("defaultModBlockAdvancement").getAsString()
                        : "minecraft:story/smelt_iron";
                if (!id.equals("sybevex:autosell_chest") && !gate.isBlank()) {
                    // parse is called only to check the id; a malformed id throws and aborts
                    // capture.
                    Identifier.parse(gate); gates.put(id, gate);
                }
            }
        }
        // Configured gates replace automatic gates for the same id and are checked the same way.
        if (rules.has("gates")) rules.getAsJsonObject("gates").entrySet().forEach(e -> {
            Identifier.parse(e.getValue().getAsString()); gates.put(e.getKey(), e.getValue().getAsString());
        });
        // Blocked ids lose any root price before pricing starts.
        blocked.keySet().forEach(roots::remove);

        Map<String, Long> fluids = numbers(rules, "fluids");
        // Without a heatCosts section, heat levels cost 0, 750 and 10000.
        Map<String, Long> heat = rules.has("heatCosts") ? numbers(rules, "heatCosts")
                : Map.of("none", 0L, "heated", 750L, "superheated", 10_000L);
        TreeMap<String, Object> acquisition = new TreeMap<>();
        // Record where each root price came from.
        roots.keySet().forEach(id -> acquisition.put(id, Map.of("origin",
                rules.has("roots") && rules.getAsJsonObject("roots").has(id) ? "ROOT_RULE" : "VANILLA_BASELINE")));
        // Natural acquisition gets the blocked ids and the naturalAcquisition section.
        NaturalAcquisition.Result natural = NaturalAcquisition.capture(server, catalog, blocked.keySet(),
                rules.getAsJsonObject("naturalAcquisition"));
        TreeSet<String> naturalRoots = new TreeSet<>();
        // Natural prices only fill ids that have no root yet; those ids become buy-only and start
        // out uncertain.
        natural.roots().forEach((id, p) -> {
            if (!roots.containsKey(id)) {
                roots.put(id, p); acquisition.put(id, natural.evidence().get(id));
                buyOnly.add(id); naturalRoots.add(id);
            }
        });
        // combineGates keeps both the existing and the natural requirement instead of letting one
        // replace the other.
        natural.gates().forEach((id, gate) -> { if (!gate.isBlank()) gates.merge(id, gate, ContextCatalog::combineGates); });

        // Every registered fluid becomes a buy-only graph node; anchored fluids also get a root price.
        TreeSet<String> graphIds = new TreeSet<>(catalog.keySet());
        // The fluids section is laid over fluidAnchors, so on a duplicate key the fluids value
        // wins.
        TreeMap<String, Long> fluidAnchors = new TreeMap<>(numbers(rules, "fluidAnchors"));
        fluidAnchors.putAll(fluids);
        for (Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.level.material.Fluid>,
                net.minecraft.world.level.material.Fluid> fluid : BuiltInRegistries.FLUID.entrySet()) {
            String id = GameAccess.keyLocation(fluid.getKey()).toString();
            String node = RecipeEconomics.fluidNode(id);
            graphIds.add(node); buyOnly.add(node);
            if (fluidAnchors.containsKey(id)) {
                // An anchored fluid node is buy-only with sell -1; its price covers 1000
                // millibuckets per the recorded evidence.
                roots.put(node, new Product(fluidAnchors.get(id), -1L, true, false));
                acquisition.put(node, Map.of("origin", "FLUID_ANCHOR", "perMillibuckets", 1000));
            }
        }
        Map<String, Long> processingCosts = numbers(rules, "processingCosts");
        List<ContextPricing.Route> routes = new ArrayList<>();
        TreeSet<String> uncertain = new TreeSet<>(); TreeMap<String, String> skipped = new TreeMap<>();
        uncertain.addAll(naturalRoots);
        TreeMap<String, Object> samples = new TreeMap<>();
        MessageDigest digest;
        try { digest = MessageDigest.getInstance("SHA-256"); }
        catch (Exception e) { throw new IllegalStateException(e); }
        // Hashed in this order: mods, merged rules, catalog ids, natural roots and evidence, each
        // item's sorted tags, then each recipe and finally the completion classifications; a
        // change to any of these changes the fingerprint.
        digest.update((mods + rules.toString() + catalog.keySet()).getBytes(StandardCharsets.UTF_8));
        digest.update((new TreeMap<>(natural.roots()).toString() + new TreeMap<>(natural.evidence())).getBytes(StandardCharsets.UTF_8));
        catalog.forEach((id, item) -> digest.update((id + String.valueOf(item
                .builtInRegistryHolder().tags().map(t -> t.location().toString()).sorted().toList()))
                .getBytes(StandardCharsets.UTF_8)));

        // Sorting by recipe id fixes the digest order and which recipe becomes the sample for each
        // skip reason.
        ArrayList<RecipeHolder<?>> holders = new ArrayList<>(server.getRecipeManager().getRecipes());
        holders.sort(Comparator.comparing((RecipeHolder<?> h) -> GameAccess.recipeId(h)));
        for (RecipeHolder<?> holder : holders) {
            Recipe<?> recipe = holder.value(); String id = GameAccess.recipeId(holder);
            TreeSet<String> outputs = new TreeSet<>(); JsonObject data = null;
            try {
                // The primary result is recorded before any check that can throw, so a failed
                // recipe still marks it uncertain.
                ItemStack result = GameAccess.primaryResult(server, recipe);
                if (!result.isEmpty()) outputs.add(
                        BuiltInRegistries.ITEM.getKey(result.getItem()).toString());
                // getOrThrow throws when the codec cannot encode the recipe, which lands in the
                // catch and skips it.
                data = GameAccess.recipeCodec().encodeStart(server.registryAccess()
                        .createSerializationContext(JsonOps.INSTANCE), recipe).getOrThrow().getAsJsonObject();
                digest.update((id + data.toString()).getBytes(StandardCharsets.UTF_8));
                outputs.addAll(RecipeEconomics.outputs(data));
                String type = data.get("type").getAsString();
                List<ContextPricing.Input> inputs; List<ContextPricing.Yield> yields; long extra;
                boolean reusable = false;
                // Types in ORDINARY take this path unless the recipe is special, except
                // create:mechanical_crafting, which takes it either way.
                if (ORDINARY.contains(type) && (!recipe.isSpecial()
                        || type.equals("create:mechanical_crafting"))) {
                    // Ordinary recipes must produce a plain result without extra data components.
                    if (result.isEmpty() || !ItemStack.isSameItemSameComponents(result,
                            new ItemStack(result.getItem())))
                        throw new IllegalArgumentException("Special result components");
                    inputs = new ArrayList<>();
                    for (Ingredient ingredient : GameAccess.ingredients(recipe)) {
                        // Slots with no choices are empty grid cells and add no input.
                        if (GameAccess.choices(ingredient).isEmpty()) continue;
                        if (!LoaderAccess.simple(ingredient))
                            throw new IllegalArgumentException("Non-simple ingredient needs adapter");
                        TreeSet<String> choices = new TreeSet<>();
                        for (ItemStack option : GameAccess.choices(ingredient)) {
                            if (option.isEmpty()) continue;
                            if (!ItemStack.isSameItemSameComponents(option,
                                    new ItemStack(option.getItem())))
                                throw new IllegalArgumentException("Special ingredient components");
                            String key = BuiltInRegistries.ITEM.getKey(option.getItem()).toString();
                            // Blocked options are dropped, so an input can end with no choices
                            // left.
                            if (!blocked.containsKey(key)) choices.add(key);
                            // The route is reusable when any option has a non-empty remaining
                            // stack per LoaderAccess.remaining.
                            reusable |= !LoaderAccess.remaining(option).isEmpty();
                        }
                        // Each slot is one input of quantity 1, so an item used in three slots
                        // shows up as three inputs.
                        inputs.add(new ContextPricing.Input(List.copyOf(choices), 1));
                    }
                    // Units are 1_000_000 per result item; a result of 4 planks records 4_000_000
                    // units.
                    yields = List.of(new ContextPricing.Yield(BuiltInRegistries.ITEM.getKey(
                            result.getItem()).toString(), 1_000_000L * result.getCount()));
                    // Cooking recipes carry a flat 750 extra cost; all other ordinary recipes
                    // carry none.
                    extra = recipe instanceof AbstractCookingRecipe ? 750L : 0L;
                } else {
                    // farmersdelight:cooking data without a container gets one built from the
                    // result's remaining stack before the processing graph reads it.
                    if (type.equals("farmersdelight:cooking") && !data.has("container")
                            && !result.isEmpty() && !LoaderAccess.remaining(result).isEmpty()) {
                        ItemStack container = LoaderAccess.remaining(result);
                        JsonObject encoded = new JsonObject();
                        encoded.addProperty("id", BuiltInRegistries.ITEM.getKey(
                                container.getItem()).toString());
                        data.add("container", encoded);
                    }
                    RecipeEconomics.Parsed parsed = RecipeEconomics.processingGraph(data,
                    element -> {
                        Ingredient ingredient = Ingredient.CODEC.parse(server.registryAccess()
                                .createSerializationContext(JsonOps.INSTANCE), element).getOrThrow();
                        if (!LoaderAccess.simple(ingredient))
                            throw new IllegalArgumentException("Non-simple ingredient needs adapter");
                        TreeSet<String> choices = new TreeSet<>();
                        for (ItemStack option : GameAccess.choices(ingredient)) {
                            if (option.isEmpty()) continue;
                            if (!ItemStack.isSameItemSameComponents(option,
                                    new ItemStack(option.getItem())))
                                throw new IllegalArgumentException("Special ingredient components");
                            String key = BuiltInRegistries.ITEM.getKey(option.getItem()).toString();
                            if (!blocked.containsKey(key)) choices.add(key);
                        }
                        return List.copyOf(choices);
                    }, tag -> GameAccess.tag(BuiltInRegistries.FLUID,
                            TagKey.create(Registries.FLUID, Identifier.parse(tag))).map(set -> set.stream()
                                    .map(h -> BuiltInRegistries.FLUID.getKey(
                                            h.value()).toString())
                            .sorted().toList()).orElse(List.of()),
                            heat, processingCosts);
                    inputs = parsed.inputs(); yields = parsed.outputs(); extra = parsed.extra();
                    reusable = parsed.reusable();
                }
                // Fluid outputs must be registered fluid nodes.
                for (ContextPricing.Yield y : yields) if (y.item().startsWith("@fluid/")
                        && !graphIds.contains(y.item())) throw new IllegalArgumentException("Unregistered fluid result");
                // A machine route has exactly one output, and that output is buy-only.
                boolean machine = yields.size() == 1 && buyOnly.contains(yields.getFirst().item());
                routes.add(new ContextPricing.Route(id, inputs, yields, extra, reusable, machine));
            } catch (RuntimeException e) {
                uncertain.addAll(outputs);
                String reason = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                skipped.put(id, reason);
                if (data != null && data.toString().length() < 30_000)
                    samples.putIfAbsent(reason, Map.of("recipe", id, "data", data));
                digest.update((id + "unsupported").getBytes(StandardCharsets.UTF_8));
            }
        }

        // Bucket fill and empty routes for every fluid with its own bucket item.
        for (Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.level.material.Fluid>,
                net.minecraft.world.level.material.Fluid> fluid : BuiltInRegistries.FLUID.entrySet()) {
            // Fluids whose bucket is air or the empty bucket get no bucket routes.
            String node = RecipeEconomics.fluidNode(GameAccess.keyLocation(fluid.getKey()).toString());
            Item bucket = fluid.getValue().getBucket(); if (bucket == net.minecraft.world.item.Items.AIR
                    || bucket == net.minecraft.world.item.Items.BUCKET) continue;
            String item = BuiltInRegistries.ITEM.getKey(bucket).toString();
            // Filling takes one fluid node and one empty bucket and gives one filled bucket;
            // emptying gives the node and the bucket back and is marked reusable.
            if (catalog.containsKey(item) && !blocked.containsKey(item)) {
                routes.add(new ContextPricing.Route("sybevex:bucket/fill/"
                        + GameAccess.keyLocation(fluid.getKey()).getNamespace() + "/"
                        + GameAccess.keyLocation(fluid.getKey()).getPath(),
                        List.of(new ContextPricing.Input(List.of(node), 1),
                                new ContextPricing.Input(List.of("minecraft:bucket"), 1)),
                        List.of(new ContextPricing.Yield(item, 1_000_000L)), 0L, false, false));
                routes.add(new ContextPricing.Route("sybevex:bucket/empty/"
                        + GameAccess.keyLocation(fluid.getKey()).getNamespace() + "/"
                        + GameAccess.keyLocation(fluid.getKey()).getPath(),
                        List.of(new ContextPricing.Input(List.of(item), 1)),
                        List.of(new ContextPricing.Yield(node, 1_000_000L),
                                new ContextPricing.Yield("minecraft:bucket", 1_000_000L)),
                        0L, true, false));
            }
        }

        // Mark routes whose single output is a compression product.
        Set<String> compressionProducts = ContextPricing.compressionProducts(routes, compressed);
        ArrayList<ContextPricing.Route> classified = new ArrayList<>();
        // Rebuilds each route with a seventh flag that is true only when its single output is a
        // compression product.
        for (ContextPricing.Route r : routes) classified.add(new ContextPricing.Route(r.id(), r.inputs(), r.outputs(), r.extra(), r.reusable(), r.machine(), r.outputs().size() == 1 && compressionProducts.contains(r.outputs().getFirst().item())));
        routes = classified;
        Set<String> safeRoots = strings(rules, "safeSellRoots");
        // Ids in safeSellRoots never count as uncertain, even when made from uncertain inputs.
        uncertain.removeAll(safeRoots);
        // Any route with an uncertain choice taints all its outputs, repeated until a round adds
        // nothing or 32 rounds pass; a chain A to B to C from a skipped A taints B and then C.
        for (int round = 0; round < 32; round++) {
            int before = uncertain.size();
            for (ContextPricing.Route r : routes) if (r.inputs().stream().anyMatch(in -> in.choices().stream().anyMatch(uncertain::contains))) r.outputs().forEach(y -> { if (!safeRoots.contains(y.item())) uncertain.add(y.item()); });
            if (before == uncertain.size()) break;
        }
        HashSet<String> manufactured = new HashSet<>(); routes.forEach(r -> r.outputs().forEach(y -> manufactured.add(y.item())));
        Set<String> configuredRoots = rules.has("roots") ? rules.getAsJsonObject("roots").keySet() : Set.of();
        // Drops a root for a manufactured id unless it is configured, natural, a fluid node, or an
        // acquisition anchor that is not a compression product, ingot, netherite scrap or
        // charcoal; iron_ingot without a configured root is dropped and gets its price from
        // recipes.
        roots.keySet().removeIf(id -> manufactured.contains(id) && !configuredRoots.contains(id)
                && !acquisition.getOrDefault(id, Map.of()).toString().contains("NATURAL_FEATURE")
                && !id.startsWith("@fluid/") && (!AutomaticPricing.acquisitionAnchor(id)
                || compressionProducts.contains(id) || id.endsWith("_ingot")
                || id.equals("minecraft:netherite_scrap") || id.equals("minecraft:charcoal")));
        // No manual ids are passed at capture time; reprice passes its manual keys here.
        ContextPricing.Result result = ContextPricing.calculate(graphIds, roots, routes, uncertain, Set.of(), 10);
        TreeMap<String, Product> defaults = new TreeMap<>(result.products());
        blocked.keySet().forEach(defaults::remove);
        // Buy-only items keep their buy price but cannot be sold.
        for (String id : buyOnly) if (defaults.containsKey(id)) {
            Product p = defaults.get(id);
            defaults.put(id, new Product(p.buy(), p.sell(), true, false, p.sellLot()));
        }
        // The autosell chest gets a fixed buy price of 5_000_000 with selling off.
        if (catalog.containsKey("sybevex:autosell_chest")) {
            defaults.put("sybevex:autosell_chest",
                    new Product(5_000_000L, -1L, true, false));
        }
        // Completion pricing fills ids the graph left unpriced, and each completed id becomes
        // buy-only.
        CompletionAcquisition.Policy completion = CompletionAcquisition.capture(server,
                catalog, graphIds, blocked, gates, rules.getAsJsonObject("completionPricing"));
        CompletionPricing.Result completed = CompletionPricing.complete(defaults, completion.bases(),
                completion.surcharges(), completion.anchorSurcharges(), routes, blocked.keySet(), 10);
        completed.evidence().keySet().forEach(buyOnly::add);
        digest.update(new TreeMap<>(completion.classifications()).toString()
                .getBytes(StandardCharsets.UTF_8));
        // Unblocked vanilla blocks and minerals are traded in both directions.
        TreeSet<String> vanillaTrade = new TreeSet<>();
        // Each unblocked vanilla block item and each vanilla mineral is traded both ways.
        catalog.forEach((id, item) -> { if (id.startsWith("minecraft:") && !blocked.containsKey(id)
                && (item instanceof BlockItem || vanillaMineral(id))) vanillaTrade.add(id); });
        // The roots after pruning become baseRoots, and completed products become defaults.
        return new ContextCatalog(completed.products(), blocked, gates, uncertain, buyOnly, routes,
                HexFormat.of().formatHex(digest.digest()), skipped, roots, graphIds, gates, samples,
                safeRoots, acquisition, completion, completed.evidence(), vanillaTrade);
    }

    /** Recalculates adjusted recipe outputs without rereading files or recipes. */
    public ContextCatalog reprice(Map<String, Product> manual) {
        // Manual prices override base roots, blocked ids are dropped again, and the manual ids go
        // to calculate.
        TreeMap<String, Product> roots = new TreeMap<>(baseRoots); roots.putAll(manual);
        blocked.keySet().forEach(roots::remove);
        TreeMap<String, Product> products = new TreeMap<>(ContextPricing.calculate(ids, roots, routes,
                uncertain, manual.keySet(), 10).products());
        // A root in safeSellRoots whose base profile sells in lots above 1 gets selling back,
        // capped at buy times lot: buy 20, lot 9, profile sell 200 gives min(200, 180) = 180.
        for (String id : safeSellRoots) if (!manual.containsKey(id) && !blocked.containsKey(id)
                && !uncertain.contains(id)) {
            Product p = products.get(id), profile = baseRoots.get(id);
            if (p != null && profile != null && profile.sellEnabled() && profile.sell() > 0L
                    && profile.sellLot() > 1) products.put(id, new Product(p.buy(), Math.min(
                            profile.sell(), p.buy() * profile.sellLot()), p.buyEnabled(), true, profile.sellLot()));
        }
        blocked.keySet().forEach(products::remove);
        // Unlike capture, this keeps the computed buyEnabled flag and only turns selling off.
        for (String id : buyOnly) if (products.containsKey(id)) {
            Product p = products.get(id);
            products.put(id, new Product(p.buy(), p.sell(), p.buyEnabled(), false, p.sellLot()));
        }
        // A manual price for the autosell chest wins over the fixed price.
        if (ids.contains("sybevex:autosell_chest") && !manual.containsKey("sybevex:autosell_chest")) {
            products.put("sybevex:autosell_chest",
                    new Product(5_000_000L, -1L, true, false));
        }
        // Completion runs again on the repriced map, so completed ids follow the new manual roots.
        CompletionPricing.Result completed = CompletionPricing.complete(products, completion.bases(),
                completion.surcharges(), completion.anchorSurcharges(), routes, blocked.keySet(), 10);
        products = new TreeMap<>(completed.products());
        // Vanilla trade items without a manual price become sellable; without a sell price they
        // sell for a quarter of the buy price, rounded down to 10 and at least 10.
        for (String id : vanillaTrade) if (!manual.containsKey(id)) {
            Product value = products.get(id);
            if (value != null && value.buy() > 0L) {
                long sell = value.sell() > 0L ? value.sell()
                        : Math.max(10L, value.buy() / 4L / 10L * 10L);
                products.put(id, new Product(value.buy(), Math.min(sell,
                        value.buy() * value.sellLot()), true, true, value.sellLot()));
            }
        }

        // Materials gate their recipes, and finished products inherit gates from ingredients.
        TreeMap<String, String> inheritedGates = new TreeMap<>(baseGates);
        TreeMap<String, ContextPricing.Route> chosen = new TreeMap<>();
        HashMap<String, Long> scores = new HashMap<>(), units = new HashMap<>();
        // Pick the cheapest route per unit for every output that is not a root.
        for (ContextPricing.Route r : routes) {
            long cost = ContextPricing.cost(r, products, 10); if (cost < 0L) continue;
            long score = ContextPricing.assembledCost(r, cost, 10);
            for (ContextPricing.Yield y : r.outputs()) {
                // Roots keep their own price and take no route.
                if (baseRoots.containsKey(y.item())) continue;
                String id = y.item();
                // A score of 60 for 1_000_000 units beats 100 for 2_000_000 only if 60 × 2_000_000
                // is less than 100 × 1_000_000; it is not, so the first route stays.
                if (!chosen.containsKey(id) || java.math.BigInteger.valueOf(score)
                        .multiply(java.math.BigInteger.valueOf(units.get(id))).compareTo(
                        java.math.BigInteger.valueOf(scores.get(id)).multiply(
                                java.math.BigInteger.valueOf(y.units()))) < 0) {
                    chosen.put(id, r); scores.put(id, score); units.put(id, y.units());
                }
            }
        }
        TreeMap<String, Set<String>> required = new TreeMap<>();
        baseGates.forEach((id, gate) -> required.put(id, new TreeSet<>(List.of(gate))));
        // Each chosen output takes the gates of the cheapest buyable choice of every input,
        // repeated until nothing changes or 32 rounds pass, so gates travel down chains of
        // products.
        for (int round = 0; round < 32; round++) {
            boolean changed = false;
            // The economic route selected above is also the capability route used to derive gates.
            for (Map.Entry<String, ContextPricing.Route> entry : chosen.entrySet()) {
                TreeSet<String> inherited = new TreeSet<>();
                for (ContextPricing.Input in : entry.getValue().inputs()) {
                    String cheapest = null; long value = Long.MAX_VALUE;
                    for (String id : in.choices()) {
                        Product p = products.get(id);
                        // Choices without a price or with buying off are ignored; on equal buy
                        // prices the first id in the sorted choice list wins.
                        if (p != null && p.buyEnabled() && p.buy() < value) { cheapest = id; value = p.buy(); }
                    }
                    if (cheapest != null) inherited.addAll(required.getOrDefault(cheapest, Set.of()));
                }
                changed |= required.computeIfAbsent(entry.getKey(), x -> new TreeSet<>()).addAll(inherited);
            }
            if (!changed) break;
        }
        // The sorted union, which also holds the base gate, replaces the stored gate string.
        required.forEach((id, names) -> { if (!names.isEmpty()) inheritedGates.put(id, String.join(";", names)); });
        // The returned instance starts with an empty conflicts set; callers must set it again.
        return new ContextCatalog(products, blocked, inheritedGates, uncertain, buyOnly, routes,
                fingerprint, skipped, baseRoots, ids, baseGates, samples, safeSellRoots,
                acquisition, completion, completed.evidence(), vanillaTrade);
    }

    public static boolean enchanted(ItemStack stack) {
        // True for stacks with enchantments and for stacks storing a non-empty stored-enchantments
        // component, as enchanted books do.
        return stack.isEnchanted() || (stack.has(DataComponents.STORED_ENCHANTMENTS)
                && !stack.get(DataComponents.STORED_ENCHANTMENTS).isEmpty());
    }

    public Product effective(String id, Product p) {
        // Checks in order: blocked disables both directions; a conflict or a sell above buy times
        // lot disables selling, for example buy 10, lot 4, sell 50 over 40.
        if (blocked.containsKey(id)) return new Product(p.buy(), p.sell(), false, false, p.sellLot());
        if (conflicts.contains(id) || p.buyEnabled() && p.sellEnabled()
                && p.sell() > p.buy() * p.sellLot())
            return new Product(p.buy(), p.sell(), p.buyEnabled(), false, p.sellLot());
        // Vanilla trade items keep their stored price in both directions.
        if (vanillaTrade.contains(id)) return p;
        // Completion, uncertain, buy-only and conflict ids keep buying as stored but cannot be
        // sold.
        return completionEvidence.containsKey(id) || uncertain.contains(id)
                || buyOnly.contains(id) || conflicts.contains(id)
                ? new Product(p.buy(), p.sell(), p.buyEnabled(), false, p.sellLot()) : p;
    }

    public String reason(String id, Product p) {
        // Follows the same order as effective so the status matches the enforced product.
        if (blocked.containsKey(id)) return blocked.get(id);
        if (conflicts.contains(id) || p.buyEnabled() && p.sellEnabled()
                && p.sell() > p.buy() * p.sellLot()) return "MANUAL_CONFLICT";
        // An unconfigured vanilla trade item falls through to the checks below.
        if (vanillaTrade.contains(id) && !p.equals(Product.UNCONFIGURED)) return "BUY_AND_SELL";
        if (completionEvidence.containsKey(id)) return "COMPLETION_BUY_ONLY";
        if (uncertain.contains(id)) return "NEEDS_ADAPTER";
        if (p.equals(Product.UNCONFIGURED)) return "UNRESOLVED_ACQUISITION";
        if (buyOnly.contains(id)) return "BUY_ONLY";
        return "BUY_AND_SELL";
    }

    private String category(String id) {
        // Order matters: exclusion first, then the _bucket path suffix, natural evidence and
        // buy-only, before the manufactured test.
        if (blocked.containsKey(id)) return "EXCLUDED";
        String path = id.substring(id.indexOf(':') + 1);
        if (path.endsWith("_bucket")) return "FLUID_CONTAINER";
        if (acquisition.containsKey(id) && acquisition.get(id).toString().contains("NATURAL_FEATURE"))
            return "NATURAL_MATERIAL";
        if (buyOnly.contains(id)) return "BUY_ONLY_PRODUCT";
        return manufacturedIds.contains(id) ? "MANUFACTURED"
                : "SPECIAL_ACQUISITION";
    }

    /**
     * Splits both values on ";", drops blanks and duplicates and sorts: "b;a" with "a;c" gives
     * "a;b;c".
     */
    public static String combineGates(String first, String second) {
        TreeSet<String> gates = new TreeSet<>();
        for (String value : List.of(first, second)) for (String gate : value.split(";"))
            if (!gate.isBlank()) gates.add(gate);
        return String.join(";", gates);
    }

    /**
     * The report prices routes against defaults, not against repriced prices, writes one entry per
     * saved id, and replaces the file by atomic move.
     */
    public void writeReport(Path directory, Map<String, Product> saved, long generation,
                            Set<String> manualIds) throws IOException {
        JsonObject report = new JsonObject();
        report.addProperty("schema", 1); report.addProperty("generation", generation);
        report.addProperty("fingerprint", fingerprint); report.addProperty("currencyScale", 10);
        report.addProperty("policyEvaluation", "WHEN_POLICIES_ENABLED");
        // These fee values are fixed text in the report and are not read from the rules.
        report.add("pricingFees", JSON.toJsonTree(Map.of("compressedPercent", 10,
                "assembledPercent", 18, "recursiveIngredients", true, "flatFeeCents", 0)));
        report.add("completionPricing", JSON.toJsonTree(Map.of("buyOnly", true,
                "appliesToUnresolvedOnly", true, "pricedEntriesOnly", true,
                "completedProducts", completionEvidence.size())));
        report.addProperty("interpretedRecipes", routes.size());
        report.add("skippedRecipes", JSON.toJsonTree(skipped));
        report.add("recipeSamples", JSON.toJsonTree(samples));
        // Every route with any of these ids among its outputs is written out in full as
        // referenceRoutes.
        Set<String> reference = Set.of("minecraft:ghast_tear", "minecraft:diamond",
                "minecraft:netherite_scrap", "minecraft:redstone", "minecraft:cobbled_deepslate",
                "create:mechanical_drill");
        report.add("referenceRoutes", JSON.toJsonTree(routes.stream().filter(r ->
                r.outputs().stream().anyMatch(y -> reference.contains(y.item()))).toList()));
        TreeMap<String, Object> items = new TreeMap<>();
        TreeMap<String, ContextPricing.Route> chosen = new TreeMap<>();
        HashMap<String, Long> values = new HashMap<>();
        for (ContextPricing.Route r : routes) {
            long cost = ContextPricing.cost(r, defaults, 10); if (cost < 0L) continue;
            long fee = ContextPricing.assembledCost(r, cost, 10);
            for (ContextPricing.Yield y : r.outputs()) {
                // Rounds up the fee per item: fee 95 over 4_000_000 units gives (95_000_000 +
                // 3_999_999) / 4_000_000 = 24, capped at Money.MAX and then passed through
                // Money.roundUp.
                long value = java.math.BigInteger.valueOf(fee).multiply(
                        java.math.BigInteger.valueOf(1_000_000L))
                        .add(java.math.BigInteger.valueOf(y.units() - 1L)).divide(
                                java.math.BigInteger.valueOf(y.units()))
                        .min(java.math.BigInteger.valueOf(Money.MAX)).longValueExact();
                value = Money.roundUp(value, 10);
                // Strict less-than keeps the earliest route on equal unit prices.
                if (value < values.getOrDefault(y.item(), Long.MAX_VALUE)) {
                    values.put(y.item(), value); chosen.put(y.item(), r);
                }
            }
        }
        saved.forEach((id, p) -> {
            TreeMap<String, Object> entry = new TreeMap<>();
            // Saved ids absent from the graph report MOD_ABSENT with an unconfigured effective
            // price.
            entry.put("status", ids.contains(id) ? reason(id, p) : "MOD_ABSENT");
            entry.put("effective", ids.contains(id) ? effective(id, p) : Product.UNCONFIGURED);
            entry.put("stored", p); entry.put("advancement", gates.getOrDefault(id, ""));
            entry.put("category", category(id));
            Product recommendation = defaults.getOrDefault(id, Product.UNCONFIGURED);
            TreeMap<String, Object> pricing = new TreeMap<>();
            pricing.put("recommended", recommendation);
            if (acquisition.containsKey(id)) pricing.put("acquisition", acquisition.get(id));
            ContextPricing.Route route = chosen.get(id);
            // RECIPE is reported only when the route's unit price does not exceed the recommended
            // buy price and buying is on; the surcharge shown is 10 for compressed routes and 18
            // otherwise.
            if (route != null && values.get(id) <= recommendation.buy() && recommendation.buyEnabled()) {
                pricing.put("origin", "RECIPE"); pricing.put("recipe", route.id());
                pricing.put("ingredients", route.inputs()); pricing.put("processingCents", route.extra());
                pricing.put("basketCents", ContextPricing.cost(route, defaults, 10));
                pricing.put("surchargePercent", route.compressed() ? 10 : 18);
                pricing.put("outputs", route.outputs()); pricing.put("routeUnitBuyCents", values.get(id));
            } else pricing.put("origin", acquisition.containsKey(id) ? "ACQUISITION" : "UNRESOLVED");
            // Completion evidence replaces the origin, and without a completion recipe the route
            // details are removed.
            if (completionEvidence.containsKey(id)) {
                pricing.put("origin", completionEvidence.get(id).origin());
                pricing.put("completion", completionEvidence.get(id));
                pricing.put("completionClassification", completion.classifications().get(id));
                if (completionEvidence.get(id).recipe().isEmpty()) for (String key : List.of(
                        "recipe", "ingredients", "processingCents", "basketCents",
                        "surchargePercent", "outputs", "routeUnitBuyCents")) pricing.remove(key);
            }
            if (!p.equals(recommendation)) pricing.put("storedDiffersFromRecommendation", true);
            // Runs last so a manual price always reports origin MANUAL.
            if (manualIds.contains(id)) { pricing.put("manualOverride", true); pricing.put("origin", "MANUAL"); }
            entry.put("pricing", pricing);
            items.put(id, entry);
        });
        // For an input with no priced, buy-enabled choice, each of its choices is credited with
        // every saved output still not buyable, then sorted by count descending and id with up to
        // 8 examples.
        TreeMap<String, Set<String>> missing = new TreeMap<>();
        for (ContextPricing.Route r : routes) for (ContextPricing.Input in : r.inputs())
            if (in.choices().stream().noneMatch(choice -> defaults.containsKey(choice)
                    && defaults.get(choice).buyEnabled())) for (String id : in.choices())
                for (ContextPricing.Yield y : r.outputs()) if (saved.containsKey(y.item())
                        && !defaults.getOrDefault(y.item(), Product.UNCONFIGURED).buyEnabled())
                    missing.computeIfAbsent(id, x -> new TreeSet<>()).add(y.item());
        report.add("pendingIngredientPriorities", JSON.toJsonTree(missing.entrySet().stream()
                .sorted(Comparator.<Map.Entry<String, Set<String>>>comparingInt(e -> e.getValue().size())
                        .reversed().thenComparing(Map.Entry::getKey))
                .map(e -> Map.of("ingredient", e.getKey(), "directProductsBlocked",
                        e.getValue().size(), "examples", e.getValue().stream().limit(8).toList()))
                .toList()));
        // Lists the buy price of each fluid node, which covers 1000 millibuckets.
        report.add("fluidPrices", JSON.toJsonTree(defaults.entrySet().stream()
                .filter(e -> e.getKey().startsWith("@fluid/"))
                .collect(java.util.stream.Collectors.toMap(Map.Entry::getKey,
                        e -> Map.of("perMillibuckets", 1000, "buyCents", e.getValue().buy())))));
        report.add("items", JSON.toJsonTree(items));
        Path file = directory.resolve("economy-audit.json");
        Path temp = directory.resolve("economy-audit.json.tmp");
        // Written to a temp file first so readers never see a partly written report.
        Files.writeString(temp, JSON.toJson(report), StandardCharsets.UTF_8);
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
