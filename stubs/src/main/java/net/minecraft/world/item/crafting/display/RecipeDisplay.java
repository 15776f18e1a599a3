// Stand-in for Minecraft's RecipeDisplay: what a recipe shows as its result.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplay(SlotDisplay result) {}
