package dev.weatherupdate.mixin;

/**
 * The scale range of charts, shared by the chart mixins.
 */
public final class ChartScales {

    /** Highest scale a chart can be zoomed to. */
    public static final int MAX_SCALE = 6;

    /** Scale a chart begins at. */
    public static final int START_SCALE = 2;

    /**
     * Holds constants only, and cannot be instantiated.
     */
    private ChartScales() {}
}
