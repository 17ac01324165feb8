// Stand-in for Minecraft 1.21.1's net.minecraft.core.Holder.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    default boolean is(TagKey<T> tag) { return false; }

    public static class Reference<T> implements Holder<T> {
        public T value() { return null; }
    }
}
