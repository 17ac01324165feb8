// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** The game's server players are of this class. */
public class class_3222 extends ServerPlayer {
    public class_3222(MinecraftServer server, ServerLevel level) {
        super(server, level);
    }

    /** {@code level()}. */
    public Level method_37908() {
        return level();
    }

    /** {@code hasPermissions(int)}. */
    public boolean method_5687(int level) {
        return hasPermissions(level);
    }

    /** {@code sendSystemMessage(Component)}. */
    public void method_43496(class_2561 message) {
        sendSystemMessage(message);
    }
}
