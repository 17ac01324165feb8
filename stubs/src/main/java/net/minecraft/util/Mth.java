// Stand-in for Minecraft 1.21.1's net.minecraft.util.Mth.
package net.minecraft.util;

public class Mth {
    public static float sin(float value) { return 0f; }
    public static int ceil(float value) { return 0; }
}
