// Stand-in for Minecraft's LivingEntity: an entity that can hold items.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) { super(level); }

    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }
}
