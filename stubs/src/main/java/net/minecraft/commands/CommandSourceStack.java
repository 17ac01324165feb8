// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSourceStack.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where, with which permission level, and where its feedback goes. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Entity entity;
    private final MinecraftServer server;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permissionLevel, Entity entity, MinecraftServer server) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.server = server;
    }

    public Vec3 getPosition() { return position; }
    public ServerLevel getLevel() { return level; }
    public Entity getEntity() { return entity; }
    /** The player running the command, or null. */
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }
    public MinecraftServer getServer() { return server; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /** Told to the source, unless it is a player and the game rule sendCommandFeedback is false. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (!(entity instanceof ServerPlayer) || !"false".equals(server.getGameRules().get("sendCommandFeedback"))) output.accept(message.get());
    }
    public void sendFailure(Component message) { output.accept(message); }
}
