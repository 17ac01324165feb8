// Stand-in for Minecraft 1.21.1's net.minecraft.core.Holder.
package net.minecraft.core;

import java.util.Collection;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    default boolean is(TagKey<T> tag) { return false; }
    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    /** A value held without a registry key (never in a tag). */
    record Direct<T>(T value) implements Holder<T> {
    }

    /** A registry entry: its key, its value and the tags it is in. */
    public static class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private Set<TagKey<T>> tags = Set.of();
        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }
        public ResourceKey<T> key() { return key; }
        public T value() { return value; }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }
        /** Sets the tags this entry is in (vanilla binds them when tags load). */
        public void bindTags(Collection<TagKey<T>> tags) { this.tags = Set.copyOf(tags); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
