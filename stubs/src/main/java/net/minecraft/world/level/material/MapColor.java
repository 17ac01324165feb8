// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.MapColor.
package net.minecraft.world.level.material;

/** Map colours with their vanilla ids and RGB; only the ones in use are listed. */
public final class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor QUARTZ = new MapColor(14, 0xFFFCF5);
    public static final MapColor COLOR_ORANGE = new MapColor(15, 0xD87F33);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(17, 0x6699D8);
    public static final MapColor COLOR_YELLOW = new MapColor(18, 0xE5E533);
    public static final MapColor COLOR_GREEN = new MapColor(27, 0x667F33);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
    public static final MapColor GOLD = new MapColor(30, 0xFAEE4D);
    public static final MapColor EMERALD = new MapColor(33, 0x00D93A);
    public static final MapColor PODZOL = new MapColor(34, 0x815631);
    public static final MapColor NETHER = new MapColor(35, 0x700200);
    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        BY_ID[id] = this;
    }
    public static MapColor byId(int id) { return BY_ID[id] == null ? NONE : BY_ID[id]; }
    public byte getPackedId(MapColor.Brightness brightness) { return (byte) (id << 2 | brightness.id); }

    /** ABGR colour of a packed id, as the map texture holds it; 0 (clear) for NONE. */
    public static int getColorFromPackedId(int packedId) {
        MapColor color = byId((packedId & 255) >> 2);
        return color == NONE ? 0 : color.calculateRGBColor(Brightness.values()[packedId & 3]);
    }
    /**
     * Called on NONE, this gives opaque black (0xFF000000), whereas vanilla returns 0 for NONE;
     * getColorFromPackedId checks for NONE itself before calling this.
     */
    public int calculateRGBColor(MapColor.Brightness brightness) {
        int m = brightness.modifier;
        int r = (col >> 16 & 255) * m / 255, g = (col >> 8 & 255) * m / 255, b = (col & 255) * m / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }
    }
}
