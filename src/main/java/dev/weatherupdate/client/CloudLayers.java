package dev.weatherupdate.client;

import java.util.Arrays;

/**
 * The shape of the cloud deck: up to four layers at different heights, all driven by one storm field.
 */
public final class CloudLayers {

    private CloudLayers() {}

    /** Vanilla's cloud altitude, which the deck heights are measured from. */
    private static final double VANILLA_CLOUD_LEVEL = 192;

    /** The tuned height of the main deck above vanilla's cloud altitude, 0 without a client. */
    public static double baseHeight() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        return client == null ? 0 : client.sim().tuning().cloudBase;
    }

    /** Which deck {@link #layerScrollBlocks()} asks about. */
    private static int current;

    /** The deck the "current" queries are about. */
    public static int current() {
        return current;
    }

    public static void current(int index) {
        current = index;
    }

    public static double layerScrollBlocks() {
        return layerScrollBlocks(current);
    }

    /**
     * How far, in blocks, a deck has scrolled with the wind beyond the drift already built into its field.
     */
    public static double layerScrollBlocks(int index) {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        if (client == null) return 0;
        var sim = client.sim();
        // Out-of-range indices fall back to the nearest deck, 0 to 3.
        int deck = Math.max(0, Math.min(PROFILE.length - 1, index));
        // Each deck scrolls at its own rate.
        double offset = dev.weatherupdate.cloud.CloudWind.offsetBlocks(
                sim.tick(), sim.tuning().cloudDrift, sim.tuning().timeScale)
                * PROFILE[deck].scrollScale();
        // The field is built with some drift in whole cells already; those cells × 12 blocks are
        // taken off so the drift is not counted twice.
        return offset - client.clouds().builtDriftCells(deck) * dev.weatherupdate.cloud.CloudMask.CELL_SIZE_IN_BLOCKS;
    }

    /** One layer of the deck, read by both the shader and the mask baker. */
    public record Layer(
            /** Height of the layer relative to the main deck. */
            double heightOffset,
            /** Scale on the storm cloud coverage for this layer. */
            double coverageScale,
            /** How fast this layer scrolls relative to the wind drift. */
            double scrollScale,
            /** Scale of the layer's cloud features. */
            double featureScale,
            /** How much fine detail the layer shows. */
            double detailWeight,
            /** How far the layer's features are stretched. */
            double stretch,
            /** Despeckle threshold for this layer's mask. */
            int maskDespeckle) {}

    /**
     * Index 0 is the main deck. Array order is not height order, and deck 1 at -38 is the lowest;
     * drawOrder sorts them. count keeps the first entries, so two layers means decks 0 and 1.
     */
    private static final Layer[] PROFILE = {
        new Layer(0, 1.0, 1.0, 1.0, 0.35, 1.0, 12),
        new Layer(-38, 0.45, 1.35, 0.55, 0.60, 1.0, 8),
        new Layer(46, 0.60, 0.70, 1.9, 0.16, 2.2, 20),
        new Layer(84, 0.30, 0.50, 2.6, 0.10, 4.0, 20),
    };

    /** The distinct despeckle thresholds the layers use. */
    public static int[] despeckleThresholds() {
        // With this profile the result is {12, 8, 20}, in first-seen order.
        return Arrays.stream(PROFILE).mapToInt(Layer::maskDespeckle).distinct().toArray();
    }

    /** Whether a layer pass is being drawn, between {@link #beginLayer} and {@link #endLayers}. */
    public static boolean drawing() {
        return drawing;
    }

    private static boolean drawing;

    public static void beginLayer(int index) {
        current = index;
        drawing = true;
    }

    public static void endLayers() {
        drawing = false;
        // current is reset to 0 so "current" queries after the passes refer to the main deck.
        current = 0;
    }

    /** How many decks the cloud-layers option asks for, clamped to the profile. */
    public static int count(double tuned) {
        // The cast truncates, so a tuned 2.9 gives 2; the result is always 1 to 4.
        return Math.max(1, Math.min(PROFILE.length, (int) tuned));
    }

    /** The main deck's altitude. */
    public static double mainDeckY() {
        return VANILLA_CLOUD_LEVEL + baseHeight();
    }

    /** The altitude of the lowest deck actually drawn. */
    public static double lowestDeckY() {
        WeatherUpdateClient client = WeatherUpdateClient.instance();
        if (client == null) return VANILLA_CLOUD_LEVEL;
        int layers = count(client.sim().tuning().cloudLayers);
        // Starting at 0 keeps the result at or below the main deck. Example: two layers give -38,
        // so 154 plus the base height.
        double lowest = 0;
        for (int i = 0; i < layers; i++) lowest = Math.min(lowest, PROFILE[i].heightOffset());
        return VANILLA_CLOUD_LEVEL + baseHeight() + lowest;
    }

    public static Layer layer(int index) {
        return PROFILE[Math.max(0, Math.min(PROFILE.length - 1, index))];
    }

    /** The layer indices for the given count, sorted by height offset, lowest first. */
    public static int[] drawOrder(int layers) {
        int n = Math.max(1, Math.min(PROFILE.length, layers));
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        // Object sort is stable, so equal offsets keep index order. For four layers the result is
        // [1, 0, 2, 3].
        java.util.Arrays.sort(
                order,
                java.util.Comparator.<Integer>comparingDouble(
                        layer -> PROFILE[layer].heightOffset()));
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = order[i];
        return out;
    }
}
