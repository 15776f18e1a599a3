// Stand-in for Minecraft's ItemLore: the lore lines of a stack.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public final class ItemLore {
    public static final ItemLore EMPTY = new ItemLore(List.of());
    /**
     * No cap on the number of lines here, unlike Minecraft's codec, which limits lore to 256
     * lines.
     */
    public static final Codec<ItemLore> CODEC = ComponentSerialization.CODEC.listOf().xmap(ItemLore::new, ItemLore::lines);
    private final List<Component> lines;

    public ItemLore(List<? extends Component> lines) {
        this.lines = List.copyOf(lines);
    }

    public List<Component> lines() { return lines; }

    @Override public boolean equals(Object o) { return o instanceof ItemLore l && lines.equals(l.lines); }
    @Override public int hashCode() { return lines.hashCode(); }
    @Override public String toString() { return "ItemLore" + lines; }
}
