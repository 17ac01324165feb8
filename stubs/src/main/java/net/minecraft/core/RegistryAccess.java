// Stand-in for Minecraft 1.21.1's net.minecraft.core.RegistryAccess.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return null; }
}
