// Stand-in for Minecraft 1.21.1's net.minecraft.network.FriendlyByteBuf.
package net.minecraft.network;

public class FriendlyByteBuf {
    public FriendlyByteBuf writeLong(long v) { return null; }
    public FriendlyByteBuf writeVarLong(long v) { return null; }
    public FriendlyByteBuf writeFloat(float v) { return null; }
    public FriendlyByteBuf writeVarInt(int v) { return null; }
    public FriendlyByteBuf writeDouble(double v) { return null; }
    public FriendlyByteBuf writeBoolean(boolean v) { return null; }
    public FriendlyByteBuf writeUtf(String s, int maxLength) { return null; }
    public long readLong() { return 0; }
    public long readVarLong() { return 0; }
    public float readFloat() { return 0f; }
    public int readVarInt() { return 0; }
    public double readDouble() { return 0d; }
    public boolean readBoolean() { return false; }
    public String readUtf(int maxLength) { return null; }
}
