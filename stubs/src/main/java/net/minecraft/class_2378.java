// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.core.Registry.
package net.minecraft;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/** The game's registries implement it. */
public interface class_2378<T> extends Registry<T> {
    /**
     * {@code Registry.register(Registry, ResourceLocation, T)}. Loosely typed: the Fabric code stores the
     * registered mod value in an intermediary-typed local and then in a Mojang-typed field.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <R> R method_10230(class_2378<?> registry, class_2960 id, Object value) {
        return (R) Registry.register((Registry) registry, id, value);
    }

    /** {@code getHolder(ResourceKey)}. */
    default Optional<Holder.Reference<T>> method_40264(ResourceKey<T> key) {
        return getHolder(key);
    }
}
