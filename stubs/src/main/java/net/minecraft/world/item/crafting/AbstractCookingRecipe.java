// Stand-in for Minecraft's AbstractCookingRecipe: the furnace-like recipes (smelting, blasting, smoking, campfire).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

public abstract class AbstractCookingRecipe extends JsonRecipe {
    protected AbstractCookingRecipe(JsonObject json) {
        super(json);
    }
}
