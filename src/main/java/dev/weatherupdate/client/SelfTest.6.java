package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.almanac.AlmanacBook;
import dev.weatherupdate.almanac.AlmanacCharts;
import dev.weatherupdate.content.LightningBottles;
import dev.weatherupdate.content.ThrownLightningBottle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public final class SelfTest {

    /**
     * The screenshot flag marks steps that should capture the screen.
     */
    private record Step(int atTick, String label, Runnable action, boolean screenshot) {}

    private static void launchStaleCourier() {
        // Backdate the almanac's written tick so the courier treats it as due.
        withServerPlayer((level, player) -> {
            ItemStack almanac = ItemStack.EMPTY;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (AlmanacBook.isBound(s)) {
                    almanac = s.copy();
                    // The slot is emptied so the almanac exists only on the courier; the census
                    // counts carried and courier copies separately.
                    player.getInventory().setItem(i, ItemStack.EMPTY);
                    break;
                }
            }
            if (almanac.isEmpty()) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER nothing bound to launch");
                return;
            }
            // 168,000 ticks is seven in-game days of 24,000 ticks each. Early in a world this goes
            // negative.
            long stale = level.getGameTime() - 168_000L;
            // The tag is a copy, so the backdated tick only reaches the item once it is set back
            // below.
            CompoundTag tag = ((CustomData) almanac.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)).copyTag();
            tag.putLong("weatherupdate_almanac_written", stale);
            almanac.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            Allay allay = EntityType.ALLAY.create(level);
            if (allay == null)
                return;
            // The x and z of 3000.5 put the courier at a block centre; y is six below the build
            // limit.
            allay.setPos(3000.5, level.getMaxBuildHeight() - 6, 3000.5);
            allay.setItemInHand(InteractionHand.MAIN_HAND, almanac);
            level.addFreshEntity(allay);
            WeatherUpdate.LOGGER.info(
                    "[selftest] SERVER launched a courier at y={} with an almanac written at tick {} (now {}), so it is due",
                    allay.getY(), stale, level.getGameTime());
        });
    }

    private final List<Step> steps = new ArrayList<>();

    /** Wall-clock gap between consecutive frames. */
    private static final List<Long> frameSamples = new ArrayList<>();
    private static boolean sampling;
    private static long lastFrameNanos;

    public static void sampleFrame() {
        long now = System.nanoTime();
        // A zero timestamp means no earlier frame, so the first call only records the time. The
        // timestamp is updated even while sampling is off, so the first gap after sampling starts
        // runs from the last frame before it.
        if (sampling && lastFrameNanos != 0)
            frameSamples.add(now - lastFrameNanos);
        lastFrameNanos = now;
    }

    /** 33 ms is twice the frame of a 60 fps client. */
    private static void reportFrameTimes(String label) {
        if (frameSamples.size() < 20) {
            WeatherUpdate.LOGGER.info("[selftest] {}: too few samples ({})", label, frameSamples.size());
            return;
        }
        List<Long> sorted = new ArrayList<>(frameSamples);
        sorted.sort(Long::compare);
        // For an even count this is the upper middle value, e.g. index 10 of 20.
        long median = sorted.get(sorted.size() / 2);
        // The index is truncated and always below the size. With 20 samples it is 19, the same as
        // worst; with 200 it is 198.
        long p99 = sorted.get((int) (sorted.size() * 0.99));
        long worst = sorted.get(sorted.size() - 1);
        // 33,000,000 ns is 33 ms.
        long over33 = sorted.stream().filter(value -> value > 33_000_000L).count();
        WeatherUpdate.LOGGER.info("[selftest] FRAMETIME {}: n={} median={}ms p99={}ms worst={}ms  frames>33ms={}",
                label, sorted.size(), String.format("%.1f", median / 1e6), String.format("%.1f", p99 / 1e6),
                String.format("%.1f", worst / 1e6), over33);
    }

    private void buildCommandScript() {
        int t = 120;

        steps.add(new Step(t, "setup", () -> {
            run("/weatherupdate clear");
            run("/time set noon");
            run("/gamerule doDaylightCycle false");
            // The size is set before the storm is spawned.
            run("/weatherupdate set size 0.4");
            run("/weatherupdate spawn thunderstorm");
            teleport(3000, 100, 3000, 90, 0);
        }, false));

        // Player-facing subcommands, bare and with arguments.
        String[] commands = {
                "/weather",
                "/weather help",
                "/weather nearby",
                "/weather set",
                "/weather set storms",
                "/weather set storms frequent",
                "/weather set storms normal",
                "/weather set size huge",
                "/weather set size default",
                "/weather set storms torrential",
                "/weather rain 600",
                "/weather forecast"
        };

        for (String command : commands) {
            // Each step adds 25 to t, so the twelve commands run at 145, 170, up to 420. Each
            // lambda keeps its own command.
            steps.add(new Step(t += 25, "run " + command, () -> {
                WeatherUpdate.LOGGER.info("[selftest] === {}", command);
                run(command);
            }, false));
        }

        // Restore comes 40 after the last command, at 460. Done follows at 480 without moving t.
        steps.add(new Step(t += 40, "restore", () -> run("/weatherupdate reset"), false));
        steps.add(new Step(t + 20, "done", () -> {}, false));
    }

    private static void logAllAlmanacs(String label) {
        withServerPlayer((level, player) -> {
            int n = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                // Both book kinds are listed whether or not they are bound; only the first page is
                // printed, with line breaks joined by " | ".
                if (s.is(Items.WRITTEN_BOOK) || s.is(Items.WRITABLE_BOOK)) {
                    n++;
                    WrittenBookContent content = s.get(DataComponents.WRITTEN_BOOK_CONTENT);
                    WeatherUpdate.LOGGER.info(
                            "[selftest] {} book #{} slot={} x{} name='{}' pages={} linkedTo={} writtenAt={}",
                            label, n, i, s.getCount(), s.getHoverName().getString(),
                            content == null ? 0 : content.pages().size(),
                            AlmanacBook.linkedTable(s), AlmanacBook.writtenAt(s));
                    if (content != null && !content.pages().isEmpty())
                        WeatherUpdate.LOGGER.info("[selftest]     page: {}",
                                content.pages().get(0).raw().getString().replace("\n", " | "));
                }
            }
            WeatherUpdate.LOGGER.info("[selftest] {}: {} book(s) in inventory, creative={}", label, n,
                    player.getAbilities().instabuild);
        });
    }

    private static void censusAlmanacs(String label, int expectCarried, int expectOnCourier, int expectWritten) {
        withServerPlayer((level, player) -> {
            int carried = 0, written = 0, onCourier = 0, onGround = 0;
            // Every player in this level is counted, not just the first.
            for (ServerPlayer other : level.players()) {
                for (int i = 0; i < other.getInventory().getContainerSize(); i++) {
                    ItemStack s = other.getInventory().getItem(i);
                    if (AlmanacBook.isBound(s)) {
                        carried += s.getCount();
                        if (AlmanacBook.hasReadings(s))
                            written += s.getCount();
                    }
                }
            }
            for (Entity e : level.getAllEntities()) {
                // Couriers are counted once per Allay, not by stack size, unlike carried books.
                if (e instanceof Allay allay
                        && AlmanacBook.isBound(allay.getItemInHand(InteractionHand.MAIN_HAND)))
                    onCourier++;
            }
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ItemEntity item
                        && AlmanacBook.isBound(item.getItem()))
                    onGround += item.getItem().getCount();
            }
            // A pass also needs no bound almanac lying on the ground, whatever the expected
            // values.
            boolean ok = carried == expectCarried && onCourier == expectOnCourier && onGround == 0
                    && written == expectWritten;
            WeatherUpdate.LOGGER.info(
                    "[selftest] {} {}: carried={} (want {}), onCourier={} (want {}), onGround={} (want 0), "
                            + "written={} (want {}), creative={}",
                    ok ? "PASS" : "FAIL", label, carried, expectCarried, onCourier, expectOnCourier,
                    onGround, written, expectWritten, player.getAbilities().instabuild);
        });
    }

    private static void logAlmanac() {
        withServerPlayer((level, player) -> {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (!s.is(Items.WRITTEN_BOOK))
                    continue;
                BlockPos link = AlmanacBook.linkedTable(s);
                WrittenBookContent content = s.get(DataComponents.WRITTEN_BOOK_CONTENT);
                WeatherUpdate.LOGGER.info(
                        "[selftest] SERVER almanac: linkedTo={} writtenAtTick={} pages={} title={}",
                        link, AlmanacBook.writtenAt(s),
                        content == null ? -1 : content.pages().size(),
                        content == null ? "-" : content.title().raw());
                if (content != null)
                    for (Filterable<Component> page : content.pages())
                        WeatherUpdate.LOGGER.info("[selftest]   page: {}",
                                page.raw().getString().replace("\n", " | "));
                // Only the first written book is reported.
                return;
            }
            WeatherUpdate.LOGGER.info("[selftest] SERVER no written book -- binding failed");
        });
    }

    private static void giveAlmanacToAllay() {
        withServerPlayer((level, player) -> {
            ItemStack almanac = ItemStack.EMPTY;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (AlmanacBook.isBound(s)) {
                    almanac = s.copy();
                    player.getInventory().setItem(i, ItemStack.EMPTY);
                    break;
                }
            }
            if (almanac.isEmpty()) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER no bound almanac to hand over");
                return;
            }
            Allay allay = EntityType.ALLAY.create(level);
            if (allay == null)
                return;
            // One block above and diagonal to the teleport point used by setup.
            allay.setPos(3001.5, 101, 3001.5);
            allay.setItemInHand(InteractionHand.MAIN_HAND, almanac);
            level.addFreshEntity(allay);
            WeatherUpdate.LOGGER.info("[selftest] SERVER handed the almanac to an Allay at y=101");
        });
    }

    private static void logCourier() {
        withServerPlayer((level, player) -> {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof Allay allay) {
                    ItemStack held = allay.getItemInHand(InteractionHand.MAIN_HAND);
                    WrittenBookContent content = held.get(DataComponents.WRITTEN_BOOK_CONTENT);
                    WeatherUpdate.LOGGER.info("[selftest] SERVER allay y={} bound={} writtenAt={} page={}",
                            String.format("%.1f", allay.getY()), AlmanacBook.isBound(held),
                            AlmanacBook.writtenAt(held),
                            content == null || content.pages().isEmpty() ? "-"
                                    : content.pages().get(0).raw().getString().replace("\n", " | "));
                }
            }
        });
    }

    private static void logChartInInventory() {
        withServerPlayer((level, player) -> {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                // Only the first filled map is reported; "?" means its saved data was not found.
                if (!s.is(Items.FILLED_MAP))
                    continue;
                MapItemSavedData data = MapItem.getSavedData(s, level);
                WeatherUpdate.LOGGER.info(
                        "[selftest] SERVER inventory slot {}: filled_map marked={} scale={} nonBlank={}",
                        i, AlmanacCharts.isChart(s), data == null ? "?" : data.scale,
                        data == null ? "?" : countNonBlank(data.colors));
                return;
            }
            WeatherUpdate.LOGGER.info("[selftest] SERVER no filled map in inventory -- take-map failed");
        });
    }

    private static void hangChartInFrame() {
        withServerPlayer((level, player) -> {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (AlmanacCharts.isChart(s)) {
                    ItemStack map = s.copy();
                    player.getInventory().setItem(i, ItemStack.EMPTY);
                    // The frame hangs at the same block setup teleports next to, facing south.
                    ItemFrame frame =
                            new ItemFrame(level, new BlockPos(3000, 101, 3000),
                                    Direction.SOUTH);
                    frame.setItem(map, false);
                    level.addFreshEntity(frame);
                    WeatherUpdate.LOGGER.info("[selftest] SERVER hung almanac chart in an item frame");
                    return;
                }
            }
            WeatherUpdate.LOGGER.info("[selftest] SERVER no almanac chart to hang");
        });
    }

    private static void logFramedMap() {
        // The client world first, then the server's.
        var mc = Minecraft.getInstance();
        if (mc.level == null)
            return;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof ItemFrame frame && !frame.getItem().isEmpty()) {
                ItemStack s = frame.getItem();
                MapItemSavedData data = MapItem.getSavedData(s, mc.level);
                WeatherUpdate.LOGGER.info(
                        "[selftest] CLIENT framed map: marked={} data={} nonBlank={} palette={}",
                        AlmanacCharts.isChart(s), data == null ? "NULL (never synced)" : "present",
                        data == null ? -1 : countNonBlank(data.colors), data == null ? "-" : paletteSummary(data.colors));
            }
        }
        // The client lines are logged at once; the server lines follow later, from the server
        // thread.
        withServerPlayer((level, player) -> {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ItemFrame frame && !frame.getItem().isEmpty()) {
                    MapItemSavedData data = MapItem.getSavedData(frame.getItem(), level);
                    WeatherUpdate.LOGGER.info(
                            "[selftest] SERVER framed map: marked={} nonBlank={} palette={}",
                            AlmanacCharts.isChart(frame.getItem()),
                            data == null ? -1 : countNonBlank(data.colors),
                            data == null ? "-" : paletteSummary(data.colors));
                }
            }
        });
    }

    /** The five most frequent color indices with their counts. */
    private static String paletteSummary(byte[] colors) {
        Map<Byte, Integer> counts = new HashMap<>();
        for (byte b : colors)
            counts.merge(b, 1, Integer::sum);
        // Entries are sorted by count, highest first; ties keep HashMap order. Counts never exceed
        // the array length, so the subtraction cannot overflow. An empty array gives "empty".
        return counts.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .limit(5)
                .map(e -> (e.getKey() & 255) + "x" + e.getValue())
                .reduce((a, b) -> a + " " + b).orElse("empty");
    }

    private static void openCartographyTable(int x, int y, int z) {
        withServerPlayer((level, player) -> {
            BlockPos pos = new BlockPos(x, y, z);
            MenuProvider provider =
                    level.getBlockState(pos).getMenuProvider(level, pos);
            // The provider is null when the block at that position offers no menu.
            if (provider == null) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER cartography table has no menu provider");
                return;
            }
            player.openMenu(provider);
            WeatherUpdate.LOGGER.info("[selftest] SERVER opened {}", player.containerMenu.getClass().getSimpleName());
        });
    }

    private static void zoomChart() {
        withServerPlayer((level, player) -> {
            AbstractContainerMenu menu = player.containerMenu;
            if (!(menu instanceof CartographyTableMenu)) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER menu is {}, not a cartography table",
                        menu.getClass().getSimpleName());
                return;
            }
            ItemStack map = ItemStack.EMPTY;
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ItemFrame frame
                        && AlmanacCharts.isChart(frame.getItem())) {
                    map = frame.getItem().copy();
                    // The chart is taken out of the frame before zooming. If the last pass yields
                    // nothing, no frame is hung again and the chart is gone.
                    frame.setItem(ItemStack.EMPTY, false);
                    break;
                }
            }
            if (map.isEmpty()) {
                WeatherUpdate.LOGGER.info("[selftest] SERVER no almanac chart to zoom");
                return;
            }
            // One cartography pass per zoom level, each extending the last.
            MapItemSavedData before = MapItem.getSavedData(map, level);
            WeatherUpdate.LOGGER.info("[selftest] SERVER before zoom: marked={} scale={}",
                    AlmanacCharts.isChart(map), before == null ? "?" : before.scale);
            // At most four passes; a pass with no result ends the loop early.
            for (int pass = 1; pass <= 4 && !map.isEmpty(); pass++)
                map = zoomOnce(menu, level, player, map, pass);
            if (!map.isEmpty()) {
                // The zoomed chart goes back to the same spot and facing that hangChartInFrame
                // uses.
                ItemFrame frame =
                        new ItemFrame(level, new BlockPos(3000, 101, 3000),
                                Direction.SOUTH);
                frame.setItem(map, false);
                level.addFreshEntity(frame);
            }
        });
    }

    private static ItemStack zoomOnce(AbstractContainerMenu menu,
            ServerLevel level, ServerPlayer player, ItemStack map, int pass) {
        // With the map in slot 0 and paper in slot 1, the menu fills slot 2 with the result.
        menu.getSlot(0).set(map);
        menu.getSlot(1).set(new ItemStack(Items.PAPER));
        ItemStack result = menu.getSlot(2).getItem();
        if (result.isEmpty()) {
            WeatherUpdate.LOGGER.info("[selftest] SERVER pass {}: cartography produced NO result for a almanac chart", pass);
            return ItemStack.EMPTY;
        }
        // Taking the result runs the menu's take handling, as a player click would, before the
        // result is inspected.
        menu.getSlot(2).onTake(player, result);
        MapItemSavedData after = MapItem.getSavedData(result, level);
        WeatherUpdate.LOGGER.info("[selftest] SERVER pass {}: marked={} scale={} nonBlank={}", pass,
                AlmanacCharts.isChart(result), after == null ? "?" : after.scale,
                after == null ? -1 : countNonBlank(after.colors));
        return result;
    }

    /** Run on the integrated server thread, with its level for the client's dimension and its first player. */
    private static void withServerPlayer(BiConsumer<ServerLevel, ServerPlayer> body) {
        // Callers get no result back: the body is queued with execute and runs later on the server
        // thread, so anything a caller logs straight after it comes first. Nothing happens at all
        // when there is no integrated server or no client level.
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        if (server == null || mc.level == null)
            return;
        // The dimension is read on the client thread, so the server looks up the level the client
        // is currently in, not necessarily the overworld.
        ResourceKey<Level> dim = mc.level.dimension();
        server.execute(() -> {
            ServerLevel level = server.getLevel(dim);
            List<ServerPlayer> players = server.getPlayerList().getPlayers();
            if (level == null || players.isEmpty())
                return;
            // Only the first player in the list is used, which in single player is the local one.
            body.accept(level, players.get(0));
        });
    }

    private static void throwBottles(int count, boolean lingering) {
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        if (server == null || mc.player == null)
            return;
        ResourceKey<Level> dim = mc.level.dimension();
        // The position is copied on the client thread before the hand-off, so every bottle uses
        // where the player stood when this was called.
        double px = mc.player.getX(), py = mc.player.getY(), pz = mc.player.getZ();
        server.execute(() -> {
            ServerLevel level = server.getLevel(dim);
            if (level == null)
                return;
            for (int i = 0; i < count; i++) {
                ThrownLightningBottle bottle =
                        new ThrownLightningBottle(LightningBottles.THROWN_TYPE,
                                level);
                bottle.setLingering(lingering);
                // Each bottle starts two blocks east of the player and half a block up, then is
                // shot straight down at speed 0.6 with no spread, so all of them land in the same
                // place.
                bottle.setPos(px + 2, py + 0.5, pz);
                bottle.shoot(0, -1, 0, 0.6f, 0);
                level.addFreshEntity(bottle);
            }
        });
    }

}
