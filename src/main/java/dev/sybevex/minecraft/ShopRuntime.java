/*
 * Keeps one shop runtime per MinecraftServer. It builds the item catalog from the item registry
 * and publishes an economic generation that merges stored manual prices with context-derived
 * defaults. It then checks every shop trade against that generation. The static SERVERS map ties
 * each server object to its runtime: start registers it, get looks it up and stop drops it. A
 * trade passes permission, policy, generation, price and cooldown checks, then an inventory plan.
 * It then prepares an economy transaction, saves the player to disk and only then finishes the
 * transaction. Most mutating entry points call thread() first, and per-player menu state is kept
 * so menus can be reopened, then cleared on logout.
 */
package dev.sybevex.minecraft;

import dev.sybevex.core.ContextPricing;
import dev.sybevex.core.Economy;
import dev.sybevex.core.InventoryPlan;
import dev.sybevex.core.Money;
import dev.sybevex.core.Product;
import dev.sybevex.core.Seller;
import dev.sybevex.core.Store;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShopRuntime {
    public static final Logger LOG = LoggerFactory.getLogger("SybeVex");
    /**
     * The catalog filter state a player last had, so returnToCatalog can reopen the same page,
     * search and namespace filter.
     */
    private record View(boolean admin, String search, String mod, int page, boolean selling) {}
    /**
     * Keyed by object identity, so each running server instance gets its own runtime even if two
     * servers compared equal.
     */
    private static final Map<MinecraftServer, ShopRuntime> SERVERS = new IdentityHashMap<>();
    public final MinecraftServer server;
    public final Store store;
    private Economy economy;
    private PermissionProvider permissions = PermissionProvider.DEFAULT;
    private Predicate<ItemStack> safeStack = stack -> true;
    /**
     * Server tick of each player's last trade attempt, used for the 5-tick cooldown when policies
     * are on.
     */
    private final Map<UUID, Integer> lastTrade = new HashMap<>();
    private final Map<UUID, View> views = new HashMap<>();
    /**
     * Two-element array per player: index 0 is 1 when the player was viewing their own listings,
     * index 1 is the page.
     */
    private final Map<UUID, int[]> marketViews = new HashMap<>();

    public void rememberView(ServerPlayer player, boolean admin, String search, String mod, int page, boolean selling) {
        views.put(player.getUUID(), new View(admin, search, mod, page, selling));
    }
    public boolean sellingView(ServerPlayer player) {
        var view = views.get(player.getUUID());
        return view != null && view.selling();
    }
    public void returnToCatalog(ServerPlayer player) {
        // With nothing remembered, the normal catalog opens at page 0 with empty filters. The
        // admin flag is rechecked against current permissions, so a player who lost admin gets the
        // normal view instead of an exception from requireAdmin.
        var view = views.getOrDefault(player.getUUID(), new View(false, "", "", 0, false));
        open(player, view.admin() && allowed(player.createCommandSourceStack(), "sybevex.admin"),
                view.search(), view.mod(), view.page());
    }
    public void rememberMarket(ServerPlayer player, boolean mine, int page) {
        marketViews.put(player.getUUID(), new int[] {mine ? 1 : 0, page});
    }
    public void returnToMarket(ServerPlayer player) {
        // Without a remembered view, opens the general market listing at page 0.
        var v = marketViews.getOrDefault(player.getUUID(), new int[] {0, 0});
        new MarketRuntime(this).open(player, v[0] != 0, v[1]);
    }
    private ContextCatalog contextual;
    private boolean shopPaused;
    /**
     * Bumped on every publish and every policy toggle; trades quoted under an older value are
     * rejected.
     */
    private long generation;
    private final String modsFingerprint;
    private final Path economicDirectory;

    /** Generación económica publicada; cambia con cada publicación o cambio de políticas. */
    public long generation() { return generation; }
    /** Producto efectivo: con políticas activas, el contextual; si no, el guardado. */
    public Product product(String id) {
        // contextual stays null until the first publish completes, so until then the stored
        // product is returned even with policies on.
        return policiesEnabled() && contextual != null
                ? contextual.effective(id, store.product(id)) : store.product(id);
    }
    public String policyReason(String id) {
        // POLICIES_OFF wins first, then STARTING while no catalog is captured; otherwise the
        // contextual catalog decides the code.
        return !policiesEnabled() ? "POLICIES_OFF"
                : contextual == null ? "STARTING" : contextual.reason(id, store.product(id));
    }
    /**
     * Unknown reason codes, including whatever contextual returns for freely tradeable items, fall
     * through to the buy-and-sell label.
     */
    public String policyLabel(String id) { return switch (policyReason(id)) {
        case "POLICIES_OFF" -> "Politicas apagadas: configuracion manual";
        case "CREATIVE_BLOCKED" -> "Prohibido: exclusivo de creativo";
        case "CREATIVE_REVIEW" -> "Pendiente: verificar obtencion en supervivencia";
        case "ENCHANTMENT_BLOCKED" -> "Prohibido: encantamientos en la tienda";
        case "MANUAL_CONFLICT" -> "Venta pausada: precio incompatible con recetas";
        case "NEEDS_ADAPTER" -> "Venta pausada: receta pendiente de compatibilidad";
        case "UNRESOLVED_ACQUISITION" -> "Pendiente: ruta de obtencion desconocida";
        case "BUY_ONLY" -> "Solo compra"; case "COMPLETION_BUY_ONLY" -> "Solo compra: precio estimado";
        case "TECHNICAL_BLOCKED" -> "Prohibido: objeto interno o administrativo";
        default -> "Compra y venta"; }; }
    public boolean policiesEnabled() { return store.policiesEnabled(); }
    public void setPoliciesEnabled(CommandSourceStack source, boolean enabled) throws IOException {
        thread(); requireAdmin(source);
        // Returning early on no change keeps the generation, so quotes already on screen stay
        // valid.
        if (enabled == policiesEnabled()) return;
        store.setPoliciesEnabled(enabled);
        // Any quote shown under the previous policy setting now fails the generation check in
        // trade.
        generation++;
        LOG.warn("Admin {} cambio politicas globales: {}", source.getTextName(), enabled);
    }
    /** Con políticas apagadas y vendiendo basta el mismo tipo; si no, también deben coincidir los componentes. */
    public boolean matchesShopStack(ItemStack stack, ItemStack prototype, boolean buying) {
        // Example: with policies off, a renamed stack of the right item can be sold because only
        // the item type is compared. Buying, or any trade with policies on, also needs equal
        // components.
        return safeForShop(stack) && (!policiesEnabled() && !buying
                ? ItemStack.isSameItem(stack, prototype)
                : ItemStack.isSameItemSameComponents(stack, prototype));
    }
    public Seller seller(UUID owner) { return store.seller(owner); }
    public void requireMarketAdmission(ItemStack stack) {
        if (shopPaused) throw new IllegalArgumentException(
                "Tienda pausada: fallo al actualizar la economia. Contacta al administrador.");
        // Registry key as text, in namespace:path form, which is the form used as keys of
        // contextual.blocked.
        var item = net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getKey(stack.getItem()).toString();
        // Items blocked only for ENCHANTMENT_BLOCKED are still admitted to the market; any other
        // block reason rejects the stack. No check runs before a catalog has been captured.
        if (policiesEnabled() && contextual != null && contextual.blocked.containsKey(item)
                && !contextual.blocked.get(item).equals("ENCHANTMENT_BLOCKED"))
            throw new IllegalArgumentException("Objeto exclusivo de creativo o pendiente de verificar; comercio desactivado.");
    }
    public boolean safeForShop(ItemStack stack) {
        // The installed predicate always applies. With policies on, enchanted stacks and enchanted
        // books are also refused.
        return safeStack.test(stack) && (!policiesEnabled()
                || (!ContextCatalog.enchanted(stack) && !GameAccess.enchantedBook(stack.getItem())));
    }
    public void requireShopTrade(ServerPlayer player, String item, boolean buy) {
        if (shopPaused) throw new IllegalArgumentException(
                "Tienda pausada: fallo al actualizar la economia. Contacta al administrador.");
        // With policies off, neither block reasons nor advancement gates apply.
        if (!policiesEnabled()) return;
        if (contextual.blocked.containsKey(item))
            throw new IllegalArgumentException("Producto prohibido en la tienda: " + contextual.blocked.get(item));
        // Gates only restrict buying; selling a gated item passes once it is not blocked.
        if (!buy || !contextual.gates.containsKey(item)) return;
        // The gate value holds advancement ids separated by ';', and every one must be done. An id
        // the server does not know yields a null holder and blocks the purchase.
        for (String advancement : contextual.gates.get(item).split(";")) {
            var holder = server.getAdvancements().get(Identifier.parse(advancement));
            if (holder == null || !player.getAdvancements().getOrStartProgress(holder).isDone()) {
                String lang = I18n.language(player);
                throw new IllegalArgumentException("Completa primero el progreso: " + I18n.translate(lang,
                        switch (advancement) {
                            case "minecraft:story/smelt_iron" -> "Funde un lingote de hierro";
                            case "minecraft:story/mine_diamond" -> "Consigue tu primer diamante";
                            case "minecraft:nether/obtain_ancient_debris" -> "Obten escombros ancestrales";
                            case "minecraft:adventure/totem_of_undying" -> "Activa un totem para salvarte";
                            default -> advancement;
                        }));
            }
        }
    }
    public boolean shopPaused() { return shopPaused; }
    /**
     * Does nothing when this server has no runtime. On failure shopPaused stays true, since
     * refreshCatalog set it first, and the previous catalog and generation are kept.
     */
    public static void refreshIfStarted(MinecraftServer server) {
        var self = SERVERS.get(server); if (self == null) return;
        try { self.refreshCatalog(); }
        catch (Exception e) { self.shopPaused = true;
            LOG.error("Economy refresh failed; shop and autoselling paused", e); }
    }

    /**
     * Sorted, so ids(), search results and mods() come out in alphabetical id order.
     */
    private final java.util.SortedMap<String, net.minecraft.world.item.Item> catalog = new TreeMap<>();
    /**
     * Replaced as a whole on each publish; it holds one estimate per catalog id.
     */
    private Map<String, dev.sybevex.core.PriceEstimator.Estimate> recommended = Map.of();
    private final ItemSearchNames searchNames = new ItemSearchNames();

    /**
     * Defaults to a no-op so savePlayerDurably can always call it.
     */
    private Consumer<net.minecraft.nbt.CompoundTag> additionalLevelData = root -> {};

    /** Datos extra que se guardan junto al jugador en cada operación. */
    public void setAdditionalLevelData(Consumer<net.minecraft.nbt.CompoundTag> hook) {
        thread(); additionalLevelData = Objects.requireNonNull(hook); }

    private ShopRuntime(MinecraftServer server, String modsFingerprint) throws IOException {
        this.server = server;
        this.modsFingerprint = modsFingerprint;
        economicDirectory = server.getWorldPath(LevelResource.ROOT).resolve("sybevex");
        // State lives under the world folder's sybevex directory. Economy starts as the store
        // itself, which is what makes selling possible in trade.
        store = new Store(server.getWorldPath(LevelResource.ROOT).resolve("sybevex/state.properties"));
        economy = store;
        // The constructor runs a full rescan, so a runtime is published before start registers it;
        // an IOException here reaches start.
        refreshCatalog();
    }

    public static ShopRuntime start(MinecraftServer server) { return start(server, "registry-only"); }
    public static ShopRuntime start(MinecraftServer server, String modsFingerprint) {
        // Registered only after construction succeeds, so a failed load leaves no map entry and
        // get keeps throwing.
        try { ShopRuntime rt = new ShopRuntime(server, modsFingerprint); SERVERS.put(server, rt);
            LOG.info("SybeVex: {} items registrados, {} cuentas pendientes",
                    rt.catalog.size(), rt.economy.pending().size());
            return rt;
        } catch (IOException e) { throw new IllegalStateException(
                "SybeVex no pudo cargar sus datos; revisar/restaurar backup.", e); } }
    public static ShopRuntime get(MinecraftServer server) {
        ShopRuntime rt = SERVERS.get(server); if (rt == null) throw new IllegalStateException(
                "SybeVex no esta disponible."); return rt; }
    public static void stop(MinecraftServer server) {
        SERVERS.remove(server); }
    public void setPermissionProvider(PermissionProvider provider) {
        thread(); permissions = Objects.requireNonNull(provider); }
    public void setEconomyProvider(Economy provider) {
        // Installing any economy other than the store makes trade refuse every sale.
        thread(); economy = Objects.requireNonNull(provider); }
    public void setSafeStackPredicate(Predicate<ItemStack> predicate) {
        thread(); safeStack = Objects.requireNonNull(predicate); }
    public Economy economy() { return economy; }
    public boolean safeForMarket(ItemStack stack) { return safeStack.test(stack); }

    public boolean allowed(CommandSourceStack source, String node) {
        return permissions.allowed(source, node); }
    public void requireAdmin(CommandSourceStack source) {
        if (!allowed(source, "sybevex.admin"))
            throw new IllegalArgumentException("Solo OP/admin puede modificar la tienda."); }

    public void refreshCatalog() throws IOException {
        long started = System.nanoTime();
        thread();
        // Paused before the catalog is cleared, so if discovery, capture or publish throws, the
        // shop remains paused. Air is never put in the catalog.
        shopPaused = true; catalog.clear();
        for (var item : net.minecraft.core.registries.BuiltInRegistries.ITEM)
            if (item != net.minecraft.world.item.Items.AIR)
                catalog.put(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString(), item);
        store.discover(catalog.keySet());
        // The captured catalog depends on the registry items, the world's economic directory and
        // the mods fingerprint given at start.
        publish(ContextCatalog.capture(server, catalog, economicDirectory, modsFingerprint));
        LOG.info("Economic rescan completed in {} ms", (System.nanoTime() - started) / 1_000_000);
    }

    /**
     * Builds the next generation in local variables and only swaps contextual, recommended and
     * generation at the end, so a throw leaves the previous ones in place.
     */
    private void publish(ContextCatalog captured) throws IOException {
        var manual = new TreeMap<String, Product>();
        catalog.keySet().stream().filter(store::isManual)
                .forEach(i -> manual.put(i, store.product(i)));
        // Repricing with the admin-fixed prices lets derived defaults account for them.
        ContextCatalog next = captured.reprice(manual);
        var effective = new TreeMap<String, Product>();
        // Los fluidos no son filas del catálogo, pero entran en el cálculo de conflictos.
        next.defaults.forEach((k, v) -> { if (k.startsWith("@fluid/")) effective.put(k, v); });
        // Effective price per id: the manual product if set, else the derived default, else
        // UNCONFIGURED.
        catalog.keySet().forEach(id -> effective.put(id, store.isManual(id)
                ? store.product(id) : next.defaults.getOrDefault(id, Product.UNCONFIGURED)));
        var conflicts = new TreeSet<>(ContextPricing.conflicts(effective, next.routes));
        // Conflicts on safe sell roots and vanilla-traded items are dropped unless the admin
        // priced them manually; manual items keep theirs.
        conflicts.removeIf(id -> (next.safeSellRoots.contains(id) || next.vanillaTrade.contains(id))
                && !store.isManual(id));
        next.conflicts = Set.copyOf(conflicts);
        var defaults = new TreeMap<String, Product>();
        catalog.keySet().forEach(id -> defaults.put(id, next.defaults.getOrDefault(id, Product.UNCONFIGURED)));
        // Every catalog id gets a default, UNCONFIGURED when none was derived; the store reports
        // how many it changed.
        int changed = store.applyAutomatic(defaults);
        long nextGeneration = generation + 1;
        // Written with the generation about to be published. If this throws, applyAutomatic has
        // already run but generation and contextual stay as they were.
        next.writeReport(economicDirectory, store.products(), nextGeneration, manual.keySet());
        var estimates = new TreeMap<String, dev.sybevex.core.PriceEstimator.Estimate>();
        var produced = new java.util.HashSet<String>();
        // An item counts as produced when any interpreted route lists it as an output.
        next.routes.forEach(r -> r.outputs().forEach(o -> produced.add(o.item())));
        catalog.keySet().forEach(id -> {
            var p = next.defaults.getOrDefault(id, Product.UNCONFIGURED);
            estimates.put(id, new dev.sybevex.core.PriceEstimator.Estimate(
                    p.buy(), p.sell(), 0, produced.contains(id)));
        });
        recommended = Map.copyOf(estimates);
        contextual = next;
        generation = nextGeneration;
        // Cleared last, only after every step above succeeded.
        shopPaused = false;
        LOG.info("Economic generation {}: {} updated, {} interpreted recipes, "
                        + "{} pending recipes, {} manual conflicts; {}",
                generation, changed, next.routes.size(), next.skipped.size(),
                next.conflicts.size(), next.fingerprint);
    }
    public Set<String> ids() { return Collections.unmodifiableSet(catalog.keySet()); }
    public net.minecraft.world.item.Item item(String id) {
        var item = catalog.get(id);
        if (item == null) throw new IllegalArgumentException("Item no registrado: " + id);
        return item; }
    public dev.sybevex.core.PriceEstimator.Estimate recommended(String id) {
        // item(id) throws for unknown ids, so only catalog ids reach the map lookup.
        item(id); return recommended.get(id); }

    public void restoreRecommended(CommandSourceStack source, String id) throws IOException {
        thread();
        requireAdmin(source); item(id);
        var manual = new TreeMap<String, Product>();
        // The id being restored is left out of the manual set, so its default is derived as if it
        // were automatic.
        catalog.keySet().stream().filter(store::isManual)
                .filter(item -> !item.equals(id))
                .forEach(item -> manual.put(item, store.product(item)));
        store.restoreAutomatic(id, contextual.reprice(manual)
                .defaults.getOrDefault(id, Product.UNCONFIGURED));
        // If publish throws, the shop stays paused until a later publish succeeds.
        shopPaused = true;
        publish(contextual);
        LOG.info("Admin {} restauro precio base de {}", source.getTextName(), id); }

    public void openPriceEditor(ServerPlayer player, String id, boolean buy,
                                String search, String mod, int page) {
        thread(); requireAdmin(player.createCommandSourceStack()); item(id);
        player.openMenu(new SimpleMenuProvider((windowId, inventory, ignored) ->
                new PriceInputMenu(windowId, inventory, this, id, buy, search, mod, page),
                I18n.component(player, buy ? "SybeVex | Precio compra"
                        : "SybeVex | Precio venta"))); }

    public void openProductEditor(ServerPlayer player, String id, String search, String mod, int page) {
        thread(); requireAdmin(player.createCommandSourceStack()); item(id);
        player.openMenu(new SimpleMenuProvider((windowId, inventory, ignored) -> {
            var menu = new ShopMenu(windowId, inventory, this, true, search, mod, page);
            menu.selectProduct(id); return menu; }, I18n.component(player, "SybeVex | Editar precios"))); }

    public List<String> mods() {
        // The namespace is the text before the first colon of each registry key.
        return catalog.keySet().stream().map(id -> id.substring(0, id.indexOf(':'))).distinct().sorted().toList(); }
    public static boolean listed(Product p, boolean admin) {
        // Admins see anything with a positive buy or sell price, even if hidden; players see only
        // products marked visible.
        return admin ? p.buy() > 0 || p.sell() > 0 : p.visible(); }

    public List<String> search(boolean admin, String query, String mod) {
        String normalized = dev.sybevex.core.SearchText.normalize(query);
        // Listing is judged on the effective product, so policy changes hide or show items without
        // touching the store.
        return catalog.entrySet().stream()
                .filter(entry -> listed(product(entry.getKey()), admin))
                .filter(entry -> mod.isEmpty() || entry.getKey().startsWith(mod + ":"))
                .filter(entry -> searchNames.matches(entry.getKey(), entry.getValue(), normalized))
                .map(Map.Entry::getKey).toList(); }

    public void open(ServerPlayer player, boolean admin, String query, String mod, int page) {
        thread();
        // The admin view needs both the admin and the use permission; the normal view needs only
        // use.
        if (admin) requireAdmin(player.createCommandSourceStack());
        if (!allowed(player.createCommandSourceStack(), "sybevex.use"))
            throw new IllegalArgumentException("No tienes permiso para usar la tienda.");
        // Limits filter sizes before any menu is built.
        if (query.length() > 80 || mod.length() > 64) throw new IllegalArgumentException("Filtro demasiado largo.");
        // Example title value: progress 1234 becomes 12.34, printed as "12.3" with a dot in any
        // locale.
        player.openMenu(new SimpleMenuProvider((windowId, inventory, ignored) -> new ShopMenu(
                windowId, inventory, this, admin, query, mod, page),
                I18n.component(player, "SybeVex | N%s | %s%%",
                        seller(player.getUUID()).level(),
                        String.format(Locale.ROOT, "%.1f",
                                seller(player.getUUID()).progress() / 100.0))));
    }

    public void configure(CommandSourceStack source, String id, Product product) throws IOException {
        thread();
        requireAdmin(source); item(id);
        // sell prices a whole lot. Example: buy 10, sellLot 4, sell 41 is rejected because 41 >
        // 40, while sell 40 passes.
        if (policiesEnabled() && product.buyEnabled() && product.sellEnabled()
                && product.sell() > product.buy() * product.sellLot())
            throw new IllegalArgumentException(
                    "La venta no puede superar la compra con ambas activas y politicas encendidas.");
        // The store is changed before the shop pauses and republishes with the current contextual
        // catalog.
        store.configure(id, product); shopPaused = true; publish(contextual);
        LOG.info("Admin {} configuro {}: {}", source.getTextName(), id, product);
    }

    public void trade(ServerPlayer player, String id, int quantity, boolean buying, Product displayed)
            throws IOException { trade(player, id, quantity, buying, displayed, generation); }

    public void trade(ServerPlayer player, String id, int quantity, boolean buying, Product displayed,
                      long displayedGeneration) throws IOException {
        thread();
        // Pause, block and gate checks come first, then the stale-generation check, so a catalog
        // update invalidates any open quote.
        requireShopTrade(player, id, buying);
        if (displayedGeneration != generation)
            throw new IllegalArgumentException(
                    "La economia se actualizo. Revisa y confirma la nueva cotizacion.");
        if (!allowed(player.createCommandSourceStack(), "sybevex.use"))
            throw new IllegalArgumentException("Sin permiso.");
        // Creative mode is refused only while policies are on; dead players and spectators always
        // are.
        if (!player.isAlive() || player.isSpectator() || policiesEnabled() && player.isCreative()) throw new IllegalArgumentException("Comercia en supervivencia o aventura.");
        UUID actor = player.getUUID();
        // An unresolved transaction or a store lock blocks all trading by that player.
        if (economy.pending().containsKey(actor) || store.locked(actor))
            throw new IllegalStateException("Cuenta bloqueada; contacta a un admin.");
        int now = server.getTickCount();
        // Example: last attempt at tick 97, now 100, gives 3 < 5 and is refused. A first attempt
        // defaults to now - 5, giving exactly 5, which passes.
        if (policiesEnabled() && now - lastTrade.getOrDefault(actor, now - 5) < 5)
            throw new IllegalArgumentException("Espera un instante entre operaciones.");
        // Recorded before the price checks, so an attempt refused below still starts the cooldown.
        lastTrade.put(actor, now);
        Product current = product(id);
        // The client must confirm exactly the product it was shown; any field that differs forces
        // a re-quote.
        if (!current.equals(displayed)) throw new IllegalArgumentException("El precio ha cambiado. Revisa el menu actualizado.");
        // A negative price on the chosen side means no price has been assigned.
        if ((buying ? current.buy() : current.sell()) < 0)
            throw new IllegalArgumentException(
                    "Sin asignar: un admin debe establecer el precio y activar la operacion.");
        long total = current.quote(buying, quantity);
        var sample = new ItemStack(item(id));
        if (!sample.getItem().isEnabled(player.level().enabledFeatures()))
            throw new IllegalArgumentException("Item desactivado por las funciones del mundo.");
        if (!safeForShop(sample))
            throw new IllegalArgumentException("Este item necesita un adaptador para comerciar sus datos especiales.");

        var inventory = player.getInventory();
        // Only inventory indices 0 to 35 are planned and rewritten.
        int[] availableBySlot = new int[36];
        boolean[] matchingSlot = new boolean[36];
        for (int slot = 0; slot < availableBySlot.length; slot++) {
            var stack = inventory.getItem(slot);
            availableBySlot[slot] = stack.isEmpty() ? 0 : stack.getCount();
            matchingSlot[slot] = !stack.isEmpty() && matchesShopStack(stack, sample, buying);
        }
        // Per-slot cap is the item's max stack size, but never more than 64.
        int per = Math.min(64, sample.getMaxStackSize());
        int[] afterBySlot = InventoryPlan.plan(availableBySlot, matchingSlot, per, quantity, buying);
        // Checked before prepare, so a refused sale leaves the inventory and the economy
        // untouched.
        if (!buying && economy != store)
            throw new IllegalArgumentException("La venta contextual requiere la economia interna.");
        int oldLevel = store.seller(actor).level();
        // The transaction is prepared before the inventory changes and finished only after the
        // player is saved. An error between those points leaves it pending.
        var pending = economy.prepare(actor, id, quantity, buying, total);
        try {
            for (int slot = 0; slot < availableBySlot.length; slot++) {
                if (afterBySlot[slot] == availableBySlot[slot]) continue;
                inventory.setItem(slot, afterBySlot[slot] == 0
                        ? ItemStack.EMPTY
                        : (buying ? sample : inventory.getItem(slot)).copyWithCount(afterBySlot[slot]));
            }
            inventory.setChanged();
            savePlayerDurably(player);
            economy.finish(pending.transaction());
        } catch (IOException | RuntimeException error) {
            LOG.error("Transaccion {} ambigua para {}; revisar /shopadmin pending antes de resolver",
                    pending.transaction(), actor, error);
            player.connection.disconnect(I18n.component(player,
                    "SybeVex: operacion pendiente. Un admin debe revisar tu cuenta antes de volver a entrar."));
            throw error;
        }
        // The level-up notice is only checked after a sale, comparing the seller level before and
        // after.
        if (!buying && store.seller(actor).level() > oldLevel)
            player.sendSystemMessage(I18n.component(player,
                    "Nuevo nivel de vendedor: %s. Limite: %s por hora.", store.seller(actor).level(),
                    Money.format(store.seller(actor).hourly())));
        player.sendSystemMessage(I18n.component(player,
                buying ? "Compraste %s x %s por %s. Saldo: %s" : "Vendiste %s x %s por %s. Saldo: %s",
                quantity, id, Money.format(total), Money.format(economy.balance(actor))));
        LOG.info("Trade {} player={} item={} qty={} buy={} total={}",
                pending.transaction(), actor, id, quantity, buying, total);
    }

    /** Guarda al jugador en disco antes de confirmar la transacción. */
    void savePlayerDurably(ServerPlayer player) throws IOException {
        PlayerPersistence.save(server, player, additionalLevelData);
    }

    public void onLogin(ServerPlayer player) {
        // The server owner is warned and stays connected; anyone else is disconnected while a
        // pending transaction or lock remains.
        if (economy.pending().containsKey(player.getUUID()) || store.locked(player.getUUID())) {
            var message = I18n.component(player,
                    "Cuenta bloqueada: un admin debe revisar /shopadmin pending y /ahadmin pending.");
            if (GameAccess.isOwner(server, player)) player.sendSystemMessage(message);
            else player.connection.disconnect(message);
        }
    }

    /**
     * Drops the cooldown and both remembered views, so the next login starts with default menus.
     */
    public void onLogout(ServerPlayer player) { lastTrade.remove(player.getUUID());
        views.remove(player.getUUID());
        marketViews.remove(player.getUUID()); }

    public void thread() {
        // Mutable state here is unsynchronized, so callers must be on the server thread.
        if (!server.isSameThread())
            throw new IllegalStateException("SybeVex solo puede ejecutarse en el hilo del servidor.");
    }
}
