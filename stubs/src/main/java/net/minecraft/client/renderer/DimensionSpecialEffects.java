// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.DimensionSpecialEffects.
package net.minecraft.client.renderer;

/** How a dimension's sky looks: its cloud height (NaN: no clouds) and whether its air is foggy. */
public abstract class DimensionSpecialEffects {
    private final float cloudLevel;

    public DimensionSpecialEffects(float cloudLevel) { this.cloudLevel = cloudLevel; }

    public float getCloudHeight() { return cloudLevel; }
    public abstract boolean isFoggyAt(int x, int y);

    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() { super(192.0F); }
        @Override public boolean isFoggyAt(int x, int y) { return false; }
    }

    public static class NetherEffects extends DimensionSpecialEffects {
        public NetherEffects() { super(Float.NaN); }
        @Override public boolean isFoggyAt(int x, int y) { return true; }
    }
}
