/*
 * Adds client-side Shop and Admin buttons to the survival and creative inventory screens. The
 * buttons appear only when the server has advertised the matching command to this client. init
 * creates both buttons once per screen and remembers them in a weak map. update is then re-run on
 * every render, so the buttons are placed in free space away from the inventory panel and the
 * other visible widgets. Clicking a button closes the inventory and sends the command to the
 * server.
 */
package dev.sybevex.forge.client;

import dev.sybevex.core.ButtonPlacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sybevex", value = Dist.CLIENT)
public final class InventoryButtons {
  /**
   * The settings are captured at init, so placement offsets stay fixed for the life of that
   * screen.
   */
  private record Buttons(Button shop, Button admin, InventoryButtonSettings settings) {}
  /**
   * Keyed weakly by screen, so an entry disappears once its screen is no longer referenced.
   */
  private static final Map<Screen, Buttons> BUTTONS = new WeakHashMap<>();
  private InventoryButtons() {}

  @SubscribeEvent
  public static void init(ScreenEvent.Init.Post event) {
    Screen screen = event.getScreen();
    if (!(screen instanceof InventoryScreen) && !(screen instanceof CreativeModeInventoryScreen)) return;
    // Settings are reloaded on every init, so changes take effect the next time the inventory
    // opens.
    InventoryButtonSettings settings = InventoryButtonSettings.load();
    if (!settings.enabled || screen instanceof CreativeModeInventoryScreen && !settings.creative) return;
    // Both buttons start at 0,0 with a width of 90. The real position and width are set by update.
    Button shop = Button.builder(Component.translatable("sybevex.button.shop"), button -> open("shop"))
        .bounds(0, 0, 90, 20).tooltip(Tooltip.create(Component.translatable("sybevex.tooltip.shop"))).build();
    Button admin = Button.builder(Component.translatable("sybevex.button.admin"), button -> open("shopadmin"))
        .bounds(0, 0, 90, 20).tooltip(Tooltip.create(Component.translatable("sybevex.tooltip.admin"))).build();
    event.addListener(shop);
    event.addListener(admin);
    Buttons buttons = new Buttons(shop, admin, settings);
    BUTTONS.put(screen, buttons);
    update(screen, buttons);
  }

  /**
   * Re-running layout before every frame keeps the buttons in step with other widgets and with
   * command availability, which can both change while the screen is open.
   */
  @SubscribeEvent
  public static void render(ScreenEvent.Render.Pre event) {
    Buttons buttons = BUTTONS.get(event.getScreen());
    if (buttons != null) update(event.getScreen(), buttons);
  }

  private static boolean advertised(String command) {
    ClientPacketListener connection = Minecraft.getInstance().getConnection();
    // Looks for a literal of that name directly under the root of the command tree the server sent
    // to this client.
    return connection != null && connection.getCommands().getRoot().getChild(command) != null;
  }

  private static void update(Screen screen, Buttons buttons) {
    AbstractContainerScreen<?> inventory = (AbstractContainerScreen<?>) screen;
    ArrayList<Button> enabled = new ArrayList<>();
    if (advertised("shop")) enabled.add(buttons.shop());
    if (advertised("shopadmin")) enabled.add(buttons.admin());
    // Both buttons are hidden first, and only those given a slot by the layout below become
    // visible again.
    buttons.shop().visible = false;
    buttons.admin().visible = false;
    ArrayList<ButtonPlacement.Rect> occupied = new ArrayList<>();
    for (GuiEventListener child : screen.children()) {
      if (!(child instanceof AbstractWidget widget)) continue;
      if (widget == buttons.shop() || widget == buttons.admin() || !widget.visible) continue;
      // Each other visible widget is padded by 2 pixels on every side. A 20×20 widget at 10,10
      // becomes a 24×24 rect at 8,8.
      occupied.add(new ButtonPlacement.Rect(widget.getX() - 2, widget.getY() - 2,
          widget.getWidth() + 4, widget.getHeight() + 4));
    }
    List<ButtonPlacement.Rect> layout = ButtonPlacement.find(screen.width, screen.height,
        new ButtonPlacement.Rect(inventory.getGuiLeft(), inventory.getGuiTop(), inventory.getXSize(), inventory.getYSize()),
        screen instanceof CreativeModeInventoryScreen, occupied, enabled.size(),
        buttons.settings().dx, buttons.settings().dy);
    // The layout's i-th rect goes to the i-th enabled button, so the shop button, when advertised,
    // always takes the first slot.
    for (int i = 0; i < layout.size(); i++) {
      ButtonPlacement.Rect r = layout.get(i);
      Button button = enabled.get(i);
      button.setX(r.x());
      button.setY(r.y());
      button.setWidth(r.width());
      button.visible = true;
      // Below a width of 90, only the admin button switches to a short label. A 70-wide admin slot
      // shows admin_short, while the shop label never changes.
      button.setMessage(Component.translatable(r.width() < 90
          ? (button == buttons.shop() ? "sybevex.button.shop" : "sybevex.button.admin_short")
          : (button == buttons.shop() ? "sybevex.button.shop" : "sybevex.button.admin")));
    }
    // Tying active to visible means a button left without a slot cannot be clicked.
    buttons.shop().active = buttons.shop().visible;
    buttons.admin().active = buttons.admin().visible;
  }

  private static void open(String command) {
    Minecraft mc = Minecraft.getInstance();
    // The command is re-checked at click time, because it may have been withdrawn since the last
    // render.
    if (mc.player == null || mc.getConnection() == null || !advertised(command)) return;
    mc.player.closeContainer();
    mc.gui.setScreen(null);
    // The command is sent without a leading slash, after the container and screen are closed.
    mc.getConnection().sendCommand(command);
  }
}
