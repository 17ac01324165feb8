// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.StateDefinition.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/** The properties an owner declares, and its states: one shared instance per combination of values. */
public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, Map<String, Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
    }
    public O getOwner() { return owner; }
    public Collection<Property<?>> getProperties() { return properties.values(); }
    public Property<?> getProperty(String name) { return properties.get(name); }

    /** The state with every property at its first value. */
    public S any() {
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        properties.values().forEach(p -> values.put(p, p.getPossibleValues().get(0)));
        return state(values);
    }

    /** The one state holding these values (one for every property). */
    public synchronized S state(Map<Property<?>, Comparable<?>> values) {
        Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>();
        properties.values().forEach(p -> key.put(p, values.get(p)));
        // States are made on request here, while 1.21.1 builds every value combination when the
        // definition is created.
        return states.computeIfAbsent(key, k -> factory.apply(owner, Collections.unmodifiableMap(k)));
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }
        public StateDefinition.Builder<O, S> add(Property<?>... props) {
            // 1.21.1 throws on a duplicate name or on a property with under two values, but here a
            // same-named property replaces the earlier one.
            for (Property<?> p : props) properties.put(p.getName(), p);
            return this;
        }
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
