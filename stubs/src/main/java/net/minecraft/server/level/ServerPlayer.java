// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.game.Hooks;

/** A player on the server: its connection, the menus it opens, and the system messages it is sent (kept and logged). */
public class ServerPlayer extends Player {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerPlayer");
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final List<Component> systemMessages = new ArrayList<>();
    private int containerCounter;

    /** A new player stands at the level's spawn. */
    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
        BlockPos spawn = level.getSharedSpawnPos();
        setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Opens the menu the provider makes; its container id, or empty if there is none. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        LOGGER.info("{} opened {} ({})", this, provider.getDisplayName().getString(), menu.getClass().getSimpleName());
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    /** Moves the player, into another level too: then the player leaves its level and the loader hears of it. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        moveTo(x, y, z, yRot, xRot);
        if (level == from) return;
        from.removePlayerImmediately(this);
        setLevel(level);
        level.addNewPlayer(this);
        LOGGER.info("{} changed dimension from {} to {}", this, from.dimension().location(), level.dimension().location());
        Hooks.get().playerChangedDimension(this, from);
    }

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
        LOGGER.info("[System] {}", message.getString());
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, false));
    }

    /** The source of the commands this player types. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, position(), serverLevel(), getPermissionLevel(), this, server);
    }

    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }
}
