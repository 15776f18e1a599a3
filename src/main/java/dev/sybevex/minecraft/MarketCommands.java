/*
 * Registers the /ah player command tree and the /ahadmin tree with Brigadier. Every executor runs
 * through execute, which turns any exception into a translated failure message and result 0, and
 * logs only IOExceptions. Each run wraps the server's ShopRuntime in a new MarketRuntime. Admin
 * commands list pending market operations and mark one as resolved before or after. The resolve
 * command only reconciles records and does not change inventories.
 */
package dev.sybevex.minecraft;

import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static dev.sybevex.minecraft.ShopCommands.requireOfflineForRecovery;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import dev.sybevex.core.Money;

import java.io.IOException;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class MarketCommands {
    private MarketCommands() {}

    /**
     * No MarketRuntime is reused across calls. Every helper call, including repeated calls inside
     * one executor, builds a new one.
     */
    private static MarketRuntime market(CommandContext<CommandSourceStack> c) {
        return new MarketRuntime(ShopRuntime.get(c.getSource().getServer()));
    }

    /**
     * Returns 1 on success and 0 on any exception, which Brigadier reports as the command result.
     */
    private static int execute(
        CommandContext<CommandSourceStack> c,
        Work action
    ) {
        try {
            action.run();
            return 1;
        } catch (Exception e) {
            c.getSource().sendFailure(I18n.error(c.getSource(), e));
            if (e instanceof IOException) ShopRuntime.LOG.error("Error comando AH", e);
            return 0;
        }
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // /ah opens all listings and /ah mine opens the player's own, both at page 0. /ah sell
        // with no price opens the price menu, and /ah sell <price> goes straight to the post
        // confirmation for the held item.
        d.register(literal("ah")
            .executes(c -> execute(c, () ->
                market(c).open(c.getSource().getPlayerOrException(), false, 0)))
            .then(literal("mine").executes(c -> execute(c, () ->
                market(c).open(c.getSource().getPlayerOrException(), true, 0))))
            .then(literal("sell")
                .executes(c -> execute(c, () -> MarketPriceMenu.open(
                    c.getSource().getPlayerOrException(), market(c))))
                .then(argument("price", word()).executes(c -> execute(c, () -> {
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    MarketRuntime market = market(c);
                    market.requirePlayer(player);
                    // Money.parse handles the text format. A zero price is rejected here, before
                    // the confirmation menu opens.
                    long price = Money.parse(getString(c, "price"));
                    if (price == 0L)
                        throw new IllegalArgumentException("El precio debe ser mayor que cero.");
                    OrderMenu.openPost(player, market, market.held(player), price);
                }))))
            .then(literal("claim").executes(c -> execute(c, () ->
                market(c).claimNext(c.getSource().getPlayerOrException()))))
            .then(literal("cancel")
                .then(argument("id", UuidArgument.uuid()).executes(c -> execute(c, () ->
                    market(c).cancel(c.getSource().getPlayerOrException(),
                        UuidArgument.getUuid(c, "id")))))));

        var admin = literal("ahadmin")
            .requires(source -> {
                try {
                    return ShopRuntime.get(source.getServer()).allowed(
                        source,
                        "sybevex.admin"
                    );
                } catch (IllegalStateException failClosed) {
                    return GameAccess.admin(source);
                }
            });
        admin.then(literal("pending").executes(c -> execute(c, () -> {
            // requires() only filters the command tree, so admin rights are checked again inside
            // the executor.
            market(c).shop().requireAdmin(c.getSource());
            var pending = market(c).store().market().pending();
            c.getSource().sendSuccess(() -> I18n.component(
                c.getSource(),
                "Operaciones AH pendientes: %s",
                pending.size()
            ), false);
            // Prints one line per pending intent, using its toString.
            for (var intent : pending.values())
                c.getSource().sendSuccess(() -> Component.literal(intent.toString()), false);
        })));
        // /ahadmin resolve <uuid> before|after passes false or true to resolveMarket.
        var resolve = literal("resolve")
            .then(argument("uuid", UuidArgument.uuid())
                .then(literal("before").executes(c -> resolve(c, false)))
                .then(literal("after").executes(c -> resolve(c, true))));
        admin.then(resolve);
        d.register(admin);
    }

    private static int resolve(
        CommandContext<CommandSourceStack> c,
        boolean after
    ) {
        return execute(c, () -> {
            MarketRuntime market = market(c);
            market.shop().requireAdmin(c.getSource());
            UUID id = UuidArgument.getUuid(c, "uuid");
            // Runs ShopCommands' recovery precondition for this id before anything changes. If it
            // throws, execute reports the failure and nothing is resolved.
            requireOfflineForRecovery(c.getSource(), id);
            // The intent is read before resolving so the log shows the record as it was. It is
            // null when the id is not pending.
            var intent = market.store().market().pending().get(id);
            market.store().resolveMarket(id, after);
            ShopRuntime.LOG.warn(
                "Admin {} resolvio AH {} after={}",
                c.getSource().getTextName(),
                intent,
                after
            );
            c.getSource().sendSuccess(() -> I18n.component(
                c.getSource(),
                "Operacion AH reconciliada. El comando no cambia inventarios."
            ), false);
        });
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so execute can catch and log
     * IOException.
     */
    @FunctionalInterface
    private interface Work {
        void run() throws Exception;
    }
}
