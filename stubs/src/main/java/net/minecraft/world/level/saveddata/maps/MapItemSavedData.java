// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.saveddata.maps.MapItemSavedData.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MapItemSavedData {
    public int centerX;
    public int centerZ;
    public byte scale;
    public boolean locked;
    public byte[] colors;
    public void updateColor(int x, int z, byte color) {}
    public Packet<?> getUpdatePacket(MapId id, Player player) { return null; }
    public MapItemSavedData.HoldingPlayer getHoldingPlayer(Player player) { return null; }
    public void tickCarriedBy(Player player, ItemStack mapStack) {}

    public static class HoldingPlayer {
    }
}
