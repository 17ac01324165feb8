// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
    public CompoundTag() {
    }
    public boolean contains(String key) { return false; }
    public long getLong(String key) { return 0; }
    public void putLong(String key, long value) {}
    public boolean getBoolean(String key) { return false; }
    public void putBoolean(String key, boolean value) {}
    public int getInt(String key) { return 0; }
    public void putInt(String key, int value) {}
    public CompoundTag getCompound(String key) { return null; }
    public Tag put(String key, Tag value) { return null; }
    public void remove(String key) {}
    public boolean isEmpty() { return false; }
}
