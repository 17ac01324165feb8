// Stand-in for Minecraft 1.21.1's net.minecraft.core.MappedRegistry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.class_2378;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A registry in two maps (id to entry, value to entry). A built-in registry names the class whose
 * static initialiser registers its vanilla entries (Blocks, Items, SoundEvents, ...); the first read
 * initialises that class, so the entries are there whichever class was loaded first. Every registry
 * is also its intermediary-named self (class_2378), as the game's are for Fabric code.
 */
public class MappedRegistry<T> implements Registry<T>, class_2378<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private volatile Class<?> entries;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, null);
    }
    /** defaultKey: the id a missing lookup falls back to (vanilla's DefaultedRegistry), or null. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey, Class<?> entries) {
        this.key = key;
        this.defaultKey = defaultKey;
        this.entries = entries;
    }
    private void bootstrap() {
        Class<?> c = entries;
        if (c == null) return;
        entries = null;
        try {
            Class.forName(c.getName(), true, c.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.location()) || byValue.containsKey(value))
            throw new IllegalStateException("Adding duplicate key or value '" + entryKey + "' to " + this);
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }
    // Reads bootstrap first, outside the lock: the entries class may be initialising on another thread.
    private synchronized Holder.Reference<T> ref(ResourceLocation id) { return byLocation.get(id); }
    private synchronized Holder.Reference<T> refOf(T value) { return byValue.get(value); }
    @Override public T get(ResourceLocation id) {
        bootstrap();
        Holder.Reference<T> ref = ref(id);
        if (ref == null && defaultKey != null) ref = ref(defaultKey);
        return ref == null ? null : ref.value();
    }
    @Override public boolean containsKey(ResourceLocation id) {
        bootstrap();
        return ref(id) != null;
    }
    @Override public ResourceLocation getKey(T value) {
        bootstrap();
        Holder.Reference<T> ref = refOf(value);
        return ref == null ? defaultKey : ref.key().location();
    }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        bootstrap();
        return Optional.ofNullable(ref(entryKey.location()));
    }
    @Override public Holder<T> wrapAsHolder(T value) {
        bootstrap();
        Holder.Reference<T> ref = refOf(value);
        return ref != null ? ref : Holder.direct(value);
    }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        bootstrap();
        synchronized (this) {
            Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
            for (Holder.Reference<T> ref : byLocation.values()) entries.add(Map.entry(ref.key(), ref.value()));
            return entries;
        }
    }
    @Override public String toString() { return "Registry[" + key + " (" + byLocation.size() + ")]"; }
}
