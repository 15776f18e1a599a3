/*
 * Mixin accessor exposing the private panel position and size of container screens, which
 * InventoryButtons reads to place its buttons around the inventory panel.
 */
package dev.sybevex.fabric.client.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface ContainerPosition {
    /**
     * leftPos and topPos are the top-left corner of the panel in screen coordinates.
     */
    @Accessor("leftPos")
    int sybevex$left();

    @Accessor("topPos")
    int sybevex$top();

    @Accessor("imageWidth")
    int sybevex$width();

    @Accessor("imageHeight")
    int sybevex$height();
}
