// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records each play payload type with its codec and handler, per direction, for the launcher's connection. */
public class PayloadRegistrar {
    public final String version;
    /** Payloads the server sends and the client handles. */
    public final Map<CustomPacketPayload.Type<?>, Channel<?>> toClient = new LinkedHashMap<>();
    /** Payloads the client sends and the server handles. */
    public final Map<CustomPacketPayload.Type<?>, Channel<?>> toServer = new LinkedHashMap<>();

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        toClient.put(type, new Channel<>(reader, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        toServer.put(type, new Channel<>(reader, handler));
        return this;
    }

    public record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }
}
