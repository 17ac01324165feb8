// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.MapColor.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor SAND = null;
    public static final MapColor COLOR_LIGHT_BLUE = null;
    public static final MapColor COLOR_BLACK = null;
    public static final MapColor COLOR_GREEN = null;
    public static final MapColor EMERALD = null;
    public static final MapColor COLOR_YELLOW = null;
    public static final MapColor GOLD = null;
    public static final MapColor COLOR_ORANGE = null;
    public static final MapColor FIRE = null;
    public static final MapColor PODZOL = null;
    public static final MapColor METAL = null;
    public byte getPackedId(MapColor.Brightness brightness) { return (byte) 0; }

    public enum Brightness {
        LOW, NORMAL, HIGH, LOWEST;
    }
}
