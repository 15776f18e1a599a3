// Stand-in for Fabric API's FabricIngredient: the interface Fabric adds to Ingredient.
package net.fabricmc.fabric.api.recipe.v1.ingredient;

public interface FabricIngredient {
    default boolean requiresTesting() {
        return false;
    }
}
