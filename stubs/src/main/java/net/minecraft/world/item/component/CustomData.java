// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.component.CustomData.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** An immutable compound tag on an item stack: it copies on the way in and on the way out. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }
    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }
    public CompoundTag copyTag() { return tag.copy(); }
    public boolean isEmpty() { return tag.isEmpty(); }
    @Override
    public boolean equals(Object o) { return o instanceof CustomData other && tag.equals(other.tag); }
    @Override
    public int hashCode() { return tag.hashCode(); }
    @Override
    public String toString() { return tag.toString(); }
}
