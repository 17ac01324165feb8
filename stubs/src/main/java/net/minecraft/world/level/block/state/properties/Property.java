// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.Property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed, ordered list of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }
    public String getName() { return name; }
    public Class<T> getValueClass() { return clazz; }
    public abstract List<T> getPossibleValues();
    /**
     * 1.21.1 names enum values by their serialized name, but this stub lowercases toString
     * instead.
     */
    public String getName(T value) { return String.valueOf(value).toLowerCase(java.util.Locale.ROOT); }
    public Optional<T> getValue(String value) {
        return getPossibleValues().stream().filter(v -> getName(v).equals(value)).findFirst();
    }
    @Override
    public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}"; }
}
