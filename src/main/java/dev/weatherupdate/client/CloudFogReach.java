package dev.weatherupdate.client;

/**
 * Pushes the fog out to the cloud reach, so the far clouds are not hidden behind the fog wall.
 *
 * <p>The fog is only ever moved outwards: the start stays at least where it was, so nothing near the
 * camera changes.</p>
 */
public final class CloudFogReach {

    private CloudFogReach() {}

    /** Where the pushed fog starts, as a fraction of its new end. */
    private static final float START_FRACTION = 0.55f;

    private static boolean pushed;

    private static float savedStart;

    private static float savedEnd;

    /** Extends the fog to the cloud reach, keeping the values {@link #pop} puts back. */
    public static void push(float currentStart, float currentEnd) {
        // Pushes do not nest. A second push before pop keeps the first saved values, so pop
        // returns to the original fog.
        if (pushed) return;
        pushed = true;
        savedStart = currentStart;
        savedEnd = currentEnd;
        float wanted = CloudReach.cellsForFarView() * dev.weatherupdate.cloud.CloudMask.CELL_SIZE_IN_BLOCKS;
        // pushed is already set, so a following pop rewrites the same values it saved.
        if (wanted <= currentEnd) return;
        com.mojang.blaze3d.systems.RenderSystem.setShaderFogStart(
                Math.max(currentStart, wanted * START_FRACTION));
        com.mojang.blaze3d.systems.RenderSystem.setShaderFogEnd(wanted);
    }

    /** Puts back the fog values {@link #push} saved. */
    public static void pop() {
        if (!pushed) return;
        pushed = false;
        com.mojang.blaze3d.systems.RenderSystem.setShaderFogStart(savedStart);
        com.mojang.blaze3d.systems.RenderSystem.setShaderFogEnd(savedEnd);
    }
}
