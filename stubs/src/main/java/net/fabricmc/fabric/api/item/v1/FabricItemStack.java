// Stand-in for Fabric API's FabricItemStack: the interface Fabric adds to ItemStack.
package net.fabricmc.fabric.api.item.v1;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public interface FabricItemStack {
    default ItemStackTemplate getCraftingRemainder() {
        return ((ItemStack) this).getItem().getCraftingRemainder();
    }
}
