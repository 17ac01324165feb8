// Stand-in for Minecraft 1.21.1's net.minecraft.client.server.IntegratedServer.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

/** The single-player server, run by the client in the same game. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path serverDirectory) { super(serverDirectory); }
}
