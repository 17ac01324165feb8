package dev.weatherupdate.almanac;

import dev.weatherupdate.cloud.SkyField;
import dev.weatherupdate.weather.StormCloudField;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.WeatherAccess;
import dev.weatherupdate.weather.WeatherSample;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Assembling and maintaining Storm Chart maps.
 *
 * <p>Maps are painted by the server into map-item data. Painting is throttled:
 * a map is 16,384 pixels and a repaint is a field scan.
 */
public final class AlmanacCharts {

    /** Marks an item stack as an almanac chart, so it paints. */
    public static final String ALMANAC_TAG = "weatherupdate_almanac";

    /** Ticks between repaints. */
    private static final int REPAINT_INTERVAL = 10;

    /** Latest game tick each {@link MapItemSavedData} was repainted at. */
    private static final Map<MapItemSavedData, Long> LAST_PAINT = new WeakHashMap<>();

    /**
     * Every entry is a packed map colour id, the byte form the pixel array and updateColor take.
     */
    private static final ChartPainter.Palette PALETTE = new ChartPainter.Palette(
            MapColor.SAND.getPackedId(MapColor.Brightness.LOW),
            MapColor.COLOR_LIGHT_BLUE.getPackedId(MapColor.Brightness.LOW),
            MapColor.COLOR_LIGHT_BLUE.getPackedId(MapColor.Brightness.HIGH),
            MapColor.COLOR_BLACK.getPackedId(MapColor.Brightness.LOWEST),
            new ChartPainter.Ramp(
                    MapColor.COLOR_GREEN.getPackedId(MapColor.Brightness.NORMAL),
                    MapColor.COLOR_GREEN.getPackedId(MapColor.Brightness.HIGH),
                    MapColor.EMERALD.getPackedId(MapColor.Brightness.NORMAL),
                    MapColor.EMERALD.getPackedId(MapColor.Brightness.HIGH)),
            new ChartPainter.Ramp(
                    MapColor.COLOR_GREEN.getPackedId(MapColor.Brightness.HIGH),
                    MapColor.EMERALD.getPackedId(MapColor.Brightness.HIGH),
                    MapColor.COLOR_YELLOW.getPackedId(MapColor.Brightness.NORMAL),
                    MapColor.GOLD.getPackedId(MapColor.Brightness.HIGH)),
            new ChartPainter.Ramp(
                    MapColor.EMERALD.getPackedId(MapColor.Brightness.HIGH),
                    MapColor.COLOR_YELLOW.getPackedId(MapColor.Brightness.HIGH),
                    MapColor.COLOR_ORANGE.getPackedId(MapColor.Brightness.HIGH),
                    MapColor.FIRE.getPackedId(MapColor.Brightness.HIGH)));

    /** Block size of one sky cell. */
    private static final double CELL = 12.0;

    private AlmanacCharts() {}

    public static boolean isChart(ItemStack stack) {
        // Only filled maps can be charts. The tag on any other item is ignored.
        if (!stack.is(Items.FILLED_MAP)) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBoolean(ALMANAC_TAG);
    }

    /** Turns {@code stack} into a chart: paintable, and named as one. */
    public static void mark(ItemStack stack) {
        // Calling this again on a chart does nothing, and items that are not maps are never
        // marked.
        if (!stack.is(Items.FILLED_MAP) || isChart(stack)) return;
        CustomData existing = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = existing.copyTag();
        tag.putBoolean(ALMANAC_TAG, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // ITEM_NAME only sets the default name, so a custom name given to the stack still shows
        // over it.
        stack.set(DataComponents.ITEM_NAME, Component.translatable("item.weatherupdate.weather_chart"));
    }

    /** Strips the chart mark and its name, inverting {@link #mark}. */
    public static void unmark(ItemStack stack) {
        // The name is removed even from a stack that was never marked.
        stack.remove(DataComponents.ITEM_NAME);
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        if (existing == null) return;
        CompoundTag tag = existing.copyTag();
        tag.remove(ALMANAC_TAG);
        // Dropping an emptied component makes the stack match a map that was never marked.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Paints {@code stack} if it is an almanac map, throttled.
     *
     * @return whether the stack was an almanac map with map data on the server
     */
    public static boolean tickChart(ItemStack stack, Level level) {
        // Paints only on the server. Clients receive the colours through map updates.
        if (level.isClientSide || !isChart(stack)) return false;
        MapItemSavedData data = MapItem.getSavedData(stack, level);
        if (data == null) return false;
        long now = level.getGameTime();
        // Keyed by map data, so every copy of one map shares a single throttle.
        Long last = LAST_PAINT.get(data);
        // The second clause is for a clock that has been set backwards, which must
        // not freeze every chart in the world until it catches back up.
        if (last != null && now - last < REPAINT_INTERVAL && now >= last) return true;
        // Stamped before painting, so the next 9 ticks return early. For example, a paint at 100
        // blocks 101 to 109, and 110 paints again.
        LAST_PAINT.put(data, now);
        repaint(data, level);
        return true;
    }

    /** Paints the whole field visible to {@code data} into its colour array. */
    public static void repaint(MapItemSavedData data, Level level) {
        StormSim sim = WeatherAccess.of(level);
        if (sim == null) return;
        StormCloudField sky = SkyField.whole(sim);
        // 128 × 128 = 16,384 map pixels, indexed as x + z * 128.
        byte[] pixels = new byte[ChartPainter.MAP_SIZE * ChartPainter.MAP_SIZE];
        // 1 << scale is the number of blocks per pixel: scale 0 gives 1, scale 4 gives 16.
        ChartPainter.paint(pixels, data.centerX, data.centerZ, 1 << data.scale,
                (x, z, out) -> {
                    // Flooring is not optional: truncation maps both -1 and 0 to
                    // cell 0, a seam at blockX = 0.
                    int cellX = (int) Math.floor(x / CELL);
                    // With CELL = 12, block -1 falls in cell -1, blocks 0 to 11 in cell 0, and
                    // block 12 in cell 1.
                    int cellZ = (int) Math.floor(z / CELL);
                    boolean storm = sky.solidAt(cellX, cellZ);
                    boolean anyCloud = storm || sky.cloudAt(cellX, cellZ);
                    // Coverage: 1 under a storm, 0.5 under cloud alone, 0 in clear sky.
                    out[0] = storm ? 1.0 : anyCloud ? 0.5 : 0.0;
                    if (storm) {
                        // Intensity and kind are sampled only under storm cells. Everywhere else
                        // both are zero.
                        WeatherSample sample = sim.sample(x, z);
                        out[1] = sample.intensity();
                        // The kind is passed as its ordinal in a double slot, so reordering
                        // ChartPainter.Kind changes its meaning.
                        out[2] = kindOf(sample.type()).ordinal();
                    } else {
                        out[1] = 0;
                        out[2] = 0;
                    }
                },
                PALETTE);
        for (int z = 0; z < ChartPainter.MAP_SIZE; z++) {
            for (int x = 0; x < ChartPainter.MAP_SIZE; x++) {
                // Each pixel goes through updateColor rather than being copied straight into the
                // map's colour array.
                data.updateColor(x, z, pixels[x + z * ChartPainter.MAP_SIZE]);
            }
        }
    }

    private static ChartPainter.Kind kindOf(StormType type) {
        // A missing type is drawn as a shower.
        if (type == null) return ChartPainter.Kind.SHOWER;
        // The switch has no default, so a new StormType will not compile until it is mapped here.
        return switch (type) {
            case THUNDERSTORM, CYCLONE -> ChartPainter.Kind.THUNDER;
            case SQUALL_SEGMENT, BLIZZARD -> ChartPainter.Kind.SQUALL;
            case SHOWER, SANDSTORM -> ChartPainter.Kind.SHOWER;
        };
    }
}
