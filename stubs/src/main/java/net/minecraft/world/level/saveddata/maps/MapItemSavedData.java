// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.saveddata.maps.MapItemSavedData.
package net.minecraft.world.level.saveddata.maps;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A map's 128 x 128 colours (packed colour ids, x + z * 128) around its centre. Each player who
 * carries the map gets the rows changed since their last update sent as a patch.
 */
public class MapItemSavedData {
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    private final boolean trackingPosition;
    private final boolean unlimitedTracking;
    public final byte scale;
    public byte[] colors = new byte[16384];
    public final boolean locked;
    private final Map<Player, MapItemSavedData.HoldingPlayer> carriedBy = new LinkedHashMap<>();

    private MapItemSavedData(int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking, boolean locked, ResourceKey<Level> dimension) {
        this.centerX = x;
        this.centerZ = z;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.locked = locked;
        this.dimension = dimension;
    }
    /** New blank data whose 128 << scale block square holds (x, z), aligned to the map grid as in vanilla. */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition, boolean unlimitedTracking, ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int cx = Mth.floor((x + 64.0) / size) * size + size / 2 - 64;
        int cz = Mth.floor((z + 64.0) / size) * size + size / 2 - 64;
        return new MapItemSavedData(cx, cz, scale, trackingPosition, unlimitedTracking, false, dimension);
    }
    /** A client's copy, filled from update packets. */
    public static MapItemSavedData createForClient(byte scale, boolean locked, ResourceKey<Level> dimension) {
        return new MapItemSavedData(0, 0, scale, false, false, locked, dimension);
    }
    /** Blank data one scale further out (at most 4), around the same centre. */
    public MapItemSavedData scaled() {
        return createFresh(centerX, centerZ, (byte) Math.min(scale + 1, 4), trackingPosition, unlimitedTracking, dimension);
    }
    public void updateColor(int x, int z, byte color) {
        if (colors[x + z * 128] == color) return;
        colors[x + z * 128] = color;
        for (HoldingPlayer holder : carriedBy.values()) holder.markColorsDirty(x, z);
    }
    /** A player carries the map this tick (from their inventory, or in view in a frame): they get its updates. */
    public void tickCarriedBy(Player player, ItemStack mapStack) { getHoldingPlayer(player); }
    public MapItemSavedData.HoldingPlayer getHoldingPlayer(Player player) {
        return carriedBy.computeIfAbsent(player, HoldingPlayer::new);
    }
    /** The update for {@code player}, or null when nothing changed since the last one. */
    public Packet<?> getUpdatePacket(MapId id, Player player) {
        HoldingPlayer holder = carriedBy.get(player);
        return holder == null ? null : holder.nextUpdatePacket(id);
    }

    public class HoldingPlayer {
        public final Player player;
        private boolean dirty = true;
        private int minX, minZ, maxX = 127, maxZ = 127;

        HoldingPlayer(Player player) {
            this.player = player;
        }
        private void markColorsDirty(int x, int z) {
            if (dirty) {
                minX = Math.min(minX, x);
                minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x);
                maxZ = Math.max(maxZ, z);
            } else {
                dirty = true;
                minX = maxX = x;
                minZ = maxZ = z;
            }
        }
        Packet<?> nextUpdatePacket(MapId id) {
            if (!dirty) return null;
            dirty = false;
            int width = maxX + 1 - minX, height = maxZ + 1 - minZ;
            byte[] patch = new byte[width * height];
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) patch[i + j * width] = colors[minX + i + (minZ + j) * 128];
            }
            return new ClientboundMapItemDataPacket(id, scale, locked, new MapPatch(minX, minZ, width, height, patch));
        }
    }

    /** A rectangle of colours, as sent to clients. */
    public record MapPatch(int startX, int startY, int width, int height, byte[] mapColors) {
        public void applyToMap(MapItemSavedData data) {
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) data.updateColor(startX + i, startY + j, mapColors[i + j * width]);
            }
        }
    }
}
