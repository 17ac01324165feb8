// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.component.CustomData.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final CustomData EMPTY = null;
    public static CustomData of(CompoundTag tag) { return null; }
    public CompoundTag copyTag() { return null; }
}
