// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.util.RenderUtil.
package com.seibel.distanthorizons.core.util;

public class RenderUtil {
    /** DH's clip planes in blocks, set by the game (0 until then). */
    public static float nearClipPlane, farClipPlane;

    public static float getNearClipPlaneInBlocks() {
        return nearClipPlane;
    }

    public static float getFarClipPlaneDistanceInBlocks() {
        return farClipPlane;
    }
}
