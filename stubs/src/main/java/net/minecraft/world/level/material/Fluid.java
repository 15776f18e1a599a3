// Stand-in for Minecraft's Fluid: a fluid kind with its bucket item.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
    private final Supplier<Item> bucket;

    public Fluid(Supplier<Item> bucket) {
        this.bucket = bucket;
    }

    public Item getBucket() {
        Item item = bucket == null ? null : bucket.get();
        return item == null ? Items.AIR : item;
    }
}
