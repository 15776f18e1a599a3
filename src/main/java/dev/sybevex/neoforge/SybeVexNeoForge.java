/*
 * Mod entry point that connects the shop to NeoForge. On the mod bus it registers content and the
 * balance payload. On the game bus it starts and stops the shop runtime with the server, registers
 * commands, passes logins and logouts to the runtime, refreshes the runtime after a full datapack
 * sync, and syncs each server player's balance after every player tick.
 */
package dev.sybevex.neoforge;

import dev.sybevex.minecraft.ShopCommands;
import dev.sybevex.minecraft.ShopRuntime;
import dev.sybevex.neoforge.client.BalanceHud;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod("sybevex")
public final class SybeVexNeoForge {
    public SybeVexNeoForge(IEventBus modBus) {
        ShopContent.register(modBus);
        modBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.addListener(this::started);
        NeoForge.EVENT_BUS.addListener(this::stopped);
        NeoForge.EVENT_BUS.addListener(this::commands);
        NeoForge.EVENT_BUS.addListener(this::login);
        NeoForge.EVENT_BUS.addListener(this::logout);
        NeoForge.EVENT_BUS.addListener(this::playerTick);
        NeoForge.EVENT_BUS.addListener(this::datapacks);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Protocol version "1"; the payload travels only from server to client, where its balance
        // is handed to the HUD.
        event.registrar("1").playToClient(BalancePayload.TYPE, BalancePayload.CODEC,
                (payload, context) -> BalanceHud.setBalance(payload.balance()));
    }

    private void started(ServerStartedEvent event) {
        // Builds a sorted list of modid@version entries for every loaded mod and renders it as
        // text; sorting keeps the text the same whatever order the mods loaded in.
        String mods = ModList.get().getMods().stream()
                .map(mod -> mod.getModId() + "@" + mod.getVersion()).sorted().toList().toString();
        // The runtime is also given a hook that writes NeoForge's additional level save data into
        // the root it receives.
        ShopRuntime.start(event.getServer(), mods)
                .setAdditionalLevelData(root -> CommonHooks.writeAdditionalLevelSaveData(
                        event.getServer().getWorldData(), root));
    }

    private void stopped(ServerStoppedEvent event) {
        ShopRuntime.stop(event.getServer());
    }

    private void datapacks(OnDatapackSyncEvent event) {
        // A null player marks a sync sent to the whole player list rather than to one joining
        // player, and only that case refreshes the runtime.
        if (event.getPlayer() == null) {
            ShopRuntime.refreshIfStarted(event.getPlayerList().getServer());
        }
    }

    private void commands(RegisterCommandsEvent event) {
        ShopCommands.register(event.getDispatcher());
    }

    private void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ShopRuntime.get(player.level().getServer()).onLogin(player);
        }
    }

    private void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ShopRuntime.get(player.level().getServer()).onLogout(player);
            // Dropping the cached value makes the first tick after a later login always send the
            // balance.
            BalanceSync.forget(player.getUUID());
        }
    }

    private void playerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BalanceSync.sync(player);
        }
    }
}
