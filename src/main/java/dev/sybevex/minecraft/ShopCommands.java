/*
 * Registers the Brigadier command trees for the shop: `/shop` (browsing plus the caller's seller
 * level), `/balance`, and `/shopadmin` (admin browsing, prices, enable flags, sale lots, balances,
 * catalog rescan, audits and pending-transaction recovery), after first letting MarketCommands
 * register its own commands. Every executor wraps its work in a Work lambda passed to execute,
 * which turns any exception into a localized failure reply and a zero result. Handlers look up the
 * ShopRuntime from the source's server on each call, answer through I18n-translated replies, and
 * read the item argument through id(c).
 */
package dev.sybevex.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.sybevex.core.Economy;
import dev.sybevex.core.InventoryPlan;
import dev.sybevex.core.Money;
import dev.sybevex.core.Product;
import dev.sybevex.core.Seller;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.server.level.ServerPlayer;

/** Root commands for economy, administration, and operational diagnostics. */
public final class ShopCommands {
    private ShopCommands() {}

    /**
     * Resolves the runtime for each call; the admin requirement below guards against this lookup
     * throwing IllegalStateException.
     */
    private static ShopRuntime shop(CommandContext<CommandSourceStack> c) {
        return ShopRuntime.get(c.getSource().getServer());
    }

    /**
     * Returns 1 on success and 0 on failure, following Brigadier's result convention. Catching
     * Exception covers the CommandSyntaxException from getPlayerOrException and the
     * IllegalArgumentExceptions handlers throw for bad input. Only IOException is logged, so
     * validation errors reach the player without filling the server log.
     */
    private static int execute(CommandContext<CommandSourceStack> c, Work work) {
        try {
            work.run();
            return 1;
        } catch (Exception e) {
            c.getSource().sendFailure(I18n.error(c.getSource(), e));
            if (e instanceof IOException) ShopRuntime.LOG.error("Error en comando", e);
            return 0;
        }
    }

    /**
     * The text is a format key with arguments and is translated lazily for the receiving source;
     * false keeps the message from being broadcast to other operators.
     */
    private static void reply(CommandContext<CommandSourceStack> c, String text, Object... args) {
        c.getSource().sendSuccess(() -> I18n.component(c.getSource(), text, args), false);
    }

    /**
     * The page is a zero-based index here; callers convert the one-based number typed by the
     * player.
     */
    private static void open(CommandContext<CommandSourceStack> c, boolean admin, String query, String mod, int page) throws Exception {
        shop(c).open(c.getSource().getPlayerOrException(), admin, query, mod, page);
    }

    /**
     * Prints the seller's level, reserve, sales and the remaining requirements for the next level.
     * Progress is scaled down by 100 and shown with one decimal, so a progress of 4567 prints as
     * 45.7%.
     */
    private static void sellerReport(CommandContext<CommandSourceStack> c, UUID id, String name) {
        Seller seller = shop(c).seller(id);
        reply(c, "Vendedor %s | Nivel %s/10 | Progreso: %s%%", name, seller.level(),
                String.format(Locale.ROOT, "%.1f", seller.progress() / 100.0));
        if (!shop(c).policiesEnabled()) reply(c, "Politicas apagadas: las ventas no tienen cuota economica.");
        reply(c, "Reserva: %s/%s | Recuperacion: %s por hora", Money.format(seller.available()), Money.format(seller.hourly()), Money.format(seller.hourly()));
        reply(c, "Ventas acumuladas: %s. AH no consume reserva ni concede progreso.", Money.format(seller.sold()));
        // Level 10 is treated as the cap, so the next-level requirements are skipped there.
        if (seller.level() == 10) {
            reply(c, "Nivel maximo alcanzado.");
            return;
        }
        reply(c, "Siguiente nivel: vender %s en total y cumplir %s dias desde la primera venta. Dias cumplidos: %s.",
                Money.format(seller.nextSales()), seller.nextDays(), seller.elapsed() / Seller.DAY);
        // timeNeeded is in milliseconds and is shown as hours with one decimal, so 5_400_000
        // prints as 1.5.
        reply(c, "Faltan %s en ventas y %s horas reales. Debes cumplir ambas condiciones.", Money.format(seller.salesNeeded()), String.format(Locale.ROOT, "%.1f", seller.timeNeeded() / 3_600_000.0));
        // A negative firstSale marks a seller with no confirmed sale yet, meaning the day counter
        // has not started.
        if (seller.firstSale() < 0) reply(c, "El tiempo de progreso comienza con tu primera venta confirmada.");
    }

    /**
     * Builds the browsing tree shared by `/shop` and `/shopadmin`; the admin flag is passed
     * unchanged to ShopRuntime.open. The page argument accepts 1 and up and is shifted to
     * zero-based, so `page 3` opens index 2. With `mod`, the namespace comes before an optional
     * greedy query, and suggestions come from the runtime's current mod list.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> browsing(String name, boolean admin) {
        return Commands.literal(name)
                .executes(c -> execute(c, () -> open(c, admin, "", "", 0)))
                .then(Commands.literal("search").then(Commands.argument("query", StringArgumentType.greedyString())
                        .executes(c -> execute(c, () -> open(c, admin, StringArgumentType.getString(c, "query"), "", 0)))))
                .then(Commands.literal("mod").then(Commands.argument("namespace", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(shop(c).mods(), b))
                        .executes(c -> execute(c, () -> open(c, admin, "", StringArgumentType.getString(c, "namespace"), 0)))
                        .then(Commands.argument("query", StringArgumentType.greedyString())
                                .executes(c -> execute(c, () -> open(c, admin, StringArgumentType.getString(c, "query"), StringArgumentType.getString(c, "namespace"), 0))))))
                .then(Commands.literal("page").then(Commands.argument("page", IntegerArgumentType.integer(1))
                        .executes(c -> execute(c, () -> open(c, admin, "", "", IntegerArgumentType.getInteger(c, "page") - 1)))));
    }

    /**
     * MarketCommands registers before the shop trees; the admin tree is registered last, after all
     * of its children are attached.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        MarketCommands.register(dispatcher);
        dispatcher.register(browsing("shop", false).then(Commands.literal("level").executes(c -> execute(c, () -> {
            ServerPlayer p = c.getSource().getPlayerOrException(); sellerReport(c, p.getUUID(), p.getScoreboardName());}))));
        dispatcher.register(Commands.literal("balance").executes(c -> execute(c, () -> {
            ServerPlayer p = c.getSource().getPlayerOrException(); reply(c, "Saldo: %s", Money.format(shop(c).economy().balance(p.getUUID())));})));

        // The requirement is checked when commands are dispatched or suggested. If the runtime
        // lookup throws IllegalStateException, the check falls back to GameAccess.admin. Several
        // handlers also call requireAdmin again at execution time.
        LiteralArgumentBuilder<CommandSourceStack> admin = browsing("shopadmin", true).requires(s -> {
            try { return ShopRuntime.get(s.getServer()).allowed(s, "sybevex.admin"); } catch (IllegalStateException e) { return GameAccess.admin(s); }
        });
        admin.then(Commands.literal("policies")
                .executes(c -> execute(c, () -> reply(c, "Politicas globales: %s", shop(c).policiesEnabled())))
                .then(Commands.argument("enabled", BoolArgumentType.bool())
                        .executes(c -> execute(c, () -> {
                            // The reply reads the flag back from the runtime, so it shows the
                            // value that was actually stored.
                            shop(c).setPoliciesEnabled(c.getSource(), BoolArgumentType.getBool(c, "enabled"));
                            reply(c, "Politicas globales guardadas: %s", shop(c).policiesEnabled());
                        }))));
        admin.then(Commands.literal("level").then(Commands.argument("player", EntityArgument.player()).executes(c -> execute(c, () -> {
            shop(c).requireAdmin(c.getSource()); ServerPlayer p = EntityArgument.getPlayer(c, "player"); sellerReport(c, p.getUUID(), p.getScoreboardName());}))));
        // Lets admins inspect accounts by UUID when the player is not online. Unknown UUIDs are
        // rejected before a report is built, and the UUID text is used as the display name.
        admin.then(Commands.literal("leveluuid").then(Commands.argument("uuid", UuidArgument.uuid()).executes(c -> execute(c, () -> {
            shop(c).requireAdmin(c.getSource()); UUID id = UuidArgument.getUuid(c, "uuid");
            if (!shop(c).store.knownAccount(id)) throw new IllegalArgumentException("No hay una cuenta guardada para ese UUID.");
            sellerReport(c, id, id.toString());}))));
        admin.then(Commands.literal("price").then(Commands.argument("item", GameAccess.idArgument()).suggests((c, b) -> SharedSuggestionProvider.suggest(shop(c).ids(), b))
                .then(priceDirection("buy", true)).then(priceDirection("sell", false))));
        admin.then(Commands.literal("enable").then(Commands.argument("item", GameAccess.idArgument()).suggests((c, b) -> SharedSuggestionProvider.suggest(shop(c).ids(), b))
                .then(enableDirection("buy", true)).then(enableDirection("sell", false))));
        // The lot size is limited to 1 through InventoryPlan.MAX_QUANTITY. The sell price applies
        // to the whole lot.
        admin.then(Commands.literal("lot").then(Commands.argument("item", GameAccess.idArgument()).suggests((c, b) -> SharedSuggestionProvider.suggest(shop(c).ids(), b))
                .then(Commands.argument("quantity", IntegerArgumentType.integer(1, InventoryPlan.MAX_QUANTITY)).executes(c -> execute(c, () -> {
                    Product p = shop(c).store.product(id(c));
                    int lot = IntegerArgumentType.getInteger(c, "quantity");
                    // Rebuilds the product from the stored one, keeping both prices and both
                    // enable flags and replacing only the lot size.
                    shop(c).configure(c.getSource(), id(c), new Product(p.buy(), p.sell(), p.buyEnabled(), p.sellEnabled(), lot));
                    reply(c, "Lote de venta guardado: %s unidades. El precio de venta corresponde al lote.", lot);
                })))));
        admin.then(Commands.literal("money").then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("amount", StringArgumentType.word()).executes(c -> execute(c, () -> {
                    // The amount is a single word parsed by Money.parse; a parse failure becomes a
                    // failure reply through execute.
                    shop(c).requireAdmin(c.getSource()); ServerPlayer p = EntityArgument.getPlayer(c, "player"); long v = Money.parse(StringArgumentType.getString(c, "amount"));
                    // The balance is set directly, not adjusted, and the change is logged with the
                    // admin's name for auditing.
                    shop(c).economy().setBalance(p.getUUID(), v); ShopRuntime.LOG.info("Admin {} fijo saldo de {} a {}", c.getSource().getTextName(), p.getUUID(), v);
                    reply(c, "Saldo de %s = %s", p.getScoreboardName(), Money.format(v));})))));
        admin.then(Commands.literal("rescan").executes(c -> execute(c, () -> { shop(c).requireAdmin(c.getSource()); shop(c).refreshCatalog();
            // The reply counts the catalog's ids after the refresh has finished.
            reply(c, "Catalogo actualizado: %s items. Revisa sybevex/economy-audit.json para productos pendientes y conflictos.", shop(c).ids().size()); })));
        admin.then(Commands.literal("edit").then(Commands.argument("item", GameAccess.idArgument()).suggests((c, b) -> SharedSuggestionProvider.suggest(shop(c).ids(), b))
                .executes(c -> execute(c, () -> shop(c).openProductEditor(c.getSource().getPlayerOrException(), id(c), "", "", 0)))));
        admin.then(Commands.literal("auto").then(Commands.argument("item", GameAccess.idArgument()).suggests((c, b) -> SharedSuggestionProvider.suggest(shop(c).ids(), b)).executes(c -> execute(c, () -> {
            shop(c).restoreRecommended(c.getSource(), id(c)); reply(c, "Politica automatica restaurada. Se conservan prohibiciones, progreso y rutas pendientes.");}))));
        // Lists every pending economy operation, one reply line per entry, using each entry's
        // toString.
        admin.then(Commands.literal("pending").executes(c -> execute(c, () -> {
            shop(c).requireAdmin(c.getSource());
            java.util.Map<UUID, Economy.Pending> pending = shop(c).economy().pending();
            reply(c, "Operaciones pendientes: %s", pending.size());
            for (Economy.Pending tx : pending.values()) reply(c, tx.toString());
        })));
        admin.then(Commands.literal("audit").then(Commands.argument("item", GameAccess.idArgument()).suggests((c, b) -> SharedSuggestionProvider.suggest(shop(c).ids(), b)).executes(c -> execute(c, () -> {
            shop(c).item(id(c))/* Fail diagnostics if the item is no longer registered.*/; reply(c, "Politica de %s: %s | Generacion: %s", id(c), shop(c).policyReason(id(c)), shop(c).generation()); })))); 
        // `before` maps to after=false and `after` to after=true, choosing which balance is kept
        // when the transaction is resolved.
        admin.then(Commands.literal("resolve")
                .then(Commands.argument("uuid", UuidArgument.uuid()).then(resolveDirection("before", false)).then(resolveDirection("after", true))));
        dispatcher.register(admin);
    }

    /**
     * Every subcommand that calls this must name its identifier argument "item".
     */
    private static String id(CommandContext<CommandSourceStack> c) { 
        return IdentifierArgument.getId(c, "item").toString(); 
    }

    /**
     * Sets the buy or sell price without changing whether that direction is enabled, which is why
     * the reply points to the enable command.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> priceDirection(String name, boolean buy) {
        return Commands.literal(name).then(Commands.argument("amount", StringArgumentType.word()).executes(c -> execute(c, () -> {
            long price = Money.parse(StringArgumentType.getString(c, "amount"));
            // Only zero is rejected here; any other range checking is left to Money.parse and the
            // product.
            if (price == 0) throw new IllegalArgumentException("Precio mayor que cero requerido.");
            shop(c).configure(c.getSource(), id(c), shop(c).store.product(id(c)).price(buy, price));
            reply(c, "Precio guardado. Activa la operacion con /shopadmin enable o desde el menu.");
        })));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> enableDirection(String name, boolean buy) {
        return Commands.literal(name).then(Commands.argument("enabled", BoolArgumentType.bool()).executes(c -> execute(c, () -> {
            // Replaces one direction's enable flag on the stored product and saves it through
            // configure, like the price command.
            shop(c).configure(c.getSource(), id(c), shop(c).store.product(id(c)).enable(buy, BoolArgumentType.getBool(c, "enabled")));
            reply(c, "Estado guardado.");
        })));
    }

    /** Unlocks a pending transaction, keeping the balance from before or after it. */
    private static LiteralArgumentBuilder<CommandSourceStack> resolveDirection(String name, boolean after) {
        // The offline check runs before the transaction is read or resolved, so recovery never
        // changes the balance of a player who is playing. The pending entry is read before resolve
        // so the log records the transaction as it was before unlocking.
        return Commands.literal(name).executes(c -> execute(c, () -> {
            shop(c).requireAdmin(c.getSource());
            UUID uuid = UuidArgument.getUuid(c, "uuid");
            requireOfflineForRecovery(c.getSource(), uuid);
            Economy.Pending tx = shop(c).economy().pending().get(uuid);
            shop(c).economy().resolve(uuid, after);
            ShopRuntime.LOG.warn("Admin {} resolvio {} usando saldo {}", c.getSource().getTextName(), tx, name);
            reply(c, "Cuenta desbloqueada. Se eligio saldo %s; el comando NO cambia inventarios.", name);
        }));
    }

    /** Refuses recovery while the player is online, unless the server owner runs it for their own account. */
    static void requireOfflineForRecovery(CommandSourceStack source, UUID player) {
        // The lookup returns null for offline players, and offline players always pass. An online
        // player passes only when they are the source's own entity and GameAccess.isOwner also
        // holds for them. For example, an owner resolving another online player's account is
        // refused, and so is a non-owner resolving their own.
        ServerPlayer online = source.getServer().getPlayerList().getPlayer(player);
        if (online != null && (source.getEntity() != online || !GameAccess.isOwner(source.getServer(), online))) {
            throw new IllegalArgumentException("Desconecta al jugador antes de reconciliar.");
        }
    }

    /**
     * Unlike Runnable, this allows handlers to throw checked exceptions, which execute then
     * reports.
     */
    @FunctionalInterface private interface Work { void run() throws Exception; }
}
