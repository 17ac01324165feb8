/*
 * Swaps cloud textures into Sodium's cloud renderer by reflection, so several cloud layers can
 * share one renderer. createIfPresent resolves every field, method and constructor once. upload
 * decodes an image into per-layer texture data and, for the active layer, installs it and marks
 * the built mesh stale. selectLayer parks the active layer's mesh and installs the target layer's
 * texture and parked mesh. layerData, layerGeometry and activeLayer are state shared by these
 * calls, and onResourceReload and close release parked meshes before clearing the maps.
 */
package dev.weatherupdate.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.weatherupdate.WeatherUpdate;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

/**
 * Direct Sodium cloud texture bridge. Reflection is resolved once and failure is non-fatal.
 */
public final class SodiumCloudBackend implements CloudBackend {
	private static final String CLOUD_RENDERER = "net.caffeinemc.mods.sodium.client.render.immediate.CloudRenderer";
	/**
	 * Radius written into a stale mesh's parameters; origin, orientation and render mode are
	 * copied unchanged, so only the radius differs from the old parameters.
	 */
	private static final int POISON_RADIUS = Integer.MIN_VALUE;

	private final Field rendererField;
	private final Field textureDataField;
	private final Field builtGeometryField;
	private final Method loadTextureData;
	private final Method geometryVertexBuffer;
	private final Method geometryParams;
	private final Constructor<?> geometryCtor;
	private final Constructor<?> paramsCtor;
	private final Method paramsOriginX;
	private final Method paramsOriginZ;
	private final Method paramsOrientation;
	private final Method paramsRenderMode;

	/**
	 * Set on the first reflection failure in upload or selectLayer, after which both return at
	 * once; neither onResourceReload nor close clears it.
	 */
	private boolean broken;
	/** Cached per-layer Sodium texture objects and parked geometry. Layer 0 is the global source. */
	private final Map<Integer, Object> layerData = new HashMap<>();
	private final Map<Integer, Object> layerGeometry = new HashMap<>();
	/**
	 * Key the renderer's current built mesh belongs to; closeParkedGeometry skips this key because
	 * the renderer still holds that mesh.
	 */
	private int activeLayer;

	private SodiumCloudBackend(Field rendererField, Field textureDataField, Field builtGeometryField,
			Method loadTextureData, Method geometryVertexBuffer, Method geometryParams, Constructor<?> geometryCtor,
			Constructor<?> paramsCtor, Method paramsOriginX, Method paramsOriginZ, Method paramsOrientation,
			Method paramsRenderMode) {
		this.rendererField = rendererField;
		this.textureDataField = textureDataField;
		this.builtGeometryField = builtGeometryField;
		this.loadTextureData = loadTextureData;
		this.geometryVertexBuffer = geometryVertexBuffer;
		this.geometryParams = geometryParams;
		this.geometryCtor = geometryCtor;
		this.paramsCtor = paramsCtor;
		this.paramsOriginX = paramsOriginX;
		this.paramsOriginZ = paramsOriginZ;
		this.paramsOrientation = paramsOrientation;
		this.paramsRenderMode = paramsRenderMode;
	}

	/**
	 * Returns null both when Sodium is absent, without logging, and when any lookup fails, with an
	 * error logged, so callers must handle null.
	 */
	public static SodiumCloudBackend createIfPresent() {
		Class<?> cloudRenderer;
		try {
			cloudRenderer = Class.forName(CLOUD_RENDERER);
		} catch (ClassNotFoundException absent) {
			return null;
		}
		try {
			Class<?> textureData = Class.forName(CLOUD_RENDERER + "$CloudTextureData");
			Class<?> geometry = Class.forName(CLOUD_RENDERER + "$CloudGeometry");
			Class<?> params = Class.forName(CLOUD_RENDERER + "$CloudGeometryParameters");

			// Fields are matched by exact declared type, not by name; findFieldByType throws
			// unless exactly one field matches.
			Field renderer = findFieldByType(LevelRenderer.class, cloudRenderer);
			Field data = findFieldByType(cloudRenderer, textureData);
			Field built = findFieldByType(cloudRenderer, geometry);
			Method load = textureData.getDeclaredMethod("load", NativeImage.class);
			load.setAccessible(true);
			Method vertexBuffer = geometry.getDeclaredMethod("vertexBuffer");
			Method geometryParams = geometry.getDeclaredMethod("params");
			vertexBuffer.setAccessible(true);
			geometryParams.setAccessible(true);
			// Takes the first constructor reflection reports; poison calls it with a vertex buffer
			// and parameters in that order, so a mismatched signature fails in poison, not here.
			Constructor<?> geomCtor = geometry.getDeclaredConstructors()[0];
			geomCtor.setAccessible(true);

			// Same assumption: poison calls this with originX, originZ, radius, orientation and
			// renderMode in that order.
			Constructor<?> parCtor = params.getDeclaredConstructors()[0];
			parCtor.setAccessible(true);
			Method originX = params.getDeclaredMethod("originX");
			Method originZ = params.getDeclaredMethod("originZ");
			Method orientation = params.getDeclaredMethod("orientation");
			Method renderMode = params.getDeclaredMethod("renderMode");
			originX.setAccessible(true);
			originZ.setAccessible(true);
			orientation.setAccessible(true);
			renderMode.setAccessible(true);

			WeatherUpdate.LOGGER.info("Sodium cloud renderer detected; using direct CloudTextureData replacement");
			return new SodiumCloudBackend(renderer, data, built, load, vertexBuffer, geometryParams, geomCtor, parCtor,
					originX, originZ, orientation, renderMode);
		} catch (ReflectiveOperationException | RuntimeException e) {
			WeatherUpdate.LOGGER.error("Sodium is installed but its cloud internals do not match what WeatherUpdate"
					+ " expects. Localized clouds will be static. Please report this with your Sodium version.", e);
			return null;
		}
	}

	@Override
	public String name() {
		return "sodium";
	}

	@Override
	public boolean supportsLayers() {
		return true;
	}

	@Override
	public void upload(NativeImage image) {
		upload(0, image);
	}

	@Override
	public void upload(int layer, NativeImage image) {
		if (this.broken) {
			return;
		}
		try {
			// With no level renderer the image is dropped without being cached, so a later
			// selectLayer cannot install it.
			Object renderer = currentRenderer();
			if (renderer == null) {
				return;
			}

			/*
			 * Always decode. Even an inactive layer may become active during the same reload.
			 * Re-selecting a layer never reparses its PNG.
			 */
			Object decoded = this.loadTextureData.invoke(null, image);
			// A null decode leaves any earlier texture for this layer in place.
			if (decoded == null) {
				return;
			}
			this.layerData.put(layer, decoded);

			if (layer == this.activeLayer) {
				this.textureDataField.set(renderer, decoded);
				invalidateGeometry(renderer);
			} else {
				Object parked = this.layerGeometry.get(layer);
				if (parked != null) {
					/* The texture for this layer changed, so its old parked mesh is stale. */
					this.layerGeometry.put(layer, poison(parked));
				}
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			this.broken = true;
			WeatherUpdate.LOGGER.error("Failed to update Sodium cloud data; disabling dynamic clouds", e);
		}
	}

	@Override
	public void selectLayer(int layer) {
		// Reselecting the active layer does nothing, which also keeps its live mesh from being
		// parked under its own key.
		if (this.broken || layer == this.activeLayer) {
			return;
		}
		try {
			Object renderer = currentRenderer();
			if (renderer == null) {
				return;
			}
			// Example: with layer 0 active, selectLayer(2) parks the renderer's mesh under key 0,
			// installs layer 2's cached texture if any, installs layer 2's parked mesh or null,
			// then makes 2 active.
			this.layerGeometry.put(this.activeLayer, this.builtGeometryField.get(renderer));
			Object data = this.layerData.get(layer);
			// Without cached data the renderer keeps the previous layer's texture.
			if (data != null) {
				this.textureDataField.set(renderer, data);
			}
			/*
			 * Geometry for the target may be this deck's valid parked mesh, or the poison written
			 * by the most recent upload. Null means the next cloud render will build it.
			 */
			this.builtGeometryField.set(renderer, this.layerGeometry.get(layer));
			this.activeLayer = layer;
		} catch (ReflectiveOperationException | RuntimeException e) {
			this.broken = true;
			WeatherUpdate.LOGGER.error("Failed to switch Sodium cloud layer; disabling extra layers", e);
		}
	}

	@Override
	public void onResourceReload() {
		closeParkedGeometry();
		this.layerData.clear();
		this.layerGeometry.clear();
		// After the maps are emptied, layer 0 is active again; the active layer's mesh was left
		// open above because the renderer still owns it.
		this.activeLayer = 0;
	}

	@Override
	public void close() {
		closeParkedGeometry();
		this.layerData.clear();
		this.layerGeometry.clear();
	}

	private void closeParkedGeometry() {
		for (Map.Entry<Integer, Object> entry : this.layerGeometry.entrySet()) {
			if (entry.getKey() == this.activeLayer || entry.getValue() == null) {
				continue;
			}
			try {
				Object buffer = this.geometryVertexBuffer.invoke(entry.getValue());
				// The buffer is closed only if it implements AutoCloseable; a failure is logged
				// and the loop moves on to the next layer.
				if (buffer instanceof AutoCloseable closeable) {
					closeable.close();
				}
			} catch (Exception e) {
				WeatherUpdate.LOGGER.warn("Could not close a parked cloud mesh for layer {}", entry.getKey(), e);
			}
		}
	}

	private Object currentRenderer() throws ReflectiveOperationException {
		Minecraft mc = Minecraft.getInstance();
		// Null before a level renderer exists; both callers treat that as nothing to do this time.
		if (mc.levelRenderer == null) {
			return null;
		}
		return this.rendererField.get(mc.levelRenderer);
	}

	private void invalidateGeometry(Object renderer) throws ReflectiveOperationException {
		Object geometry = this.builtGeometryField.get(renderer);
		// With no built mesh there is nothing to mark stale.
		if (geometry == null) {
			return;
		}
		this.builtGeometryField.set(renderer, poison(geometry));
	}

	private Object poison(Object geometry) throws ReflectiveOperationException {
		Object oldParams = this.geometryParams.invoke(geometry);
		Object poisoned = this.paramsCtor.newInstance(
				this.paramsOriginX.invoke(oldParams), this.paramsOriginZ.invoke(oldParams), POISON_RADIUS,
				this.paramsOrientation.invoke(oldParams), this.paramsRenderMode.invoke(oldParams));
		// The new geometry wraps the same vertex buffer object as the old one, so
		// closeParkedGeometry can still close it later.
		return this.geometryCtor.newInstance(this.geometryVertexBuffer.invoke(geometry), poisoned);
	}

	private static Field findFieldByType(Class<?> owner, Class<?> type) {
		Field found = null;
		for (Field f : owner.getDeclaredFields()) {
			// Identity comparison: a field declared as a supertype or subtype of the wanted class
			// does not match.
			if (f.getType() != type) {
				continue;
			}
			if (found != null) {
				throw new IllegalStateException("ambiguous: " + owner.getName() + " has multiple "
						+ type.getSimpleName() + " fields");
			}
			found = f;
		}
		if (found == null) {
			throw new IllegalStateException("no " + type.getSimpleName() + " field on " + owner.getName());
		}
		found.setAccessible(true);
		return found;
	}
}
