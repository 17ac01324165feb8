package dev.weatherupdate.client;

import dev.weatherupdate.net.NetworkBridge;
import dev.weatherupdate.net.WeatherCommandPayload;
import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.Tuning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * Helpers behind the visual commands; each returns the feedback to show.
 */
public final class WeatherCommands {

    /**
     * Height used when teleporting to a storm.
     */
    private static final double VIEW_HEIGHT = 160.0;

    private WeatherCommands() {
    }

    /** The nearest storms listed by {@code /weatherupdate list}. */
    public static List<String> listStorms(StormSim sim, Vec3 pos) {
        final List<StormCell> nearest = sim.nearestCells(pos.x, pos.z, 8);
        if (nearest.isEmpty()) {
            return List.of("No storms in the simulated region.");
        }
        final List<String> lines = new ArrayList<>();
        lines.add(nearest.size() + " nearest storms (of " + sim.cells().size() + "):");
        int i = 1;
        for (final StormCell cell : nearest) {
            // A negative distance means the position is already inside the radius, which is
            // printed as INSIDE.
            final double edge = StormSim.distanceToEdge(cell, pos.x, pos.z);
            lines.add(String.format("  %d. %s %s  r=%.0f  edge %s  at %.0f, %.0f",
                    i++, cell.type(), cell.phase(), cell.effectiveRadius(),
                    edge < 0 ? "INSIDE" : String.format("%.0fm", edge),
                    cell.x(), cell.z()));
        }
        return lines;
    }

    /**
     * Where {@code /weatherupdate tp} teleports to, or null when nothing is loaded. {@code edge}
     * puts the camera on the cell's perimeter on the player's side; otherwise it sits above the
     * centroid. {@code index} is 1-based into the nearest list.
     */
    public static Vec3 teleportTarget(StormSim sim, Vec3 pos, boolean edge, int index) {
        // At least one cell is requested, so an index of 0 or below still asks the simulation for
        // something.
        final List<StormCell> nearest = sim.nearestCells(pos.x, pos.z, Math.max(1, index));
        if (nearest.isEmpty()) {
            return null;
        }
        // An index larger than the number of cells returned falls back to the last cell in the
        // list, and one of 0 or below to the nearest.
        final StormCell cell = nearest.get(Math.max(0, Math.min(index - 1, nearest.size() - 1)));
        if (!edge) {
            return new Vec3(cell.x(), VIEW_HEIGHT, cell.z());
        }
        double dx = pos.x - cell.x();
        double dz = pos.z - cell.z();
        final double length = Math.sqrt(dx * dx + dz * dz);
        // A player standing on the centroid gives no direction, so +x is used and the target still
        // lands on the perimeter.
        if (length < 1e-6) {
            dx = 1.0;
            dz = 0.0;
        } else {
            dx /= length;
            dz /= length;
        }
        // Example: player at (100, 0), cell at (0, 0) with radius 50 gives the unit vector (1, 0)
        // and a target of (50, 160, 0).
        final double r = cell.effectiveRadius();
        return new Vec3(cell.x() + dx * r, VIEW_HEIGHT, cell.z() + dz * r);
    }

    /**
     * Sends a weather-parameter change to the server.
     */
    public static String request(WeatherCommandPayload payload) {
        NetworkBridge.sendCommand(payload);
        return "Sent to server.";
    }

    /**
     * Restores every local tunable to its defaults and sends the defaults to the server.
     */
    public static String reset() {
        final WeatherUpdateClient client = WeatherUpdateClient.instance();
        final Tuning fresh = new Tuning();
        // Without a client instance, local tuning is left untouched and the defaults are still
        // sent to the server.
        if (client != null) {
            client.sim().tuning().reset();
            client.saveTuning();
        }
        // Defaults come from a fresh Tuning because the live one may already hold user values.
        for (final Map.Entry<String, Double> entry : fresh.values().entrySet()) {
            NetworkBridge.sendCommand(WeatherCommandPayload.set(entry.getKey(), entry.getValue()));
        }
        return "Weather tuning reset to defaults.";
    }

    /**
     * Applies a tunable now, locally, saves it, and tells the server too so a sync cannot snap
     * the value back.
     */
    public static String set(String key, double value) {
        final WeatherUpdateClient client = WeatherUpdateClient.instance();
        if (client != null) {
            final String error = client.sim().tuning().set(key, value);
            // A rejected key or value returns the error and nothing is sent. With no client
            // instance, the value goes to the server without this check.
            if (error != null) {
                return error;
            }
            client.saveTuning();
        }
        NetworkBridge.sendCommand(WeatherCommandPayload.set(key, value));
        return "Set " + key + " to " + value + "." + localCaveat(key);
    }

    /**
     * Some parameters cannot show up in the picture, and silently accepting them reads as broken.
     * {@code layers} adds decks, and a backend without layer support draws every deck at the same
     * altitude, so the extra decks are invisible.
     */
    public static String localCaveat(String key) {
        if (!"layers".equals(key)) {
            return "";
        }
        final WeatherUpdateClient client = WeatherUpdateClient.instance();
        if (client != null && !client.clouds().supportsLayers()) {
            return " Note: the " + client.clouds().backendName()
                    + " cloud renderer draws every deck at the same altitude, so extra layers would"
                    + " not be visible and only one is drawn.";
        }
        return "";
    }

    /**
     * Brings the nearest storm to the player. A moving storm is placed behind the player along its
     * motion by 0.9 of its radius, so it drifts over them.
     */
    public static String bring(StormSim sim, Vec3 pos) {
        final StormCell cell = sim.nearest(pos.x, pos.z);
        if (cell == null) {
            return "No storms to bring.";
        }
        final double speed = Math.sqrt(cell.velocityX() * cell.velocityX()
                + cell.velocityZ() * cell.velocityZ());
        // Stationary cells are placed directly on the player, which also avoids dividing by a
        // near-zero speed. Example: velocity (3, 4) gives speed 5; with radius 100 the lead is 90
        // and the offset is (-54, -72).
        final double lead = speed > 1e-6 ? cell.effectiveRadius() * 0.9 : 0.0;
        final double offsetX = speed > 1e-6 ? -cell.velocityX() / speed * lead : 0.0;
        final double offsetZ = speed > 1e-6 ? -cell.velocityZ() / speed * lead : 0.0;
        cell.moveTo(pos.x + offsetX, pos.z + offsetZ);
        return String.format("Brought %s (r=%.0f) to %.0f, %.0f — it will drift over you.",
                cell.type(), cell.effectiveRadius(), cell.x(), cell.z());
    }

    /**
     * Spawns a storm at the player's position and returns the chat feedback.
     */
    public static String spawn(StormSim sim, Vec3 pos, StormType type) {
        final StormCell cell = sim.spawnAt(type, pos.x, pos.z);
        return String.format("Spawned %s, radius %.0f, lasting %d ticks.",
                type, cell.effectiveRadius(), cell.lifetimeTicks());
    }

    /** Clears the whole cell population; returns chat feedback. */
    public static String clear(StormSim sim) {
        // The count is read before clearing so the message can report how many cells were removed.
        final int count = sim.cells().size();
        sim.clear();
        return count == 0 ? "Already clear." : "Cleared " + count + " storms.";
    }
}
