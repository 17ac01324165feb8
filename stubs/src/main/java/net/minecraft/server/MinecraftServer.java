// Stand-in for Minecraft 1.21.1's net.minecraft.server.MinecraftServer.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public abstract class MinecraftServer implements Executor {
    public Path getServerDirectory() { return null; }
    public void execute(Runnable task) {}
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return null; }
    public PlayerList getPlayerList() { return null; }
    public ServerLevel overworld() { return null; }
}
