/*
 * Checks how many cloud decks CloudController activates for a backend and which storm the teleport
 * target picks. The first test compares a backend that overrides only the single-image upload,
 * keeping the interface's defaults for layers, with VanillaCloudBackend, which supports layers.
 * The second test spawns two storms and looks at the index rule in WeatherCommands.teleportTarget.
 */
package dev.weatherupdate.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.platform.NativeImage;
import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.Tuning;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** How many decks a backend is given, and which storm {@code /weatherupdate tp} picks. */
class DeckBackendAndTeleportTest {
    private static StormSim sim() {
        return new StormSim(1, new Tuning(), 8192, StormSim.BiomeOracle.PERMISSIVE);
    }

    @Test
    void aBackendThatKeepsTheDefaultUploadIsGivenOneDeck() {
        StormSim sim = sim();
        CloudBackend baseDeckOnly = new CloudBackend() {
            @Override public String name() { return "base-deck-only"; }
            @Override public void upload(NativeImage pixels) {}
            @Override public void onResourceReload() {}
        };
        assertEquals(1, new CloudController(baseDeckOnly, 256, sim).activeLayerCount());
        assertEquals(3, new CloudController(new VanillaCloudBackend(), 256, sim).activeLayerCount());
    }

    @Test
    void anIndexOfZeroOrBelowPicksTheNearestStorm() {
        StormSim sim = sim();
        // Cleared first so the nearest storm can only be one of the two spawned below.
        sim.clear();
        StormCell near = sim.spawnAt(StormType.THUNDERSTORM, 1000, 0);
        sim.spawnAt(StormType.THUNDERSTORM, 4000, 0);
        // From the origin, the storm at x = 1000 is nearer than the one at x = 4000, so index 0
        // lands on it.
        Vec3 target = WeatherCommands.teleportTarget(sim, Vec3.ZERO, false, 0);
        assertEquals(near.x(), target.x, 1e-9);
        // A negative index such as -2 falls under the same rule and picks the same storm.
        assertEquals(near.x(), WeatherCommands.teleportTarget(sim, Vec3.ZERO, false, -2).x, 1e-9);
    }
}
