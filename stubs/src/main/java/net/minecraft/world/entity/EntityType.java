// Stand-in for Minecraft's EntityType: a kind of entity, known by its registry id.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;

public class EntityType<T> {
    @Override
    public String toString() {
        // Gives the registry id here; Minecraft's EntityType gives its description id.
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
