/*
 * Checks that both network payloads come back equal after being written and read through their
 * stream codecs. The sync payload carries the state of a warmed-up simulation holding an EF4
 * tornado, and the command payload is tried in each of its set, tornado and clear forms.
 */
package dev.weatherupdate.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.TornadoScale;
import dev.weatherupdate.weather.Tuning;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    /**
     * Encodes into a buffer backed by an empty registry set, then decodes from a copy of its
     * bytes. The test fails if any byte is left unread, which catches a codec that writes more
     * than it reads even when the decoded fields still compare equal.
     */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryAccess access = new RegistryAccess.ImmutableRegistryAccess(List.of());
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(access);
        codec.encode(out, payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray(), access);
        T read = codec.decode(in);
        assertEquals(0, in.readableBytes());
        return read;
    }

    @Test
    void bothPayloadsSurviveTheirCodecs() {
        StormSim sim = new StormSim(3, new Tuning(), 8192, StormSim.BiomeOracle.PERMISSIVE);
        sim.warmUp(0, 0);
        sim.spawnTornado(10, 20, TornadoScale.EF4);
        StormSyncPayload sync = StormSyncPayload.of(sim.seed(), sim.tick(), sim.windDirection(), sim.randomState(), sim.cells());
        assertEquals(sync, roundTrip(StormSyncPayload.STREAM_CODEC, sync));
        for (WeatherCommandPayload command : List.of(WeatherCommandPayload.set("size", 2.5),
                WeatherCommandPayload.tornado(5, -12.5, 99.0), WeatherCommandPayload.clear())) {
            assertEquals(command, roundTrip(WeatherCommandPayload.STREAM_CODEC, command));
        }
    }
}
