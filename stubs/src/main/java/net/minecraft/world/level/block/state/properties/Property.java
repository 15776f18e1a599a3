// Stand-in for Minecraft's Property: a block-state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return valueClass; }
    public abstract List<T> getPossibleValues();

    public Optional<T> getValue(String value) {
        return getPossibleValues().stream().filter(v -> v.toString().equals(value)).findFirst();
    }

    /**
     * Only the name here, unlike Minecraft's, which also names class and values.
     */
    @Override public String toString() { return name; }
}
