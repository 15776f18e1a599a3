/*
 * Client handlers for container screens whose title starts with SybeVex. When such a plain
 * container screen opens, it is swapped for a StyledShopScreen on the same menu. After any such
 * screen initializes, back and home buttons are added. These buttons send inventory button clicks
 * for the open menu's container id.
 */
package dev.sybevex.neoforge.client;

import dev.sybevex.minecraft.client.StyledShopScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "sybevex", value = Dist.CLIENT)
public final class MenuNavigation {
    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        // Skipping StyledShopScreen stops an already styled screen from being replaced again. The
        // player is required because its inventory is passed to the new screen.
        if (event.getNewScreen() instanceof ContainerScreen screen
                && !(screen instanceof StyledShopScreen)
                && screen.getTitle().getString().startsWith("SybeVex")
                && Minecraft.getInstance().player != null) {
            event.setNewScreen(new StyledShopScreen(screen.getMenu(),
                    Minecraft.getInstance().player.getInventory(), screen.getTitle()));
        }
    }

    @SubscribeEvent
    public static void init(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || !screen.getTitle().getString().startsWith("SybeVex")) {
            return;
        }
        // A styled screen within 24 pixels of the top leaves no room above it, so the buttons
        // shrink to 12 pixels and go just inside its top edge. Otherwise they sit 24 pixels above
        // it, clamped to at least 2; for example, topPos 10 on a plain screen gives y 2.
        boolean compact = screen instanceof StyledShopScreen
                && screen.getTopPos() < 24;
        int x = screen.getLeftPos();
        int y = compact ? screen.getTopPos() + 2 : Math.max(2, screen.getTopPos() - 24);
        int h = compact ? 12 : 20;
        // Button ids 100 and 101 are the server-side back and home actions
        event.addListener(Button.builder(Component.translatable("sybevex.button.back"),
                button -> send(screen, 100)).bounds(x + 4, y, 80, h).build());
        event.addListener(Button.builder(Component.translatable("sybevex.button.home"),
                button -> send(screen, 101)).bounds(x + 88, y, 84, h).build());
    }

    private static void send(AbstractContainerScreen<?> screen, int action) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a game mode there is nothing to send the click through, so it is dropped.
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(
                    screen.getMenu().containerId, action);
        }
    }
}
