// Stand-in for Minecraft 1.21.1's net.minecraft.util.Mth.
package net.minecraft.util;

public class Mth {
    private static final float[] SIN = new float[65536];
    static {
        for (int i = 0; i < SIN.length; i++) SIN[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
    }
    /** Vanilla's table sine. */
    public static float sin(float value) { return SIN[(int) (value * 10430.378F) & 65535]; }
    public static int floor(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
    public static int ceil(float value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }
}
