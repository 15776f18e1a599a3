package dev.sybevex.minecraft.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class ShopInteractionScreen {
    private ShopInteractionScreen() {
    }

    private static Screen currentScreen() {
        return Minecraft.getInstance().gui.screen();
    }

    public static boolean owns(AbstractContainerMenu menu) {
        Screen screen = currentScreen();
        // Only container screens for this menu whose title starts with "SybeVex"
        // are handled; the auto-sell screen uses its own buttons.
        return screen instanceof AbstractContainerScreen<?> container
                && container.getMenu() == menu
                && screen.getTitle().getString().startsWith("SybeVex")
                && !(screen instanceof AutoSellScreen);
    }
}
