// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Hands payloads to the connection the launcher sets; until then they are logged and dropped. */
public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger("PacketDistributor");
    /** The client's connection to the server. */
    public static Consumer<CustomPacketPayload> toServer =
            p -> LOGGER.warn("No connection to the server; dropped {}", p.type().id());
    /** The server's connection to a player. */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> toPlayer =
            (player, p) -> LOGGER.warn("No connection to {}; dropped {}", player, p.type().id());

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toServer.accept(payload);
        for (CustomPacketPayload p : payloads) toServer.accept(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toPlayer.accept(player, payload);
        for (CustomPacketPayload p : payloads) toPlayer.accept(player, p);
    }
}
