/*
 * Client-side screen event handlers for menus whose title starts with "SybeVex". When a plain
 * container screen with such a title opens, it is swapped for a StyledShopScreen on the same menu.
 * After any matching container screen initialises, back and home buttons are added that send
 * inventory-button clicks 100 and 101 for the open menu.
 */
package dev.sybevex.forge.client;

import dev.sybevex.minecraft.client.StyledShopScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sybevex", value = Dist.CLIENT)
public final class MenuNavigation {
  @SubscribeEvent
  public static void opening(ScreenEvent.Opening event) {
    // Excluding StyledShopScreen keeps an already styled screen from being wrapped again; the
    // player check is needed because the replacement takes the player's inventory.
    if (event.getNewScreen() instanceof ContainerScreen screen && !(screen instanceof StyledShopScreen)
        && screen.getTitle().getString().startsWith("SybeVex")
        && Minecraft.getInstance().player != null) {
      event.setNewScreen(new StyledShopScreen(screen.getMenu(),
          Minecraft.getInstance().player.getInventory(), screen.getTitle()));
    }
  }

  @SubscribeEvent
  public static void init(ScreenEvent.Init.Post event) {
    if (event.getScreen() instanceof AbstractContainerScreen<?> screen
        && screen.getTitle().getString().startsWith("SybeVex")) {
      // Compact mode applies when a styled screen's top is under 24 pixels, so the buttons go
      // inside its top edge. For example, guiTop 10 gives y 12 and height 12; a plain screen with
      // guiTop 10 gives y max(2, -14) = 2 and height 20; guiTop 100 gives y 76.
      boolean compact = screen instanceof StyledShopScreen && screen.getGuiTop() < 24;
      int x = screen.getGuiLeft();
      int y = compact ? screen.getGuiTop() + 2 : Math.max(2, screen.getGuiTop() - 24);
      int height = compact ? 12 : 20;
      // Back spans x+4 to x+84, and home starts at x+88, leaving a 4-pixel gap.
      event.addListener(Button.builder(Component.translatable("sybevex.button.back"), b -> send(screen, 100))
          .bounds(x + 4, y, 80, height).build());
      event.addListener(Button.builder(Component.translatable("sybevex.button.home"), b -> send(screen, 101))
          .bounds(x + 88, y, 84, height).build());
    }
  }

  private static void send(AbstractContainerScreen<?> screen, int action) {
    Minecraft mc = Minecraft.getInstance();
    // Nothing is sent without a game mode; containerId tells the server which open menu the click
    // is for.
    if (mc.gameMode != null) mc.gameMode.handleInventoryButtonClick(screen.getMenu().containerId, action);
  }
}
