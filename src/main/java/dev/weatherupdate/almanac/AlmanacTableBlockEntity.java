/*
 * Keeps one map stack for an almanac table and, on the server, keeps it current from the weather
 * simulation. Every sync interval, serverTick checks that the stack is a chart with map data and
 * an id. It then repaints the chart through AlmanacCharts, recomputes the comparator signal from a
 * coarse sample of the map's area, and pushes the map's update packet to each server player in
 * range. setMap and removeMap mark the entity for saving and send a block update. saveAdditional
 * also fills the client update tag, so clients receive both the stack and the signal.
 */
package dev.weatherupdate.almanac;

import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.WeatherAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Holds the station's map-item stack and refreshes it from the running weather
 * simulation, repainting the chart each sync interval and sending the map
 * update to nearby players.
 */
public class AlmanacTableBlockEntity extends BlockEntity {

    /**
     * The constructor reads this field, so it has to hold the registered type before any table
     * entity is created.
     */
    public static BlockEntityType<AlmanacTableBlockEntity> TYPE;

    /** Players within this radius receive live map updates. */
    private static final double VIEW_RANGE = 24.0;
    /**
     * serverTick acts only on game ticks that are multiples of 10, twice a second at 20 ticks per
     * second.
     */
    private static final int SYNC_INTERVAL = 10;

    /**
     * Holds EMPTY rather than null when the table has no map.
     */
    private ItemStack map = ItemStack.EMPTY;
    /**
     * Cached comparator output, saved with the entity so the signal survives a reload.
     */
    private int comparator;

    public AlmanacTableBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /**
     * Returns the held stack itself, so edits made through it are neither marked for saving nor
     * sent.
     */
    public ItemStack getMap() {
        return map;
    }

    public void setMap(ItemStack stack) {
        this.map = stack;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Clears the cached signal to 0 together with the stack.
     */
    public ItemStack removeMap() {
        ItemStack taken = this.map;
        this.map = ItemStack.EMPTY;
        this.comparator = 0;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        return taken;
    }

    public int comparatorSignal() {
        return comparator;
    }

    public void serverTick() {
        if (level == null || level.isClientSide || map.isEmpty()) return;
        if (level.getGameTime() % SYNC_INTERVAL != 0L) return;
        if (!AlmanacCharts.isChart(map)) return;

        MapItemSavedData data = MapItem.getSavedData(map, level);
        if (data == null) return;
        // The map id is needed to build the per-player update packet.
        MapId id = map.get(DataComponents.MAP_ID);
        if (id == null) return;

        // Calls repaint directly, so the LAST_PAINT throttle in AlmanacCharts does not apply here.
        AlmanacCharts.repaint(data, level);
        updateComparator();

        // Squared range avoids a square root: 24 blocks gives 576.
        double rangeSq = VIEW_RANGE * VIEW_RANGE;
        for (Player player : level.players()) {
            if (!(player instanceof ServerPlayer sp)) continue;
            if (sp.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) > rangeSq) continue;
            // Ensures this player has a tracking entry in the map data, which getUpdatePacket
            // reads. The packet may be null when nothing is pending.
            data.getHoldingPlayer(sp); // keep the map synced to this player
            Packet<?> packet = data.getUpdatePacket(id, sp);
            if (packet != null) sp.connection.send(packet);
        }
    }

    /** Comparator output: worst intensity sampled across the map footprint. */
    private void updateComparator() {
        StormSim sim = WeatherAccess.of(level);
        MapItemSavedData data = MapItem.getSavedData(map, level);
        if (sim == null || data == null) {
            comparator = 0;
            return;
        }
        // Sample a coarse grid over the map's world footprint.
        double span = ChartPainter.MAP_SIZE * (1 << data.scale);
        double worst = 0;
        // A 5 by 5 grid, edges included: centre 0 and span 128 sample at -64, -32, 0, 32, 64 on
        // each axis.
        for (int i = 0; i <= 4; i++) {
            for (int j = 0; j <= 4; j++) {
                double x = data.centerX - span / 2 + span * i / 4.0;
                double z = data.centerZ - span / 2 + span * j / 4.0;
                worst = Math.max(worst, sim.sample(x, z).intensity());
            }
        }
        // Intensity 0.5 gives 1 + floor(7) = 8. Any positive intensity yields at least 1, and for
        // intensities up to 1 the result stays between 1 and 15.
        int signal = worst <= 0 ? 0 : 1 + (int) Math.floor(worst * 14);
        // Neighbours are notified only when the signal actually changes.
        if (signal != comparator) {
            comparator = signal;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag or an unparsable stack both load as EMPTY.
        this.map = tag.contains("Map")
                ? ItemStack.parse(registries, tag.getCompound("Map")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        this.comparator = tag.getInt("Comparator");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty stack writes no Map tag, and loading treats that absence as empty.
        if (!map.isEmpty()) {
            tag.put("Map", map.save(registries, new CompoundTag()));
        }
        tag.putInt("Comparator", comparator);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Reuses the save format, so the client sees the same map and signal that are saved to
        // disk.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
