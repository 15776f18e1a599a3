/*
 * Detects the running mod loader once, when the class is initialized, and sends ingredient,
 * crafting-remainder and mod-presence queries through that loader's API. Fabric is checked first,
 * NeoForge only when Fabric is not active, and Forge's mod list serves as the fallback.
 */
package dev.sybevex.minecraft;

import net.fabricmc.fabric.api.item.v1.FabricItemStack;
import net.fabricmc.fabric.api.recipe.v1.ingredient.FabricIngredient;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Compatibilidad específica de Fabric API y de Fabric Loader; en NeoForge y Forge, la API de cada uno. */
public final class LoaderAccess {
    /** Fabric Loader existe y cargó SybeVex; la comprobación no inicializa ninguna clase de Fabric. */
    private static final boolean FABRIC = present("net.fabricmc.loader.api.FabricLoader")
            && FabricLoader.getInstance().isModLoaded("sybevex");
    /**
     * NeoForge is tested only when the Fabric flag is false, so at most one of the two flags is
     * true.
     */
    private static final boolean NEOFORGE = !FABRIC && present("net.neoforged.fml.ModList")
            && net.neoforged.fml.ModList.get().isLoaded("sybevex");

    private LoaderAccess() {}

    public static boolean simple(Ingredient ingredient) {
        if (!FABRIC) return ingredient.isSimple();
        // Casting through Object lets the cast to Fabric's interface compile, since Ingredient
        // does not declare that interface.
        return !((FabricIngredient) (Object) ingredient).requiresTesting();
    }

    public static ItemStack remaining(ItemStack stack) {
        if (!FABRIC) return stack.getItem().getCraftingRemainder().create();
        return ((FabricItemStack) (Object) stack).getCraftingRemainder().create();
    }

    public static boolean modLoaded(String id) {
        // When neither flag is set, Forge's ModList answers.
        if (!FABRIC) return NEOFORGE ? net.neoforged.fml.ModList.get().isLoaded(id) : net.minecraftforge.fml.ModList.get().isLoaded(id);
        return FabricLoader.getInstance().isModLoaded(id);
    }

    private static boolean present(String type) {
        try {
            // The class is resolved through this class's own loader.
            Class.forName(type, false, LoaderAccess.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
