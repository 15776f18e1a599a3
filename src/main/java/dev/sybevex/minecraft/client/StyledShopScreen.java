/*
 * Repaints a vanilla chest container screen with flat color fills instead of its texture. For
 * menus with more than 48 slots, it also draws a seller badge read from the custom data of the
 * item in slot 48. The badge shares the baseline of the player inventory label and is
 * right-aligned to the panel.
 */
package dev.sybevex.minecraft.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.CustomData;

public final class StyledShopScreen extends ContainerScreen {
    public StyledShopScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF272D34);
        graphics.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + 16, 0xFF514838);
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF141A20);
            graphics.fill(x, y, x + 16, y + 16, 0xFF565F66);
        }

        // With 6 rows, the gold bar covers panel y 106 to 107.
        int toolbarY = topPos + menu.getRowCount() * 18;
        graphics.fill(leftPos + 7, toolbarY - 2, leftPos + imageWidth - 7, toolbarY, 0xFFC8A45C);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is skipped when the panel's top edge is less than 24 pixels from the top of
        // the screen.
        if (topPos >= 24)
            graphics.text(font, title, titleLabelX, titleLabelY, 0xFFF4E2B6, false);

        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFCBD0D5, false);
        if (menu.slots.size() <= 48)
            return;
        // Slot 48 carries the seller level and progress in its custom data.
        CustomData data = menu.getSlot(48).getItem().get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            CompoundTag tag = data.copyTag();
            if (tag.contains("SybeVexSellerLevel")) {
                // Progress is stored in hundredths of a percent, so level 3 with progress 4250
                // reads "N3 42.5%". Locale.ROOT keeps the decimal point fixed, and missing keys
                // count as 0.
                String badge = String.format(Locale.ROOT, "N%d %.1f%%",
                        tag.getIntOr("SybeVexSellerLevel", 0),
                        tag.getIntOr("SybeVexSellerProgress", 0) / 100.0D);
                graphics.text(font, badge, imageWidth - 8 - font.width(badge), inventoryLabelY, 0xFFF4E2B6, false);
            }
        }
    }
}
