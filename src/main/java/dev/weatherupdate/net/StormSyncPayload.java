/*
 * Carries a snapshot of the storm simulation from server to client and turns it back into live
 * cells. On the server, of(...) flattens each StormCell into an Entry, narrowing its doubles to
 * floats except the x and z position. STREAM_CODEC writes a header and then the entries. On the
 * client, read rebuilds the same record, and Entry.toCell recreates each StormCell with its age,
 * supercell potential and optional tornado. write and read must list the fields in exactly the
 * same order and encodings, because the stream carries no field tags.
 */
package dev.weatherupdate.net;

import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.Tornado;
import dev.weatherupdate.weather.TornadoScale;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -&gt; client update of the whole active cell list, together with
 * the simulation's seed, tick, wind direction and RNG state.
 */
public record StormSyncPayload(long seed, long tick, float windDirection, long randomState, List<Entry> cells)
        implements CustomPacketPayload {
    public static final Type<StormSyncPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("weatherupdate", "storm_sync"));

    /** Upper bound on the cell count accepted from the wire. */
    private static final int MAX_CELLS = 4096;

    /**
     * Everything a cell needs on the client: the scalars plus its full
     * lifecycle phase.
     */
    public record Entry(long id, int type, double x, double z, float peakRadius,
                        float velocityX, float velocityZ,
                        int lifetimeTicks, float age,
                        float aspect, float supercellPotential, Funnel funnel) {
        /** A cell's tornado as synced to the client. */
        public record Funnel(int scale, int lifetimeTicks, float age, boolean waterspout, float phase) {
        }

        /**
         * Type and tornado scale travel as enum ordinals, so both sides need the same StormType
         * and TornadoScale constant order; a cell without a tornado gets a null funnel.
         */
        public static Entry of(StormCell cell) {
            Tornado tornado = cell.tornado();
            return new Entry(cell.id(), cell.type().ordinal(),
                cell.x(), cell.z(), (float) cell.peakRadius(),
                (float) cell.velocityX(), (float) cell.velocityZ(),
                cell.lifetimeTicks(), (float) cell.age(),
                (float) cell.aspect(), (float) cell.supercellPotential(),
                tornado == null ? null
                    : new Funnel(tornado.scale().ordinal(), tornado.lifetimeTicks(),
                    (float) tornado.age(), tornado.isWaterspout(), (float) tornado.phase()));
        }

        /** Rebuild a live cell with the synced lifecycle phase; null for an unknown type. */
        public StormCell toCell() {
            StormType[] types = StormType.values();
            // An ordinal outside StormType's range, such as -1 or one past the last constant,
            // yields null instead of throwing.
            if (type < 0 || type >= types.length) {
                return null;
            }
            StormCell cell = new StormCell(id, types[type], x, z,
                peakRadius, velocityX, velocityZ,
                lifetimeTicks, aspect);
            // Age and supercell potential are applied after construction because the constructor
            // does not take them.
            cell.setAge(age);
            cell.setSupercellPotential(supercellPotential);
            if (funnel != null) {
                TornadoScale[] scales = TornadoScale.values();
                // A funnel whose scale ordinal is out of range is dropped, but the cell itself is
                // still returned, only without a tornado.
                if (funnel.scale() >= 0 && funnel.scale() < scales.length) {
                    Tornado tornado = new Tornado(scales[funnel.scale()],
                        funnel.lifetimeTicks(), funnel.waterspout(), funnel.phase());
                    tornado.setAge(funnel.age());
                    cell.setTornado(tornado);
                }
            }
            return cell;
        }
    }

    /**
     * Delegates to write and read below, which must stay field-for-field symmetric.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StormSyncPayload> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        buf -> read(buf)
    );

    private static void write(RegistryFriendlyByteBuf buf, StormSyncPayload payload) {
        buf.writeLong(payload.seed());
        // Tick is a variable-length long, so small tick counts take fewer bytes; seed and RNG
        // state are fixed 8-byte longs.
        buf.writeVarLong(payload.tick());
        buf.writeFloat(payload.windDirection());
        buf.writeLong(payload.randomState());
        buf.writeVarInt(payload.cells().size());
        for (Entry e : payload.cells()) {
            buf.writeVarLong(e.id());
            buf.writeVarInt(e.type());
            buf.writeDouble(e.x());
            buf.writeDouble(e.z());
            buf.writeFloat(e.peakRadius());
            buf.writeFloat(e.velocityX());
            buf.writeFloat(e.velocityZ());
            buf.writeVarInt(e.lifetimeTicks());
            buf.writeFloat(e.age());
            buf.writeFloat(e.aspect());
            buf.writeFloat(e.supercellPotential());
            Entry.Funnel funnel = e.funnel();
            // A presence flag precedes the optional funnel; read checks this boolean before it
            // consumes the five funnel fields.
            buf.writeBoolean(funnel != null);
            if (funnel != null) {
                buf.writeVarInt(funnel.scale());
                buf.writeVarInt(funnel.lifetimeTicks());
                buf.writeFloat(funnel.age());
                buf.writeBoolean(funnel.waterspout());
                buf.writeFloat(funnel.phase());
            }
        }
    }

    private static StormSyncPayload read(RegistryFriendlyByteBuf buf) {
        long seed = buf.readLong();
        long tick = buf.readVarLong();
        float wind = buf.readFloat();
        long randomState = buf.readLong();
        int count = buf.readVarInt();
        // Bound the allocation before trusting the wire: a corrupt stream
        // must not be able to ask for two billion entries.
        if (count < 0 || count > MAX_CELLS) {
            throw new IllegalArgumentException("Implausible storm count in sync packet: " + count);
        }
        // count is at most MAX_CELLS here, so the initial capacity is bounded; a count of 5000,
        // for example, has already thrown above.
        List<Entry> cells = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            long id = buf.readVarLong();
            int type = buf.readVarInt();
            double x = buf.readDouble();
            double z = buf.readDouble();
            float peakRadius = buf.readFloat();
            float velocityX = buf.readFloat();
            float velocityZ = buf.readFloat();
            int lifetimeTicks = buf.readVarInt();
            float age = buf.readFloat();
            float aspect = buf.readFloat();
            float potential = buf.readFloat();
            Entry.Funnel funnel = null;
            if (buf.readBoolean()) {
                // Java evaluates constructor arguments left to right, so these reads consume
                // scale, lifetime, age, waterspout and phase in the order write emitted them.
                funnel = new Entry.Funnel(buf.readVarInt(), buf.readVarInt(),
                    buf.readFloat(), buf.readBoolean(), buf.readFloat());
            }
            cells.add(new Entry(id, type, x, z, peakRadius, velocityX, velocityZ,
                lifetimeTicks, age, aspect, potential, funnel));
        }
        return new StormSyncPayload(seed, tick, wind, randomState, cells);
    }

    /** Build a sync payload from the simulation state and its live cells. */
    public static StormSyncPayload of(long seed, long tick, double windDirection, long randomState,
                                      List<StormCell> cells) {
        // Pre-sized to the cell count; entries keep the simulation's cell order, which the client
        // sees unchanged.
        List<Entry> entries = new ArrayList<>(cells.size());
        for (StormCell cell : cells) {
            entries.add(Entry.of(cell));
        }
        // Wind direction is narrowed to float to match the float written on the wire.
        return new StormSyncPayload(seed, tick, (float) windDirection, randomState, entries);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
