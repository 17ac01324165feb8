package dev.weatherupdate.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.weather.FunnelShape;
import dev.weatherupdate.weather.StormCell;
import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.Tornado;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Draws tornado funnels from the vanilla breeze wind-body model: the column built by
 * {@link FunnelShape} is split into a few overlapping segments, and each segment is one copy of
 * the wind body scaled, twisted and placed to span its part of the column.
 */
public final class TornadoRenderer {
	private static final ResourceLocation WIND_TEXTURE = ResourceLocation
			.withDefaultNamespace("textures/entity/breeze/breeze_wind.png");

	/** Height of the wind-body model in blocks. */
	private static final double MODEL_HEIGHT = 1.3125;
	/** Half the model's top footprint in blocks. */
	private static final double MODEL_TOP_HALF_WIDTH = 0.5625;
	/** Distance from the model origin to its feet in blocks. */
	private static final double MODEL_FOOT = 24.0 / 16.0;

	/**
	 * Passes are {@code {twist, radius, alpha}}: twist in radians added to the ring twist, radius
	 * multiplier on the analytic radius, opacity multiplier 0-1.
	 */
	private static final double[][] PASSES = {
		{ 0.0, 1.0, 1.0 },
	};

	/** More segments is finer curvature and more draws. */
	private static final int MAX_SEGMENTS = 4;
	/** Fewest segments a column is split into. */
	private static final int MIN_SEGMENTS = 2;
	/** Target segment height as a multiple of the widest ring radius. */
	private static final double SEGMENT_ASPECT = 3.0;
	/** Each segment spans this many strides, so neighbouring segments overlap. */
	private static final int SEGMENT_OVERLAP = 2;
	/** Texture scroll speed of the wind sheet, in UV units per second. */
	private static final float WIND_SCROLL = 0.45F;
	/** Darkening applied to the cloud tint. */
	private static final float FUNNEL_SHADE = 0.92F;
	/** Base opacity before the intensity fade. */
	private static final float ALPHA = 1.0F;

	/** Horizontal distance beyond which funnels are not drawn. */
	private static final double VIEW_DISTANCE = 1024.0;

	/** Assumed ground height where no terrain is loaded. */
	private static final double FALLBACK_GROUND_Y = 63.0;
	/** How far below the ground the column starts, so it meets the terrain. */
	private static final double GROUND_BITE = 6.0;

	private static ModelPart windPart;
	private static EntityModelSet bakedFrom;

	private TornadoRenderer() {
	}

	public static void render(PoseStack pose, MultiBufferSource buffers, Vec3 camera, float partialTick) {
		WeatherUpdateClient client = WeatherUpdateClient.instance();
		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		if (client == null || level == null) {
			return;
		}
		ModelPart wind = windModel(mc);
		if (wind == null) {
			return;
		}
		StormSim sim = client.sim();

		// Only allocate a list when some cell actually has a funnel.
		List<StormCell> funnels = null;
		for (StormCell cell : sim.cells()) {
			if (cell.hasTornado() && cell.isMesocyclone()) {
				if (funnels == null) {
					funnels = new ArrayList<>(2);
				}
				funnels.add(cell);
			}
		}
		if (funnels == null) {
			return;
		}
		// The vanilla cloud tint, so the funnel matches the sky's colour.
		Vec3 tint = level.getCloudColor(partialTick);
		float cloudY = (float) CloudLayers.lowestDeckY();
		double widthScale = sim.tuning().tornadoWidth;
		// Game time runs at 20 ticks per second; adding partialTick keeps the scroll smooth
		// between ticks.
		double seconds = (level.getGameTime() + partialTick) / 20.0;

		double[] at = new double[2];
		for (StormCell cell : funnels) {
			cell.tornadoPosition(at);

			// Horizontal distance only.
			double dx = at[0] - camera.x;
			double dz = at[1] - camera.z;
			// Squared comparison avoids a square root: 1024² = 1,048,576.
			if (dx * dx + dz * dz > VIEW_DISTANCE * VIEW_DISTANCE) {
				continue;
			}
			// The land under the vortex, not the ground at the camera.
			double groundY = groundAt(level, at[0], at[1]);
			// Ground at or above the cloud deck leaves no height for a column.
			if (groundY >= cloudY) {
				continue;
			}
			Tornado tornado = cell.tornado();

			// Shared buffer, so it must be cleared before each column is built.
			RINGS.clear();
			FunnelShape.buildVortex(tornado, at[0], at[1], groundY - GROUND_BITE, cloudY, widthScale, seconds,
					RINGS);
			// A segment needs two rings: a top and a bottom.
			if (RINGS.count() < 2) {
				continue;
			}

			pose.pushPose();
			// Ring positions are in world space; this makes them relative to the camera.
			pose.translate(-camera.x, -camera.y, -camera.z);
			int drawn = column(pose, buffers, wind, RINGS, tint, (float) tornado.intensity(), seconds);
			pose.popPose();
			// Debug telemetry, at most one log per second when enabled.
			report(tornado, at, groundY, cloudY, drawn, camera);
		}
	}

	/** Segments for the whole column, capped at the budget, shortened only by card length. */
	private static int segments(RingBuffer rings) {
		double widest = 0.0;
		for (int i = 0; i < rings.count(); i++) {
			widest = Math.max(widest, rings.radius(i));
		}
		// Ring 0 is the highest, so a positive span means the column runs downward as the index
		// grows.
		double span = rings.y(0) - rings.y(rings.count() - 1);
		if (widest <= 0.0 || span <= 0.0) {
			return MAX_SEGMENTS;
		}
		// Truncates. For example, a span of 120 with a widest radius of 10 gives 120 / 30 = 4; a
		// span of 40 gives 1, which is clamped to 2.
		int wanted = (int) (span / (widest * SEGMENT_ASPECT));
		return Math.max(MIN_SEGMENTS, Math.min(MAX_SEGMENTS, wanted));
	}

	/** Draws every pass of one column and returns the number of segments drawn. */
	private static int column(PoseStack pose, MultiBufferSource buffers, ModelPart wind, RingBuffer rings,
			Vec3 tint, float intensity, double seconds) {
		// Intensity is clamped to 0-1. At 0.01 or below the funnel is skipped entirely.
		float globalA = ALPHA * Math.max(0.0F, Math.min(1.0F, intensity));
		if (globalA <= 0.01F) {
			return 0;
		}
		int drawn = 0;
		for (double[] pass : PASSES) {
			// Narrower passes scroll the other way, slower.
			float scroll = (float) (seconds * WIND_SCROLL * (pass[1] < 1.0 ? -0.7 : 1.0) % 1.0);
			VertexConsumer out = buffers.getBuffer(RenderType.breezeWind(WIND_TEXTURE, scroll, 0.0F));
			int colour = colour(tint, globalA * (float) pass[2]);
			int last = rings.count() - 1;
			// At least 1, or the loop below would never advance. For example, 96 rings give last =
			// 95; with 4 segments the stride is 23, giving spans 0-46, 23-69 and 46-95, so 3
			// draws.
			int stride = Math.max(1, last / segments(rings));
			for (int top = 0; top < last; top += stride) {
				// The last segment takes whatever remains instead of leaving a sliver.
				int bottom = Math.min(last, top + stride * SEGMENT_OVERLAP);
				if (bottom + stride > last) {
					bottom = last;
				}
				segment(pose, out, wind, rings, top, bottom, pass[0], pass[1], colour);
				drawn++;
				if (bottom >= last) {
					break;
				}
			}
		}
		return drawn;
	}

	/** Poses one wind-body copy to span the column between two rings. */
	private static void segment(PoseStack pose, VertexConsumer out, ModelPart wind, RingBuffer rings, int top,
			int bottom, double twistBias, double radiusScale, int colour) {
		double height = rings.y(top) - rings.y(bottom);
		if (height <= 0.0) {
			return;
		}
		double vertical = height / MODEL_HEIGHT;
		// The model's top half-width is scaled to the top ring's radius, so each segment is as
		// wide as the top of its span.
		double horizontal = rings.radius(top) * radiusScale / MODEL_TOP_HALF_WIDTH;
		if (horizontal <= 0.0) {
			return;
		}
		pose.pushPose();
		// The model origin sits MODEL_FOOT (1.5) above its feet, scaled by the vertical factor.
		// For example, a height of 13.125 gives vertical = 10, so the origin is 15 blocks above
		// the bottom ring.
		pose.translate(rings.x(bottom), rings.y(bottom) + MODEL_FOOT * vertical, rings.z(bottom));
		pose.mulPose(Axis.YP.rotation((float) (rings.twist(top) + twistBias)));
		// Negative scale on two axes: flips the model upright while keeping its handedness.
		pose.scale((float) -horizontal, (float) -vertical, (float) horizontal);
		wind.render(pose, out, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, colour);
		pose.popPose();
	}

	/** Cloud colour, uniformly darkened (FUNNEL_SHADE), at the requested opacity. */
	private static int colour(Vec3 tint, float alpha) {
		return FastColor.ARGB32.color(channel(alpha),
				channel((float) tint.x * FUNNEL_SHADE),
				channel((float) tint.y * FUNNEL_SHADE),
				channel((float) tint.z * FUNNEL_SHADE));
	}

	private static int channel(float value) {
		// Rounded and clamped, so tints or alphas outside 0-1 still give a valid byte.
		return Math.max(0, Math.min(255, Math.round(value * 255.0F)));
	}

	/** Cached per model set, so it is rebaked only after the model set changes. */
	private static ModelPart windModel(Minecraft mc) {
		EntityModelSet models = mc.getEntityModels();
		if (models == null) {
			return null;
		}
		if (windPart != null && models == bakedFrom) {
			return windPart;
		}
		// A failed bake stores null against this model set, so nothing is retried until the model
		// set changes.
		try {
			windPart = models.bakeLayer(ModelLayers.BREEZE_WIND).getChild("wind_body");
			bakedFrom = models;
		} catch (RuntimeException e) {
			// Remember the failing model set so the error is logged once per set.
			WeatherUpdate.LOGGER.error("[funnel] could not bake the breeze wind model; tornadoes will not be drawn", e);
			windPart = null;
			bakedFrom = models;
		}
		return windPart;
	}

	/** Everything {@link FunnelShape} returns, interleaved: flat primitive access, no records. */
	private static final class RingBuffer implements FunnelShape.RingSink {
		private static final int STRIDE = 5;
		private static final int MAX_SAMPLES = 96;
		private final double[] values = new double[MAX_SAMPLES * STRIDE];
		private int count;

		@Override
		public void ring(double x, double z, double y, double radius, double twist, double h) {
			// Rings beyond MAX_SAMPLES are dropped silently. The h argument is not stored.
			if (this.count >= MAX_SAMPLES) {
				return;
			}
			int i = this.count * STRIDE;
			this.values[i] = x;
			this.values[i + 1] = z;
			this.values[i + 2] = y;
			this.values[i + 3] = radius;
			this.values[i + 4] = twist;
			this.count++;
		}

		void clear() {
			this.count = 0;
		}

		int count() {
			return this.count;
		}

		double x(int ring) {
			return this.values[ring * STRIDE];
		}

		double z(int ring) {
			return this.values[ring * STRIDE + 1];
		}

		double y(int ring) {
			return this.values[ring * STRIDE + 2];
		}

		double radius(int ring) {
			return this.values[ring * STRIDE + 3];
		}

		double twist(int ring) {
			return this.values[ring * STRIDE + 4];
		}
	}

	/** Shared across columns: rendering is serial, and this saves one array per frame. */
	private static final RingBuffer RINGS = new RingBuffer();

	private static void report(Tornado tornado, double[] at, double groundY, double cloudY, int drawn, Vec3 camera) {
		// Enabled with -Dweatherupdate.funneldebug, throttled to once per second.
		if (!DEBUG || System.currentTimeMillis() - lastReport < 1000L) {
			return;
		}
		lastReport = System.currentTimeMillis();
		WeatherUpdate.LOGGER.info("[funnel] {} at ({}, {}) ground={} cloud={} radius={} segments={}"
				+ " camera=({}, {}, {}) d={}",
				tornado.scale(), Math.round(at[0]), Math.round(at[1]),
				Math.round(groundY), Math.round(cloudY), String.format("%.1f", tornado.radius(1.0)), drawn,
				Math.round(camera.x), Math.round(camera.y), Math.round(camera.z),
				Math.round(Math.hypot(at[0] - camera.x, at[1] - camera.z)));
	}

	private static final boolean DEBUG = System.getProperty("weatherupdate.funneldebug") != null;
	private static long lastReport;

	/**
	 * The ground the funnel stands on, read from the MOTION_BLOCKING heightmap. An unloaded
	 * column, or one whose heightmap sits at the bottom of the world, falls back to
	 * {@link #FALLBACK_GROUND_Y}.
	 */
	private static double groundAt(ClientLevel level, double worldX, double worldZ) {
		// Only X and Z matter; coordinates are floored to the block that contains them.
		BlockPos pos = BlockPos.containing(worldX, 0.0, worldZ);
		if (!level.hasChunkAt(pos)) {
			return FALLBACK_GROUND_Y;
		}
		double height = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
		// A height within one block of the world floor is treated as missing data.
		return height <= level.getMinBuildHeight() + 1 ? FALLBACK_GROUND_Y : height;
	}
}
