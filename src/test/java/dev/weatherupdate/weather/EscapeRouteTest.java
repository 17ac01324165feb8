package dev.weatherupdate.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** The search that walks a sheltered player out to open sky. */
class EscapeRouteTest {
    /** Solid cells in a set; open to the sky where no solid cell stands above (up to y = 10). */
    private record Grid(Set<String> solid) implements EscapeRoute.Space {
        Grid() { this(new HashSet<>()); }
        Grid box(int x0, int y0, int z0, int x1, int y1, int z1) {
            for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) solid.add(x + "," + y + "," + z);
            return this;
        }
        Grid air(int x, int y, int z) { solid.remove(x + "," + y + "," + z); return this; }
        @Override public boolean passable(int x, int y, int z) { return !solid.contains(x + "," + y + "," + z); }
        @Override public boolean openToSky(int x, int y, int z) {
            for (int h = y; h <= 10; h++) if (solid.contains(x + "," + h + "," + z)) return false;
            return true;
        }
    }

    /** A room with walls x/z -2..2, floor y -1 and roof y 2; the air inside is -1..1 by 0..1. */
    private static Grid room() {
        Grid g = new Grid().box(-2, -1, -2, 2, 2, 2);
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) g.air(x, 0, z).air(x, 1, z);
        return g;
    }

    @Test
    void routesLeadOutByTheShortestWayThenTheLevelestThenTowardThePoint() {
        EscapeRoute search = new EscapeRoute(8, 10_000);
        assertTrue(search.find(new Grid(), 0, 0, 0, 5, 5, 2).exposed(), "under the sky");
        assertTrue(search.find(room(), 0, 0, 0, 5, 5, 2).sheltered(), "a sealed room");
        assertTrue(search.find(room().box(0, 1, 0, 0, 1, 0), 0, 0, 0, 5, 5, 2).sheltered(), "no room for the body");

        // Doors east (2,0,0) and west (-2,0,0) at the same distance: the exit nearest the toward point wins.
        Grid two = room().air(2, 0, 0).air(2, 1, 0).air(-2, 0, 0).air(-2, 1, 0);
        EscapeRoute.Route east = search.find(two, 0, 0, 0, 50, 0, 2);
        assertEquals(4, east.length());
        assertEquals(3, east.x(east.length() - 1));
        EscapeRoute.Route west = search.find(two, 0, 0, 0, -50, 0, 2);
        assertEquals(-3, west.x(west.length() - 1));
        assertEquals(0, west.x(0), "step 0 is the start");

        // A window west (exit y 1) and a door east under an awning (exit y 0), both four steps out:
        // the level exit wins though the toward point is west; one more awning and the window is nearer.
        Grid window = room().air(2, 0, 0).air(2, 1, 0).box(3, 3, -1, 3, 3, 1).air(-2, 1, 0);
        EscapeRoute.Route level = search.find(window, 0, 0, 0, -50, 0, 1);
        assertEquals(0, level.y(level.length() - 1));
        assertEquals(4, level.x(level.length() - 1));
        EscapeRoute.Route up = search.find(window.box(4, 3, -1, 4, 3, 1), 0, 0, 0, 50, 0, 1);
        assertEquals(1, up.y(up.length() - 1));
        assertEquals(-3, up.x(up.length() - 1));

        // Out of reach or out of budget, the way out is not found.
        Grid corridor = room().air(2, 0, 0).air(2, 1, 0).box(3, -1, -1, 12, 2, 1);
        for (int x = 3; x <= 12; x++) corridor.air(x, 0, 0).air(x, 1, 0);
        assertTrue(new EscapeRoute(8, 10_000).find(corridor, 0, 0, 0, 0, 0, 2).sheltered(), "beyond the radius");
        assertEquals(14, new EscapeRoute(14, 10_000).find(corridor, 0, 0, 0, 0, 0, 2).length());
        assertTrue(new EscapeRoute(14, 8).find(corridor, 0, 0, 0, 0, 0, 2).sheltered(), "beyond the budget");
    }
}
