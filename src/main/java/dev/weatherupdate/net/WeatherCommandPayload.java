/*
 * Encodes one weather action sent from client to server, using a flat set of fields shared by
 * every action. The factory methods fill the fields an action does not use with 0, 0.0 or an empty
 * key. The tornado factory reuses stormType to carry the scale ordinal. write sends the action as
 * its ordinal, and read rejects an ordinal outside Action's range before it decodes the remaining
 * fields.
 */
package dev.weatherupdate.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -&gt; server weather actions.
 */
public record WeatherCommandPayload(Action action, int stormType, double x, double z,
                                    String key, double value) implements CustomPacketPayload {
    public enum Action {
        SPAWN, CLEAR, BRING, SET, TORNADO
    }

    public static final Type<WeatherCommandPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("weatherupdate", "weather_command"));

    /**
     * Limit on key length in characters, applied both when the key is written and when it is read.
     */
    private static final int MAX_KEY = 32;

    public static final StreamCodec<RegistryFriendlyByteBuf, WeatherCommandPayload> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, WeatherCommandPayload payload) {
        // The action travels as its ordinal, so both sides need the same Action constant order for
        // a packet to keep its meaning.
        buf.writeVarInt(payload.action().ordinal());
        buf.writeVarInt(payload.stormType());
        buf.writeDouble(payload.x());
        buf.writeDouble(payload.z());
        buf.writeUtf(payload.key(), MAX_KEY);
        buf.writeDouble(payload.value());
    }

    private static WeatherCommandPayload read(RegistryFriendlyByteBuf buf) {
        int ordinal = buf.readVarInt();
        Action[] actions = Action.values();
        if (ordinal < 0 || ordinal >= actions.length) {
            throw new IllegalArgumentException("Unknown weather command action: " + ordinal);
        }
        // Arguments are evaluated left to right, matching write's order: stormType, x, z, key,
        // then value.
        return new WeatherCommandPayload(actions[ordinal], buf.readVarInt(),
            buf.readDouble(), buf.readDouble(), buf.readUtf(MAX_KEY), buf.readDouble());
    }

    public static WeatherCommandPayload spawn(int stormType, double x, double z) {
        return new WeatherCommandPayload(Action.SPAWN, stormType, x, z, "", 0.0);
    }

    public static WeatherCommandPayload clear() {
        return new WeatherCommandPayload(Action.CLEAR, 0, 0.0, 0.0, "", 0.0);
    }

    public static WeatherCommandPayload bring(double x, double z) {
        return new WeatherCommandPayload(Action.BRING, 0, x, z, "", 0.0);
    }

    /** Spawn a tornado of the given scale at the position; the scale ordinal rides in stormType. */
    public static WeatherCommandPayload tornado(int scale, double x, double z) {
        return new WeatherCommandPayload(Action.TORNADO, scale, x, z, "", 0.0);
    }

    /**
     * SET carries only key and value; position and stormType are left at zero.
     */
    public static WeatherCommandPayload set(String key, double value) {
        return new WeatherCommandPayload(Action.SET, 0, 0.0, 0.0, key, value);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
