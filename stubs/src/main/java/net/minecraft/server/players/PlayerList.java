// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.game.Hooks;

/** The players on the server, and how far around them chunks are loaded. */
public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerList");
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The real server's default view-distance. */
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public int getViewDistance() { return viewDistance; }
    public void setViewDistance(int viewDistance) { this.viewDistance = viewDistance; }

    /** A player joins: listed here and added to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        LOGGER.info("{} joined the game", player);
    }

    /**
     * A dead player comes back: a new player at the overworld's spawn takes its place and its connection
     * (there are no beds or respawn anchors here).
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player);
        ServerLevel level = server.overworld();
        class_3222 fresh = new class_3222(server, level);
        fresh.setPermissionLevel(player.getPermissionLevel());
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        if (fresh.connection instanceof class_3244 connection) connection.field_14140 = fresh;
        players.add(fresh);
        level.addNewPlayer(fresh);
        LOGGER.info("{} respawned", fresh);
        Hooks.get().playerRespawned(fresh);
        return fresh;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }
}
