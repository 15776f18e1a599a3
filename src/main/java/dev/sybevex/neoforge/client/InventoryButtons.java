/*
 * Adds Shop and Admin buttons to the survival and creative inventory screens, as the client's
 * button settings allow. Init builds both buttons and keeps them per screen in a weak map. Before
 * every render, update checks which commands the server has sent, collects the rectangles of the
 * other visible widgets, and asks ButtonPlacement for free spots, so the buttons move or hide as
 * the screen changes. A click closes the screen and sends the matching command.
 */
package dev.sybevex.neoforge.client;

import dev.sybevex.core.ButtonPlacement;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "sybevex", value = Dist.CLIENT)
public final class InventoryButtons {
    private InventoryButtons() {
    }

    @SubscribeEvent
    public static void init(ScreenEvent.Init.Post event) {
        var screen = event.getScreen();
        if (!(screen instanceof InventoryScreen)
                && !(screen instanceof CreativeModeInventoryScreen)) {
            return;
        }
        var settings = InventoryButtonSettings.load();
        // Settings are read on every init; the creative flag is consulted only for the creative
        // screen.
        if (!settings.enabled || screen instanceof CreativeModeInventoryScreen && !settings.creative) {
            return;
        }
        // Both buttons start at 90 by 20 at the origin; update sets their real position and width.
        Button shop = Button.builder(Component.translatable("sybevex.button.shop"),
                        button -> open("shop"))
                .bounds(0, 0, 90, 20)
                .tooltip(Tooltip.create(Component.translatable("sybevex.tooltip.shop")))
                .build();
        Button admin = Button.builder(Component.translatable("sybevex.button.admin"),
                        button -> open("shopadmin"))
                .bounds(0, 0, 90, 20)
                .tooltip(Tooltip.create(Component.translatable("sybevex.tooltip.admin")))
                .build();
        event.addListener(shop);
        event.addListener(admin);
        var buttons = new Buttons(shop, admin, settings);
        // The buttons are stored before the first update so the render hook finds them on later
        // frames; the weak keys drop a screen's entry once nothing else refers to that screen.
        BUTTONS.put(screen, buttons);
        update(screen, buttons);
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Pre event) {
        var buttons = BUTTONS.get(event.getScreen());
        if (buttons != null) {
            update(event.getScreen(), buttons);
        }
    }

    private static boolean advertised(String command) {
        var connection = Minecraft.getInstance().getConnection();
        // A command counts as available only if the command tree the server sent has a root child
        // with that name.
        return connection != null && connection.getCommands().getRoot().getChild(command) != null;
    }

    private static void update(Screen screen, Buttons buttons) {
        var inventory = (AbstractContainerScreen<?>) screen;
        var enabled = new ArrayList<Button>();
        if (advertised("shop")) {
            enabled.add(buttons.shop());
        }
        if (advertised("shopadmin")) {
            enabled.add(buttons.admin());
        }
        // Both buttons are hidden first, and only those given a placement are shown again, so a
        // missing command or too few free spots leaves a button hidden.
        buttons.shop().visible = false;
        buttons.admin().visible = false;
        var occupied = new ArrayList<ButtonPlacement.Rect>();
        for (var child : screen.children()) {
            if (child instanceof AbstractWidget widget
                    && widget != buttons.shop() && widget != buttons.admin() && widget.visible) {
                // Each other visible widget is padded by 2 pixels on every side, so a 20 by 20
                // widget at (10, 10) blocks a 24 by 24 area at (8, 8).
                occupied.add(new ButtonPlacement.Rect(widget.getX() - 2, widget.getY() - 2,
                        widget.getWidth() + 4, widget.getHeight() + 4));
            }
        }
        var placements = ButtonPlacement.find(screen.width, screen.height,
                new ButtonPlacement.Rect(inventory.getLeftPos(), inventory.getTopPos(),
                        inventory.getImageWidth(), inventory.getImageHeight()),
                screen instanceof CreativeModeInventoryScreen, occupied, enabled.size(),
                buttons.settings().dx, buttons.settings().dy);
        // Placements are matched to enabled buttons by index; when both buttons are enabled, shop
        // comes first.
        for (int i = 0; i < placements.size(); i++) {
            var placement = placements.get(i);
            var button = enabled.get(i);
            button.setX(placement.x());
            button.setY(placement.y());
            button.setWidth(placement.width());
            button.visible = true;
            // Below 90 pixels wide the admin button switches to its short label; the shop label
            // stays the same.
            button.setMessage(Component.translatable(placement.width() < 90
                    ? (button == buttons.shop()
                    ? "sybevex.button.shop" : "sybevex.button.admin_short")
                    : (button == buttons.shop()
                    ? "sybevex.button.shop" : "sybevex.button.admin")));
        }
        // Hidden buttons are also made inactive, so they take no clicks.
        buttons.shop().active = buttons.shop().visible;
        buttons.admin().active = buttons.admin().visible;
    }

    private record Buttons(Button shop, Button admin, InventoryButtonSettings settings) {
    }

    private static void open(String command) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.getConnection() == null
                || !advertised(command)) {
            return;
        }
        // The container and screen are closed before the command is sent by name, without a
        // leading slash.
        minecraft.player.closeContainer();
        minecraft.gui.setScreen(null);
        minecraft.getConnection().sendCommand(command);
    }

    private static final Map<Screen, Buttons> BUTTONS = new WeakHashMap<>();
}
