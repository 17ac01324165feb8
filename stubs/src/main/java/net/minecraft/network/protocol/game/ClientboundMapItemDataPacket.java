// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundMapItemDataPacket (without map decorations).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/** Changed colours of a map, for the client's copy of its data. */
public record ClientboundMapItemDataPacket(MapId mapId, byte scale, boolean locked, MapItemSavedData.MapPatch colorPatch)
        implements Packet<ClientGamePacketListener> {
    public void applyToMap(MapItemSavedData data) {
        if (colorPatch != null) colorPatch.applyToMap(data);
    }
}
