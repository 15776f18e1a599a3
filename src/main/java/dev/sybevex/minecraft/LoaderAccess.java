package dev.sybevex.minecraft;

import net.fabricmc.fabric.api.item.v1.FabricItemStack;
import net.fabricmc.fabric.api.recipe.v1.ingredient.FabricIngredient;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Compatibilidad específica de Fabric API y de Fabric Loader. */
public final class LoaderAccess {
    private LoaderAccess() {}

    public static boolean simple(Ingredient ingredient) {
        return !((FabricIngredient) (Object) ingredient).requiresTesting();
    }

    public static ItemStack remaining(ItemStack stack) {
        return ((FabricItemStack) (Object) stack).getCraftingRemainder().create();
    }

    public static boolean modLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }
}
