// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.resources.ResourceKey (holds the static factory: keys are interned, so it makes Mojang ones).
package net.minecraft;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class class_5321 {
    private class_5321() {}

    /** {@code create(ResourceKey, ResourceLocation)}. */
    public static <T> ResourceKey<T> method_29179(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        return ResourceKey.create(registry, id);
    }
}
