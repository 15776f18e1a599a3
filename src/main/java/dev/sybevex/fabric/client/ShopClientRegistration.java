/*
 * Client setup that wires the auto-sell chest screen and its block renderer, and feeds balance
 * packets into BalanceHud for the HUD overlay. It also adds back and home buttons to any container
 * screen whose title starts with "SybeVex". The buttons do not act locally. They send menu button
 * clicks with the open container's id, and the server side acts on them.
 */
package dev.sybevex.fabric.client;

import dev.sybevex.fabric.BalancePayload;
import dev.sybevex.fabric.client.mixin.ContainerPosition;
import dev.sybevex.minecraft.SharedContent;
import dev.sybevex.minecraft.client.AutoSellRenderer;
import dev.sybevex.minecraft.client.AutoSellScreen;
import dev.sybevex.minecraft.client.StyledShopScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public final class ShopClientRegistration implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        MenuScreens.register(SharedContent.CHEST_MENU.get(),
            (menu, playerInventory, title) -> new AutoSellScreen(menu, playerInventory, title));
        BlockEntityRendererRegistry.register(SharedContent.CHEST_ENTITY.get(), AutoSellRenderer::new);
        ClientPlayNetworking.registerGlobalReceiver(BalancePayload.TYPE,
            (payload, context) -> BalanceHud.setBalance(payload.balance()));
        BalanceHudOverlayRegistration.register();
        ScreenEvents.AFTER_INIT.register((minecraft, screen, width, height) -> {
            // Runs after the screen's init, so its left and top positions are already laid out.
            // Screens without the title prefix are left untouched.
            if (!(screen instanceof AbstractContainerScreen<?> container)
                || !screen.getTitle().getString().startsWith("SybeVex")) {
                return;
            }

            // The cast assumes every container screen reaching here implements ContainerPosition,
            // and it throws ClassCastException otherwise.
            ContainerPosition position = (ContainerPosition) screen;
            // A styled screen whose top edge is under 24 px has no room above its panel, so the
            // buttons go just inside the panel and are 12 px tall. For example, with top = 10 a
            // styled screen puts them at y = 12, h = 12, while another screen puts them at y =
            // max(2, -14) = 2, h = 20.
            boolean compact = screen instanceof StyledShopScreen && position.sybevex$top() < 24;
            int x = position.sybevex$left();
            int y = compact ? position.sybevex$top() + 2
                : Math.max(2, position.sybevex$top() - 24);
            int h = compact ? 12 : 20;
            // Menu button ids 100 and 101 are the back and home actions.
            Screens.getWidgets(screen).add(Button.builder(
                Component.translatable("sybevex.button.back"), b -> send(container, 100))
                .bounds(x + 4, y, 80, h).build());
            // The back button spans x+4 to x+84, so the home button starts 4 px after it.
            Screens.getWidgets(screen).add(Button.builder(
                Component.translatable("sybevex.button.home"), b -> send(container, 101))
                .bounds(x + 88, y, 84, h).build());
        });
    }

    private static void send(AbstractContainerScreen<?> screen, int action) {
        Minecraft mc = Minecraft.getInstance();
        // gameMode is null outside a world, and then the click is silently dropped.
        if (mc.gameMode != null) {
            mc.gameMode.handleInventoryButtonClick(screen.getMenu().containerId, action);
        }
    }
}
