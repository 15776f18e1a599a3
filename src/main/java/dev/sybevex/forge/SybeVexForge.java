/*
 * Serves as the Forge entry point for the sybevex mod. The constructor registers the chest content
 * on the mod bus and subscribes six server-side handlers on the global Forge bus. Each handler
 * forwards its event to ShopRuntime or ShopCommands: start and stop follow the server lifecycle,
 * datapack syncs trigger a refresh, command registration happens on demand, and player logins and
 * logouts go to the running instance.
 */
package dev.sybevex.forge;

import dev.sybevex.minecraft.ShopCommands;
import dev.sybevex.minecraft.ShopRuntime;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Forge event router translating hook payloads into shared runtime operations. */
@Mod("sybevex")
public final class SybeVexForge {
  /**
   * Forge constructs this class once and passes in the loading context that supplies the mod event
   * bus.
   */
  public SybeVexForge(FMLJavaModLoadingContext context) {
    IEventBus modBus = context.getModEventBus();
    ShopContent.register(modBus);
    MinecraftForge.EVENT_BUS.addListener(this::started);
    MinecraftForge.EVENT_BUS.addListener(this::stopped);
    MinecraftForge.EVENT_BUS.addListener(this::commands);
    MinecraftForge.EVENT_BUS.addListener(this::login);
    MinecraftForge.EVENT_BUS.addListener(this::logout);
    MinecraftForge.EVENT_BUS.addListener(this::datapacks);
  }

  private void started(ServerStartedEvent event) {
    // The second argument is a sorted list of "modid@version" strings rendered with List.toString,
    // for example "[forge@x, sybevex@y]". Sorting makes it stable regardless of load order.
    ShopRuntime.start(event.getServer(), ModList.get().getMods().stream()
            .map(mod -> mod.getModId() + "@" + mod.getVersion()).sorted().toList().toString())
        .setAdditionalLevelData(root -> ForgeHooks.writeAdditionalLevelSaveData(event.getServer().getWorldData(), root));
  }
  private void stopped(ServerStoppedEvent event) { ShopRuntime.stop(event.getServer()); }
  /**
   * A null player means the sync covers the whole player list, as after a reload, rather than one
   * joining player, so only that case refreshes the runtime.
   */
  private void datapacks(OnDatapackSyncEvent event) { if (event.getPlayer() == null) ShopRuntime.refreshIfStarted(event.getPlayerList().getServer()); }
  private void commands(RegisterCommandsEvent event) { ShopCommands.register(event.getDispatcher()); }
  private void login(PlayerEvent.PlayerLoggedInEvent event) {
    // Non-server players are ignored, and the runtime is looked up through the player's server.
    if (event.getEntity() instanceof ServerPlayer player) ShopRuntime.get(player.level().getServer()).onLogin(player);
  }
  private void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) ShopRuntime.get(player.level().getServer()).onLogout(player);
  }
}
