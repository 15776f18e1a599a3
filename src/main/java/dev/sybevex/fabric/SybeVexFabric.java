/*
 * Server-side entry point that wires game events to the shop. At load it registers the content and
 * the balance payload. It starts the shop runtime once the server has started, refreshes it after
 * a data pack reload that succeeds, and stops it when the server stops. It also registers the shop
 * commands, passes joins and disconnects to the runtime, and offers each online player a balance
 * update at the end of every tick.
 */
package dev.sybevex.fabric;

import dev.sybevex.minecraft.ShopCommands;
import dev.sybevex.minecraft.ShopRuntime;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class SybeVexFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        ShopContent.register();
        // The payload is registered as clientbound play, the direction BalanceSync uses when
        // sending to players.
        PayloadTypeRegistry.clientboundPlay().register(BalancePayload.TYPE, BalancePayload.CODEC);

        // The runtime gets every loaded mod as id@version, sorted so the string does not depend on
        // load order.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> ShopRuntime.start(
            server,
            FabricLoader.getInstance().getAllMods().stream()
                .map(mod -> mod.getMetadata().getId() + "@" + mod.getMetadata().getVersion().getFriendlyString())
                .sorted()
                .toList()
                .toString()));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
            // A failed reload leaves the runtime's current state untouched.
            if (success) {
                ShopRuntime.refreshIfStarted(server);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(ShopRuntime::stop);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            ShopCommands.register(dispatcher));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ShopRuntime.get(server).onLogin(handler.player);
            // Clearing the cache on join makes the first tick's sync send the balance even if it
            // equals a value from an earlier session.
            BalanceSync.forget(handler.player.getUUID());
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ShopRuntime.get(server).onLogout(handler.player);
            // Forgetting on disconnect keeps the cache to players who are online.
            BalanceSync.forget(handler.player.getUUID());
        });
        // This runs every tick, but BalanceSync sends only when a player's balance has changed.
        ServerTickEvents.END_SERVER_TICK.register(server ->
            server.getPlayerList().getPlayers().forEach(BalanceSync::sync));
    }
}
