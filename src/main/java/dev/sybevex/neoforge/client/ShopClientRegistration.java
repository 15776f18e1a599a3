/*
 * Registers the client-only parts of the autosell chest: the screen opened for its menu type and
 * the renderer for its block entity. Both are looked up through the suppliers bound in
 * SharedContent, read when each registration event fires.
 */
package dev.sybevex.neoforge.client;

import dev.sybevex.minecraft.SharedContent;
import dev.sybevex.minecraft.client.AutoSellRenderer;
import dev.sybevex.minecraft.client.AutoSellScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "sybevex", value = Dist.CLIENT)
public final class ShopClientRegistration {
    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event) {
        event.register(SharedContent.CHEST_MENU.get(),
                (menu, inventory, title) -> new AutoSellScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // AutoSellRenderer::new serves as the factory the event calls to build the renderer.
        event.registerBlockEntityRenderer(SharedContent.CHEST_ENTITY.get(), AutoSellRenderer::new);
    }
}
