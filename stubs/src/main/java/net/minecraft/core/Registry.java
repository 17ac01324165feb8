// Stand-in for Minecraft 1.21.1's net.minecraft.core.Registry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    default ResourceLocation getKey(T value) { return null; }
    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) { return null; }
}
