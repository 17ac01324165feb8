// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList.
package net.minecraft.server.players;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public abstract class PlayerList {
    public List<ServerPlayer> getPlayers() { return null; }
}
