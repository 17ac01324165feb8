// Stand-in for Minecraft 1.21.1's net.minecraft.network.FriendlyByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.resources.ResourceLocation;

/**
 * Vanilla's wire encoding (big-endian numbers, VarInt/VarLong, VarInt-prefixed UTF-8) on a growable
 * byte array instead of a netty buffer. Write, take {@link #toByteArray()}, wrap those bytes in a
 * new buffer on the other side and read them back in the same order.
 */
public class FriendlyByteBuf {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        this.data = new byte[64];
    }
    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }
    /** Every byte written so far (also those already read). */
    public byte[] toByteArray() { return Arrays.copyOf(data, writerIndex); }
    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeByte(int v) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2 + 16);
        data[writerIndex++] = (byte) v;
        return this;
    }
    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++];
    }
    private FriendlyByteBuf writeBytes(long v, int count) {
        for (int i = count - 1; i >= 0; i--) writeByte((int) (v >>> (8 * i)));
        return this;
    }
    private long readBytes(int count) {
        long v = 0;
        for (int i = 0; i < count; i++) v = v << 8 | readByte() & 0xFF;
        return v;
    }
    public FriendlyByteBuf writeInt(int v) { return writeBytes(v, 4); }
    public int readInt() { return (int) readBytes(4); }
    public FriendlyByteBuf writeLong(long v) { return writeBytes(v, 8); }
    public long readLong() { return readBytes(8); }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToRawIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToRawLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }
    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & -128) != 0) {
            writeByte(v & 127 | 128);
            v >>>= 7;
        }
        return writeByte(v);
    }
    public int readVarInt() {
        int v = 0;
        for (int i = 0; ; i += 7) {
            if (i >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            v |= (b & 127) << i;
            if ((b & 128) == 0) return v;
        }
    }
    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & -128L) != 0L) {
            writeByte((int) (v & 127L) | 128);
            v >>>= 7;
        }
        return writeByte((int) v);
    }
    public long readVarLong() {
        long v = 0;
        for (int i = 0; ; i += 7) {
            if (i >= 70) throw new RuntimeException("VarLong too big");
            byte b = readByte();
            v |= (long) (b & 127) << i;
            if ((b & 128) == 0) return v;
        }
    }
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Vanilla throws netty's EncoderException for an over-long string; this stub throws
        // IllegalArgumentException, so a catch written for vanilla's type misses it.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }
    public String readUtf() { return readUtf(32767); }
    public String readUtf(int maxLength) {
        // Vanilla reports a bad length as netty's DecoderException; this stub throws
        // IllegalStateException or IndexOutOfBoundsException instead.
        int length = readVarInt();
        if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > readableBytes()) throw new IndexOutOfBoundsException("Not enough bytes in buffer, expected " + length + ", but got " + readableBytes());
        String s = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(32767)); }
}
