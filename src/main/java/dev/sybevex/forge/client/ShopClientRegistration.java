/*
 * Registers client visuals on the mod event bus. During client setup, menus of the shared chest
 * menu type open as AutoSellScreen, and the shared chest block entity type gets AutoSellRenderer
 * as its renderer.
 */
package dev.sybevex.forge.client;

import dev.sybevex.minecraft.SharedContent;
import dev.sybevex.minecraft.client.AutoSellRenderer;
import dev.sybevex.minecraft.client.AutoSellScreen;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "sybevex", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ShopClientRegistration {
  @SubscribeEvent
  public static void screens(FMLClientSetupEvent event) {
    // enqueueWork defers the registration to the main thread, since setup event handlers may run
    // in parallel.
    event.enqueueWork(() -> MenuScreens.register(SharedContent.CHEST_MENU.get(),
        (menu, inventory, title) -> new AutoSellScreen(menu, inventory, title)));
  }

  @SubscribeEvent
  public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
    // The constructor reference acts as the provider, called with the renderer context to build
    // the renderer.
    event.registerBlockEntityRenderer(SharedContent.CHEST_ENTITY.get(), AutoSellRenderer::new);
  }
}
