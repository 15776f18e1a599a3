/*
 * Adds Shop and Admin buttons to the survival and creative inventory screens on the client. Each
 * time such a screen initialises, it reloads the settings, attaches both buttons and registers a
 * per-frame update. That update shows only buttons whose command the server advertises, reserves
 * the space of the other visible widgets, and asks ButtonPlacement for free slots around the
 * inventory panel. Clicking a button closes the screen and sends its command.
 */
package dev.sybevex.fabric.client;

import dev.sybevex.core.ButtonPlacement;
import dev.sybevex.fabric.client.mixin.ContainerPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public final class InventoryButtons implements ClientModInitializer {
    /**
     * Holds one screen's two buttons together with the settings loaded when that screen was
     * initialised.
     */
    private record Buttons(Button shop, Button admin, InventoryButtonSettings settings) {
    }

    private static final Map<Screen, Buttons> BUTTONS = new WeakHashMap<>();

    @Override
    public void onInitializeClient() {
        ScreenEvents.AFTER_INIT.register((mc, screen, width, height) -> init(screen));
    }

    public static void init(Screen screen) {
        if (!(screen instanceof InventoryScreen) && !(screen instanceof CreativeModeInventoryScreen)) {
            return;
        }
        // Settings are read from disk on each inventory init, so edits to the config apply the
        // next time the inventory opens.
        InventoryButtonSettings settings = InventoryButtonSettings.load();
        // && binds tighter than ||, so the creative preference is checked only for the creative
        // screen.
        if (!settings.enabled || screen instanceof CreativeModeInventoryScreen && !settings.creative) {
            return;
        }

        // The buttons start at the origin, 90 wide; update sets their real position and width
        // before showing them.
        Button shop = Button.builder(Component.translatable("sybevex.button.shop"), ignored -> open("shop"))
            .bounds(0, 0, 90, 20)
            .tooltip(Tooltip.create(Component.translatable("sybevex.tooltip.shop")))
            .build();
        Button admin = Button.builder(Component.translatable("sybevex.button.admin"), ignored -> open("shopadmin"))
            .bounds(0, 0, 90, 20)
            .tooltip(Tooltip.create(Component.translatable("sybevex.tooltip.admin")))
            .build();
        Screens.getWidgets(screen).add(shop);
        Screens.getWidgets(screen).add(admin);
        Buttons buttons = new Buttons(shop, admin, settings);
        BUTTONS.put(screen, buttons);
        update(screen, buttons);
        // The layout runs again before every frame, so the buttons follow widgets that appear,
        // move or hide, and commands the server grants or revokes.
        ScreenEvents.beforeExtract(screen).register((current, graphics, x, y, delta) -> update(current, buttons));
    }

    private static boolean advertised(String command) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // A command counts as available only when the command tree the server sent has a root
        // child of that name; with no connection, nothing counts as available.
        return connection != null && connection.getCommands().getRoot().getChild(command) != null;
    }

    private static void update(Screen screen, Buttons buttons) {
        // The cast works because both accepted screen types extend AbstractContainerScreen, which
        // the ContainerPosition mixin targets.
        ContainerPosition inventory = (ContainerPosition) screen;
        ArrayList<Button> enabled = new ArrayList<>();
        if (advertised("shop")) {
            enabled.add(buttons.shop());
        }
        if (advertised("shopadmin")) {
            enabled.add(buttons.admin());
        }
        // Buttons stay hidden unless the placement below gives them a slot.
        buttons.shop().visible = false;
        buttons.admin().visible = false;

        ArrayList<ButtonPlacement.Rect> occupied = new ArrayList<>();
        // Each other visible widget is reserved with a 2-pixel margin on every side; for example,
        // a 20x20 widget at (100,50) blocks a 24x24 area at (98,48).
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget
                && widget != buttons.shop() && widget != buttons.admin() && widget.visible) {
                occupied.add(new ButtonPlacement.Rect(
                    widget.getX() - 2,
                    widget.getY() - 2,
                    widget.getWidth() + 4,
                    widget.getHeight() + 4));
            }
        }
        List<ButtonPlacement.Rect> layout = ButtonPlacement.find(
            screen.width,
            screen.height,
            new ButtonPlacement.Rect(inventory.sybevex$left(), inventory.sybevex$top(),
                inventory.sybevex$width(), inventory.sybevex$height()),
            screen instanceof CreativeModeInventoryScreen,
            occupied,
            enabled.size(),
            buttons.settings().dx,
            buttons.settings().dy);
        // Slots go to enabled buttons by index, shop first when both are advertised, and a button
        // given no slot stays hidden.
        for (int i = 0; i < layout.size(); i++) {
            var r = layout.get(i);
            Button button = enabled.get(i);
            button.setX(r.x());
            button.setY(r.y());
            button.setWidth(r.width());
            button.visible = true;
            // Narrow slots get the short admin label.
            button.setMessage(Component.translatable(
                r.width() < 90
                    ? (button == buttons.shop() ? "sybevex.button.shop" : "sybevex.button.admin_short")
                    : (button == buttons.shop() ? "sybevex.button.shop" : "sybevex.button.admin")));
        }
        // A hidden button is also made inactive, so it cannot take clicks.
        buttons.shop().active = buttons.shop().visible;
        buttons.admin().active = buttons.admin().visible;
    }

    private static void open(String command) {
        Minecraft mc = Minecraft.getInstance();
        // The command is checked again at click time, because the server may have revoked it since
        // the last frame.
        if (mc.player != null && mc.getConnection() != null && advertised(command)) {
            // The open container is closed and the screen cleared before the command is sent,
            // which goes without a leading slash.
            mc.player.closeContainer();
            mc.gui.setScreen(null);
            mc.getConnection().sendCommand(command);
        }
    }
}
