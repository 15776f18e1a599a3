// Stand-in for Minecraft's ItemStack: an item, a count and a map of data components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.item.v1.FabricItemStack;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack implements FabricItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::write, ItemStack::read);
    private final Item item;
    private int count;
    /**
     * The component map starts empty and only holds what set() puts in it, so get() returns null
     * for components the item would supply by default, whereas Minecraft's stacks start from the
     * item's default components.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private static Object write(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        Map<String, Object> out = new LinkedHashMap<>(), parts = new LinkedHashMap<>();
        out.put("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        out.put("count", stack.count);
        stack.components.forEach((type, value) -> parts.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), type.write(value)));
        if (!parts.isEmpty()) out.put("components", parts);
        return out;
    }

    private static ItemStack read(Object value) {
        Map<String, Object> map = Codec.map(value);
        Identifier id = Identifier.parse(Codec.STRING.read(map.get("id")));
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item: " + id);
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), map.containsKey("count") ? Codec.INT.read(map.get("count")) : 1);
        if (map.containsKey("components")) Codec.map(map.get("components")).forEach((key, part) -> {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(key));
            if (type == null) throw new IllegalArgumentException("Unknown data component: " + key);
            stack.components.put(type, type.codec().read(part));
        });
        return stack;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int value) { count = value; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    /**
     * The size comes from the item's default even when a max stack size component is set on the
     * stack, unlike Minecraft, which reads that component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }
    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack split(int amount) {
        ItemStack part = copyWithCount(Math.min(amount, getCount()));
        shrink(part.getCount());
        return part;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.translatable(getItem().getDescriptionId());
    }

    public boolean isEnchanted() { return has(DataComponents.ENCHANTMENTS) && !get(DataComponents.ENCHANTMENTS).isEmpty(); }

    /**
     * The base rarity comes from the item and ignores a rarity component set on the stack, unlike
     * Minecraft, which reads that component first.
     */
    public Rarity getRarity() {
        Rarity rarity = getItem().getRarity();
        return !isEnchanted() ? rarity : rarity.ordinal() >= Rarity.RARE.ordinal() ? Rarity.EPIC : Rarity.RARE;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() || a.components.equals(b.components));
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
