package dev.weatherupdate.client;

/**
 * How far the clouds reach, in cells: the field for the far view, and the vanilla-style deck.
 */
public final class CloudReach {

    private CloudReach() {}

    /** The most cells the cloud field reaches from its centre. */
    public static final int MAX_CELLS = 120;

    /** The fewest cells the cloud field reaches from its centre. */
    private static final int MIN_CELLS = 32;

    /** Bounds on the vanilla-style deck's reach, in tiles. */
    private static final int MIN_VANILLA_TILES = 6;

    private static final int MAX_VANILLA_TILES = 10;

    private static final int CELLS_PER_TILE = 8;

    private static final boolean DEBUG =
            System.getProperty("weatherupdate.clouddebug") != null;

    /** How far out the field reaches, in cells from the centre: two per chunk of view plus nine, clamped. */
    public static int cellsForFarView() {
        int chunks = dev.weatherupdate.client.FarViewDistance.chunks();
        // Example: 16 chunks give 41 cells. Up to 11 chunks clamp to 32, and 56 or more clamp to
        // 120.
        int cells = Math.max(MIN_CELLS, Math.min(MAX_CELLS, chunks * 2 + 9));
        report(chunks, cells);
        return cells;
    }

    /** Logs the reach when debugging is on, and only when it changes. */
    private static void report(int chunks, int cells) {
        // The -1 starting values make the first call log.
        if (!DEBUG || (chunks == lastChunks && cells == lastCells)) return;
        lastChunks = chunks;
        lastCells = cells;
        int vanilla = net.minecraft.client.Minecraft.getInstance().options.getEffectiveRenderDistance();
        dev.weatherupdate.WeatherUpdate.LOGGER.info(
                "[cloudreach] view={} chunks (vanilla {}, DH far view {}), asking for {} cells = {} blocks;"
                        + " vanilla fog ends near {} blocks",
                chunks, vanilla, dev.weatherupdate.client.FarViewDistance.farViewActive(), cells,
                cells * 12, vanilla * 16);
    }

    private static int lastChunks = -1;

    private static int lastCells = -1;

    /** The vanilla-style deck's reach in tiles. */
    public static int vanillaTiles() {
        int chunks = dev.weatherupdate.client.FarViewDistance.chunks();
        // Integer division. Example: 24 chunks give 6 tiles, 48 or more reach the cap of 10, and
        // 12 chunks are raised to 6.
        int wanted = chunks / 6 + 2;
        return Math.max(MIN_VANILLA_TILES, Math.min(MAX_VANILLA_TILES, wanted));
    }

    /** The vanilla-style deck's reach in field cells. */
    public static int vanillaCells() {
        // Tiles of 6 to 10 give 48 to 80 cells.
        return vanillaTiles() * CELLS_PER_TILE;
    }
}
