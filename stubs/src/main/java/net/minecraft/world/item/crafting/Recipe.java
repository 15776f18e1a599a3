// Stand-in for Minecraft's Recipe: what a recipe takes (placement info) and shows (displays).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.List;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

public interface Recipe<T> {
    Codec<Recipe<?>> DIRECT_CODEC = Codec.of(r -> r instanceof JsonRecipe json ? json.json() : Codec.fail("No data form: " + r),
        value -> JsonRecipe.fromJson(JsonOps.INSTANCE.fromJava(value).getAsJsonObject()));

    PlacementInfo placementInfo();

    List<RecipeDisplay> display();

    default boolean isSpecial() {
        return false;
    }
}
