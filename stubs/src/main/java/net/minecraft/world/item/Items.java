// Stand-in for Minecraft's Items: the vanilla items the code names, taken from the registry or registered on first use.
package net.minecraft.world.item;

import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air", p -> p);
    public static final Item ARROW = register("arrow", p -> p);
    public static final Item BARRIER = register("barrier", p -> p.rarity(Rarity.EPIC));
    public static final Item BOOK = register("book", p -> p);
    public static final Item BUCKET = register("bucket", p -> p.stacksTo(16));
    public static final Item CHEST = register("chest", p -> p);
    public static final Item COMPASS = register("compass", p -> p);
    public static final Item CRAFTING_TABLE = register("crafting_table", p -> p);
    public static final Item EMERALD = register("emerald", p -> p);
    public static final Item ENCHANTED_BOOK = register("enchanted_book", p -> p.stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item GOLD_INGOT = register("gold_ingot", p -> p);
    public static final Item GOLD_NUGGET = register("gold_nugget", p -> p);
    public static final Item HOPPER = register("hopper", p -> p);
    public static final Item IRON_INGOT = register("iron_ingot", p -> p);
    public static final Item LEVER = register("lever", p -> p);
    public static final Item MILK_BUCKET = register("milk_bucket", p -> p.stacksTo(1).craftRemainder(BUCKET));
    public static final Item PAPER = register("paper", p -> p);
    public static final Item REDSTONE = register("redstone", p -> p);
    public static final Item REDSTONE_TORCH = register("redstone_torch", p -> p);
    public static final Item WRITABLE_BOOK = register("writable_book", p -> p.stacksTo(1));

    private Items() {}

    /**
     * An id that is already registered returns the existing item and drops the given properties,
     * whereas Minecraft registers each item once and fails on a duplicate id. Only these vanilla
     * items exist in this stub.
     */
    private static Item register(String name, UnaryOperator<Item.Properties> properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        if (BuiltInRegistries.ITEM.containsKey(id)) return BuiltInRegistries.ITEM.getValue(id);
        return Registry.register(BuiltInRegistries.ITEM, id,
            new Item(properties.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)))));
    }
}
