package dev.weatherupdate.client;

import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.WeatherAccess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/** Bridges the simulation to the GPU: the storm shader uniforms, computed in one place. */
public final class StormUniforms {
	/** Must match the shader arrays. */
	public static final int MAX_STORMS = 32;

	/** Zeroed fallback for when no simulation is available. */
	private static final float[] EMPTY = new float[MAX_STORMS * 4];

	/** A/B escape hatch: {@code -Dweatherupdate.noshape} reverts to bare discs. */
	private static final boolean SHAPE_DISABLED = System.getProperty("weatherupdate.noshape") != null;

	private StormUniforms() {
	}

	private record Snapshot(int count, float[] storms, float[] shapes) {
	}

	private static final Snapshot NOTHING = new Snapshot(0, EMPTY, EMPTY);
	private static Snapshot cached = NOTHING;
	private static boolean cachedValid;
	// Cache key: the eye position, the sim tick and the cell count.
	private static double cachedX;
	private static double cachedZ;
	private static long cachedTick;
	private static int cachedCells;

	private static StormSim sim() {
		Minecraft mc = Minecraft.getInstance();
		return mc.level == null ? null : WeatherAccess.of(mc.level);
	}

	private static Snapshot snapshot() {
		Minecraft mc = Minecraft.getInstance();
		StormSim sim = sim();
		if (sim == null) {
			return invalidate();
		}
		Camera camera = mc.gameRenderer.getMainCamera();
		if (!camera.isInitialized()) {
			return invalidate();
		}
		Vec3 eye = camera.getPosition();
		int cellCount = sim.cells().size();
		// Exact double comparison: any eye movement, a new tick or a change in cell count
		// rebuilds. Y is not part of the key because only X/Z offsets are sent.
		if (cachedValid && eye.x == cachedX && eye.z == cachedZ && sim.tick() == cachedTick
				&& cellCount == cachedCells) {
			return cached;
		}
		// Four floats per slot. Slots from count onward stay zero.
		float[] storms = new float[MAX_STORMS * 4];
		float[] shapes = new float[MAX_STORMS * 4];
		// Select around the camera entity rather than the eye: a third-person camera can sit well
		// away from the player.
		Vec3 selectFrom = eye;
		if (mc.getCameraEntity() != null) {
			selectFrom = mc.getCameraEntity().position();
		}
		// Copied so the sort does not touch the list the sim returned. At most MAX_STORMS cells
		// are requested, which matches the array size.
		List<StormCell> nearest = new ArrayList<>(sim.nearestCells(selectFrom.x, selectFrom.z, MAX_STORMS));
		// Sort by birth id so a storm keeps its slot from one frame to the next.
		nearest.sort(Comparator.comparingLong(StormCell::id));
		int i = 0;
		for (StormCell cell : nearest) {
			// Offsets are taken from the eye, not from selectFrom, and kept small for float
			// precision. At x = 1,000,000 a float steps by 0.0625, but an offset of a few hundred
			// keeps sub-millimetre detail.
			storms[i * 4] = (float) (cell.x() - eye.x);
			storms[i * 4 + 1] = (float) (cell.z() - eye.z);
			storms[i * 4 + 2] = (float) cell.effectiveRadius();
			storms[i * 4 + 3] = (float) cell.intensity();
			// shapes uses the same four-float slot layout as storms.
			cell.writeShapeMatrix(shapes, i * 4);
			i++;
		}
		Snapshot built = new Snapshot(i, storms, shapes);
		cached = built;
		cachedValid = true;
		cachedX = eye.x;
		cachedZ = eye.z;
		cachedTick = sim.tick();
		cachedCells = cellCount;
		return built;
	}

	/** A new arena must rebuild even when every invalidation field happens to coincide. */
	private static Snapshot invalidate() {
		cached = NOTHING;
		cachedValid = false;
		return NOTHING;
	}

	public static int stormCount() {
		return snapshot().count();
	}

	/**
	 * The returned array is the cached snapshot's own. Writing to it changes what later calls
	 * return until the next rebuild.
	 */
	public static float[] storms() {
		return snapshot().storms();
	}

	/** Set {@code -Dweatherupdate.noshape} to send zeros. */
	public static float[] stormShapes() {
		// Skips the snapshot entirely; EMPTY is shared, so it must stay all zeros.
		return SHAPE_DISABLED ? EMPTY : snapshot().shapes();
	}

	/** The storm intensity under the camera right now; 0 without a simulation. */
	public static float intensityHere() {
		Minecraft mc = Minecraft.getInstance();
		StormSim sim = sim();
		if (sim == null) {
			return 0.0F;
		}
		Camera camera = mc.gameRenderer.getMainCamera();
		if (!camera.isInitialized()) {
			return 0.0F;
		}
		Vec3 eye = camera.getPosition();
		// Sampled at the eye, while storms are selected around the camera entity.
		return (float) sim.sample(eye.x, eye.z).intensity();
	}
}
