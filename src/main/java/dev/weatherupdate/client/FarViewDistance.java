package dev.weatherupdate.client;

import net.minecraft.client.Minecraft;

/**
 * The effective horizon distance: vanilla render distance, or Distant Horizons'
 * distance when that is larger (see {@link DistantHorizons}).
 */
public final class FarViewDistance {
    private FarViewDistance() {
    }

    /** The larger of vanilla's render distance and DH's, in chunks radius. */
    public static int chunks() {
        int vanilla = Minecraft.getInstance().options.getEffectiveRenderDistance();
        int distant = distantHorizonsChunks();
        // DH reports 0 when it is absent, so this falls back to vanilla's distance.
        return Math.max(vanilla, distant);
    }

    /** True when DH is drawing further than vanilla. */
    public static boolean farViewActive() {
        // Re-reads DH's config on every call. It is false whenever DH is absent.
        return distantHorizonsChunks() > Minecraft.getInstance().options.getEffectiveRenderDistance();
    }

    private static int distantHorizonsChunks() {
        return DistantHorizons.chunkRenderDistance();
    }
}
