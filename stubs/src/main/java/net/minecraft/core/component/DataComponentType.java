// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentType.
package net.minecraft.core.component;

import net.minecraft.nbt.CompoundTag;

/** A kind of item-stack component. It saves its value under a key of a tag, if it can be saved at all. */
public interface DataComponentType<T> {
    /** Writes {@code value} to {@code tag} under {@code key}; does nothing for a type that is not saved. */
    void write(CompoundTag tag, String key, T value);
    /** Reads a value written by {@link #write}. */
    T read(CompoundTag tag, String key);
}
