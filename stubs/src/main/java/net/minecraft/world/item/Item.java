// Stand-in for Minecraft's Item: an item kind with its stack size, rarity and crafting remainder.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final int maxStackSize;
    private final Rarity rarity;
    private final Item craftRemainder;
    private final FeatureFlagSet requiredFeatures;

    public Item(Properties properties) {
        this.id = properties.id;
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.craftRemainder = properties.craftRemainder;
        this.requiredFeatures = properties.requiredFeatures;
    }

    @Override public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public Rarity getRarity() { return rarity; }
    public boolean isEnabled(FeatureFlagSet enabled) { return requiredFeatures.isSubsetOf(enabled); }
    public FeatureFlagSet requiredFeatures() { return requiredFeatures; }

    public ItemStackTemplate getCraftingRemainder() {
        return craftRemainder == null ? ItemStackTemplate.EMPTY : new ItemStackTemplate(craftRemainder, 1);
    }

    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }

    protected String descriptionPrefix() { return "item"; }

    public String getDescriptionId() {
        // Minecraft requires an id in Properties and fails without one; this stub falls back to
        // the registry key, then a fixed name.
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "item.unregistered" : key.toLanguageKey(descriptionPrefix());
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key != null ? key.toString() : id != null ? id.identifier().toString() : super.toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private Item craftRemainder;
        /**
         * Defaults to no flags here, so isEnabled holds for any enabled set; Minecraft's default
         * is the vanilla feature set.
         */
        private FeatureFlagSet requiredFeatures = FeatureFlagSet.of();

        public Properties setId(ResourceKey<Item> value) { id = value; return this; }
        public Properties stacksTo(int value) { maxStackSize = value; return this; }
        public Properties rarity(Rarity value) { rarity = value; return this; }
        public Properties craftRemainder(Item value) { craftRemainder = value; return this; }
        public Properties requiredFeatures(FeatureFlagSet value) { requiredFeatures = value; return this; }
    }
}
