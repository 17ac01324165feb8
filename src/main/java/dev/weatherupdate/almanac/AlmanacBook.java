package dev.weatherupdate.almanac;

import dev.weatherupdate.weather.Forecast;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * An Almanac: a written book bound to an almanac table, carrying that table's
 * forecast as pages.
 */
public final class AlmanacBook {

    /**
     * Holds the table position packed with BlockPos.asLong, read back with BlockPos.of.
     */
    private static final String LINK_TAG = "weatherupdate_almanac_at";
    private static final String WRITTEN_TAG = "weatherupdate_almanac_written";
    /**
     * Written readings travel inside a normal {@code WRITTEN_BOOK_CONTENT}
     * component, which has no field of ours to hide in, so the station copy is
     * marked in {@code CUSTOM_DATA} instead.
     */
    private static final String STATION_TAG = "weatherupdate_almanac_station";

    public static final int FORECAST_DAYS = 7;
    private static final String UNREAD_TITLE = "Almanac (unread)";

    private AlmanacBook() {}

    public static boolean isBound(ItemStack stack) {
        return linkedTable(stack) != null;
    }

    /** The table this book is bound to, or {@code null} if it has none. */
    public static BlockPos linkedTable(ItemStack stack) {
        // Only written or writable books can be bound. Any other item carrying the same tag reads
        // as unbound.
        if (!stack.is(Items.WRITTEN_BOOK) && !stack.is(Items.WRITABLE_BOOK)) return null;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag tag = data.copyTag();
        // Without this check, a missing key would be read back as a stored position.
        if (!tag.contains(LINK_TAG)) return null;
        return BlockPos.of(tag.getLong(LINK_TAG));
    }

    /** Marks {@code almanac} as a station copy and returns it. */
    public static ItemStack asStationCopy(ItemStack almanac) {
        // Starts from the existing custom data so the link and written time survive. The changed
        // tag is set back as new CustomData rather than edited in place.
        CompoundTag tag = almanac.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(STATION_TAG, true);
        almanac.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return almanac;
    }

    public static boolean isStationCopy(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data, or without the key, is not a station copy.
        return data != null && data.copyTag().getBoolean(STATION_TAG);
    }

    /** When this book was written, or {@code -1} if it has never been read. */
    public static long writtenAt(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return -1L;
        CompoundTag tag = data.copyTag();
        // -1 means never read. hasReadings treats any value from 0 up as read.
        return tag.contains(WRITTEN_TAG) ? tag.getLong(WRITTEN_TAG) : -1L;
    }

    /** Builds an unread written book bound to {@code table}. */
    public static ItemStack bind(BlockPos table) {
        // The link goes in CUSTOM_DATA because book content has no field for it.
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        CompoundTag tag = new CompoundTag();
        tag.putLong(LINK_TAG, table.asLong());
        book.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Only X and Z are printed. The table's height never appears on the page.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(UNREAD_TITLE),
                "the Almanac Table",
                0,
                List.of(Filterable.passThrough(
                        Component.literal("§lWeather Almanac§r\n\nStation at\n"
                                + table.getX() + ", " + table.getZ()
                                + "\n\n§oNo readings yet.§r"))),
                true));
        return book;
    }

    /** A {@code WRITABLE_BOOK} stack with the almanac's count, at least one. */
    public static ItemStack released(ItemStack almanac) {
        // An empty almanac stack, with count 0, still yields one book.
        return new ItemStack(Items.WRITABLE_BOOK, Math.max(1, almanac.getCount()));
    }

    /**
     * Rewrites a bound almanac in place. Books not bound to a table are left
     * untouched.
     */
    public static void refresh(ItemStack almanac, Forecast forecast, long gameTime, long worldDay) {
        // Unbound books are skipped before anything is written.
        BlockPos table = linkedTable(almanac);
        if (table == null) return;
        write(almanac, table, forecast, gameTime, worldDay);
    }

    /** Whether this book has ever been read at its table. */
    public static boolean hasReadings(ItemStack stack) {
        return writtenAt(stack) >= 0L;
    }

    /**
     * Writes the current forecast, pages included, into {@code book}, with the
     * station coordinate taken from the table.
     */
    private static void write(ItemStack book, BlockPos table, Forecast forecast, long gameTime,
            long worldDay) {
        // Keeps other custom keys, such as the station mark. The link is rewritten from the table
        // passed in.
        CompoundTag tag = book.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putLong(LINK_TAG, table.asLong());
        // The game time, read by writtenAt. Once it is stored, hasReadings holds for any time from
        // 0 up.
        tag.putLong(WRITTEN_TAG, gameTime);
        book.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        List<Filterable<Component>> pages = AlmanacPages.of(forecast, table.getX(), table.getZ(), worldDay).stream()
                .map(text -> Filterable.passThrough(Component.literal(text)))
                .toList();
        // The title carries the world day the forecast was read on.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough("Almanac, day " + worldDay),
                "the Almanac Table",
                0,
                pages,
                true));
    }
}
