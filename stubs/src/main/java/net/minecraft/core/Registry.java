// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A map from ids to values; the one implementation is {@link MappedRegistry}. */
public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();
    /** The value under this id (the default entry's value if the registry has one), or null. */
    T get(ResourceLocation id);
    default T get(ResourceKey<T> key) { return key == null ? null : get(key.location()); }
    boolean containsKey(ResourceLocation id);
    /** The id of this value (the default id if the registry has one), or null. */
    ResourceLocation getKey(T value);
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);
    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }
    /** The registry entry of this value, or a direct holder if it is not registered. */
    Holder<T> wrapAsHolder(T value);
    Holder.Reference<T> register(ResourceKey<T> key, T value);
    /** Every entry, by its key, in the order registered. */
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, ResourceLocation.parse(name), value);
    }
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}
