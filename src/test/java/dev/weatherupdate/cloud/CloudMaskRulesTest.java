package dev.weatherupdate.cloud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The rules that turn the cloud field into the texture each deck samples. */
class CloudMaskRulesTest {
    private static final int P = CloudMask.PRESENT;
    private static final int A = CloudMask.ABSENT;

    /** A field with cloud at one world cell, solid or not. */
    private static CloudField one(int cellX, int cellZ, boolean solid) {
        return new CloudField() {
            @Override
            public boolean cloudAt(int x, int z) {
                return x == cellX && z == cellZ;
            }

            @Override
            public boolean solidAt(int x, int z) {
                return solid && cloudAt(x, z);
            }
        };
    }

    private static int count(int[] texels) {
        return (int) Arrays.stream(texels).filter(CloudMask::isPresent).count();
    }

    @Test
    void textureWindowKeepsEachWorldCellOnItsTexel() {
        // The texel a cell wraps onto shows the cell nearest the anchor.
        assertEquals(300, CloudTextureWindow.worldCellForTexel(44, 300, 256));
        assertEquals(296, CloudTextureWindow.worldCellForTexel(40, 300, 256));
        assertEquals(200, CloudTextureWindow.worldCellForTexel(200, 300, 256));
        assertEquals(-5, CloudTextureWindow.worldCellForTexel(251, -5, 256));
        int size = 16;
        int[] out = new int[size * size];
        // Cell (3, -3) lands on texel (3, 13) wherever the player stands within half a window.
        for (int player : new int[] {0, 2, -4}) {
            CloudTextureWindow.build(one(3, -3, false), size, player, player, 0, null, out);
            assertEquals(1, count(out));
            assertEquals(P, out[3 + 13 * size]);
        }
        // A mask without that texel hides plain cloud; solid cloud ignores the mask.
        int[] mask = new int[size * size];
        Arrays.fill(mask, P);
        mask[3 + 13 * size] = A;
        CloudTextureWindow.build(one(3, -3, false), size, 0, 0, 0, mask, out);
        assertEquals(0, count(out));
        CloudTextureWindow.build(one(3, -3, true), size, 0, 0, 0, mask, out);
        assertEquals(1, count(out));
        // Scrolling moves the window along X only: 4 cells on, cell 10 comes into it, cell 10 along Z does not.
        CloudTextureWindow.build(one(10, 0, false), size, 0, 0, 0, null, out);
        assertEquals(0, count(out));
        CloudTextureWindow.build(one(10, 0, false), size, 0, 0, 4, null, out);
        assertEquals(P, out[10]);
        CloudTextureWindow.build(one(0, 10, false), size, 0, 0, 4, null, out);
        assertEquals(0, count(out));
    }

    @Test
    void transitionSnapsFirstThenSpreadsEachFlipOverItsWindow() {
        int size = 4;
        CloudTransition transition = new CloudTransition(size);
        int[] clear = new int[size * size];
        int[] cloudy = new int[size * size];
        Arrays.fill(cloudy, P);
        int[] out = new int[size * size];
        transition.apply(cloudy, 100, 40, out);
        assertArrayEquals(cloudy, out);
        // Each cell crosses over at its own jittered deadline within 40 ticks of the change, none before.
        for (long tick = 101; tick <= 141; tick++) {
            transition.apply(clear, tick, 40, out);
            for (int i = 0; i < out.length; i++) {
                boolean flipped = tick > 101 && tick >= 101 + CloudTransition.delayFor(i, 40);
                assertEquals(flipped ? A : P, out[i], "cell " + i + " at " + tick);
            }
        }
        assertEquals(0, transition.pendingFlips());
        // A shifted pattern keeps each cell's state with its content: no flip is pending after the move.
        int[] first = new int[size * size];
        first[0] = P;
        transition.apply(first, 200, 0, out);
        transition.patternShifted(1, 0, size);
        int[] shifted = new int[size * size];
        shifted[1] = P;
        transition.apply(shifted, 201, 40, out);
        assertArrayEquals(shifted, out);
        assertEquals(0, transition.pendingFlips());
        // Moving half a window drops the state: the next target shows at once.
        transition.windowMoved(size / 2, 0, size);
        transition.apply(cloudy, 203, 40, out);
        assertArrayEquals(cloudy, out);
    }

    @Test
    void despeckleDropsSmallRegionsCountedAcrossTheEdges() {
        int size = 8;
        int[] mask = new int[size * size];
        // Three cells in a row across the left and right edges, and a five-cell bar.
        mask[7] = mask[0] = mask[1] = P;
        for (int x = 2; x < 7; x++) mask[x + 4 * size] = P;
        assertSame(mask, CloudDespeckle.apply(mask, size, 0));
        assertEquals(8, count(CloudDespeckle.apply(mask, size, 2)));
        int[] out = CloudDespeckle.apply(mask, size, 3);
        assertEquals(5, count(out));
        assertEquals(A, out[0]);
        assertEquals(0, count(CloudDespeckle.apply(mask, size, 5)));
        assertEquals(8, count(mask));
    }

    /** The symbol's rows ('#' and 'X' cloud), drawn into a clear mask at (ox, oy), mirrored or not. */
    private static int[] drawn(int size, int ox, int oy, boolean mirrored) {
        String[] rows = {"X.#XX", "X.#..", "#####", "..#.X", "XX#.X"};
        int[] mask = new int[size * size];
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 5; x++)
                if (rows[y].charAt(mirrored ? 4 - x : x) != '.') mask[ox + x + (oy + y) * size] = P;
        return mask;
    }

    @Test
    void symbolGuardBreaksTheSymbolAndItsMirrorAndNothingElse() {
        int size = 32;
        for (boolean mirrored : new boolean[] {false, true}) {
            int[] mask = drawn(size, 14, 20, mirrored);
            int before = count(mask);
            assertTrue(SymbolGuard.scrub(mask, size, 16, 16, null) >= 1);
            // The eight arm tips are cleared.
            assertEquals(before - 8, count(mask));
            assertEquals(0, SymbolGuard.scrub(mask, size, 16, 16, null));
        }
        // Solid sky and a plain block are left alone.
        int[] solid = new int[size * size];
        Arrays.fill(solid, P);
        assertEquals(0, SymbolGuard.scrub(solid, size, 16, 16, null));
        int[] block = new int[size * size];
        for (int y = 10; y < 15; y++) for (int x = 10; x < 15; x++) block[x + y * size] = P;
        assertEquals(0, SymbolGuard.scrub(block, size, 16, 16, null));
        // The texture window scrubs what it builds.
        int[] out = new int[size * size];
        int[] symbol = drawn(size, 14, 20, false);
        CloudTextureWindow.build(new CloudField() {
            @Override
            public boolean cloudAt(int x, int z) {
                return CloudMask.isPresent(symbol[Math.floorMod(x, size) + Math.floorMod(z, size) * size]);
            }

            @Override
            public boolean solidAt(int x, int z) {
                return false;
            }
        }, size, 16, 16, 0, null, out);
        assertEquals(count(symbol) - 8, count(out));
    }
}
