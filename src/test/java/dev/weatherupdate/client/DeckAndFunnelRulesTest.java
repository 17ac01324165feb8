package dev.weatherupdate.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.weatherupdate.weather.FunnelShape;
import dev.weatherupdate.weather.Tornado;
import dev.weatherupdate.weather.TornadoScale;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The order the decks are drawn in, and the funnel's rings. */
class DeckAndFunnelRulesTest {
    @Test
    void decksAreDrawnLowestFirst() {
        assertArrayEquals(new int[] {0}, CloudLayers.drawOrder(1));
        assertArrayEquals(new int[] {1, 0}, CloudLayers.drawOrder(2));
        assertArrayEquals(new int[] {1, 0, 2}, CloudLayers.drawOrder(3));
        assertArrayEquals(new int[] {1, 0, 2, 3}, CloudLayers.drawOrder(4));
        assertArrayEquals(new int[] {0}, CloudLayers.drawOrder(0));
        assertArrayEquals(new int[] {1, 0, 2, 3}, CloudLayers.drawOrder(9));
        assertEquals(2, CloudLayers.count(2.9));
        assertEquals(1, CloudLayers.count(0));
        assertEquals(4, CloudLayers.count(7));
    }

    /** The rings of a funnel: x, z, y, radius per ring. */
    private static List<double[]> rings(Tornado tornado, double groundY, double cloudY) {
        List<double[]> rings = new ArrayList<>();
        int emitted = FunnelShape.buildVortex(tornado, 100, -50, groundY, cloudY, 1.0, 3.0,
                (x, z, y, radius, twist, h) -> rings.add(new double[] {x, z, y, radius}));
        assertEquals(emitted, rings.size());
        return rings;
    }

    @Test
    void funnelReachesDownAsFarAsTheTornadoHasDescended() {
        TornadoScale scale = TornadoScale.EF3;
        Tornado tornado = new Tornado(scale, 2500, false, 0.0);
        // Not yet descended, or no room under the cloud: nothing.
        assertEquals(0, rings(tornado, 63, 192).size());
        tornado.setAge(scale.descentTicks() * 4);
        assertEquals(0, rings(tornado, 191.5, 192).size());
        // Down: from the cloud to the ground every 4 blocks, standing on its base, flaring upward.
        List<double[]> full = rings(tornado, 63, 192);
        assertEquals(34, full.size());
        assertEquals(192.0, full.get(0)[2], 1e-9);
        double[] foot = full.get(full.size() - 1);
        assertEquals(63.0, foot[2], 1e-9);
        assertEquals(100.0, foot[0], 1e-9);
        assertEquals(-50.0, foot[1], 1e-9);
        double groundRadius = tornado.radius(1.0) * scale.condensation();
        assertEquals(groundRadius, foot[3], 1e-9);
        assertEquals(groundRadius * scale.flare(), full.get(0)[3], 1e-9);
        for (int i = 1; i < full.size(); i++) assertTrue(full.get(i)[3] <= full.get(i - 1)[3]);
        // Half-way through the descent (smoothstep 0.5): half the height.
        tornado.setAge(scale.descentTicks() / 2.0);
        List<double[]> half = rings(tornado, 63, 192);
        assertEquals(192 - 64.5, half.get(half.size() - 1)[2], 1e-9);
        // A tall column is spread over at most 96 rings.
        tornado.setAge(scale.descentTicks() * 4);
        assertEquals(FunnelShape.MAX_RINGS, rings(tornado, -600, 192).size());
    }
}
