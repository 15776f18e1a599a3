/*
 * Draws the client side of the auto-sell container as a flat, color-filled panel and forwards its
 * two buttons to the server as menu button clicks. Each frame, extractRenderState first refreshes
 * the mode label and the sell button's enabled state from the menu, then lets the base screen draw
 * the background, labels and slots, and finally adds a last-sale tooltip. All positions are fixed
 * pixel offsets from leftPos and topPos, so the buttons, labels and tooltip band must move
 * together if the 176 by 244 panel changes.
 */
package dev.sybevex.minecraft.client;

import dev.sybevex.core.Money;
import dev.sybevex.minecraft.chest.AutoSellMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Client screen for the auto-sell menu. */
public final class AutoSellScreen extends AbstractContainerScreen<AutoSellMenu> {
    private Button sell;
    private Button mode;

    public AutoSellScreen(AutoSellMenu menu, Inventory inventory, Component title) {
        // The panel is 176 wide and 244 tall, and the inventory label moves to y 138, below the
        // button row that spans y 111 to 131.
        super(menu, inventory, title, 176, 244);
        inventoryLabelY = 138;
    }

    @Override
    protected void init() {
        super.init();
        // Button id 1 toggles the mode, button id 0 sells.
        mode = addRenderableWidget(Button.builder(Component.empty(), b -> send(1))
                .bounds(leftPos + 8, topPos + 111, 78, 20).build());
        sell = addRenderableWidget(Button.builder(Component.translatable("sybevex.chest.sell"),
                b -> send(0)).bounds(leftPos + 90, topPos + 111, 78, 20).build());
        updateButtons();
    }

    private void send(int button) {
        // The click is dropped while there is no client game mode; otherwise the menu's container
        // id and the button id are sent for the server-side menu to handle.
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
    }

    private void updateButtons() {
        mode.setMessage(Component.translatable(
                menu.automatic() ? "sybevex.chest.auto_on" : "sybevex.chest.manual"));
        // Sell can only be clicked while the menu reports a positive quantity, so a quantity of
        // zero leaves it greyed out.
        sell.active = menu.quantity() > 0;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF262C32);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + 175, topPos + 25, 0xFF454239);
        graphics.fill(leftPos + 1, topPos + 25, leftPos + 175, topPos + 27, 0xFFD7AD55);
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x, y = topPos + slot.y;
            graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF12171C);
            graphics.fill(x, y, x + 16, y + 16, 0xFF62676B);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 8, 8, 0xFFEDDBAB, false);
        graphics.text(font, Component.translatable("sybevex.chest.total",
                Money.format(menu.total())), 8, 93, 0xFFF5E7B7, false);
        graphics.text(font, playerInventoryTitle, 8, inventoryLabelY, 0xFFC1C8CE, false);
        graphics.text(font, Component.translatable("sybevex.chest.balance",
                Money.format(menu.balance())), 8, 232, 0xFFC1C8CE, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Refreshing before super means the widgets drawn this frame show the current synced menu
        // state.
        updateButtons();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        extractTooltip(graphics, mouseX, mouseY);
        // The hover band runs from y 93 to 107 across the full panel width, covering the total
        // line.
        if (mouseY >= topPos + 93 && mouseY <= topPos + 107 && mouseX >= leftPos && mouseX < leftPos + 176) {
            graphics.setTooltipForNextFrame(font,
                    Component.translatable("sybevex.chest.last_sale", Money.format(menu.lastSale())),
                    mouseX, mouseY);
        }
    }
}
