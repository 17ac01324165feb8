package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;

import java.lang.reflect.Method;

/**
 * Asks Distant Horizons how far it draws, so the clouds can reach that far
 * instead of stopping with the vanilla chunks. Quietly does nothing when DH is
 * absent.
 *
 * <p>Talks to DH through {@code com.seibel.distanthorizons.api} by reflection, so
 * there is no compile-time dependency on it.</p>
 */
public final class DistantHorizons {
    private static final String DH_API = "com.seibel.distanthorizons.api.DhApi$Delayed";
    private static final String CONFIG_VALUE = "com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue";

    /** DH's graphics config node, fetched when DH is found. */
    private static Object graphicsConfig;
    private static Method configValueGet;
    private static Method configValueSet;
    private static boolean resolved;
    private static boolean warned;
    /** DH is not installed or its API failed; stop asking. */
    private static boolean absent;
    /** We have already switched DH's own clouds off for this session. */
    private static boolean cloudsSuppressed;
    /** Kill switch for the suppression, for anyone who wants DH to keep its clouds. */
    private static final boolean SUPPRESSION_DISABLED = System.getProperty("weatherupdate.nodhcloudoff") != null;

    private DistantHorizons() {
    }

    /** True only while DH is installed and the API is reachable. */
    public static boolean present() {
        // graphicsConfig stays null until resolve finds DH's configs, so this is false while DH is
        // still starting up.
        resolve();
        return graphicsConfig != null;
    }

    /**
     * Distance DH is drawing, in chunk radius, or 0 when it is absent or its
     * config cannot be read. Read on demand rather than held.
     */
    public static int chunkRenderDistance() {
        Object value = configValue(graphicsConfig(), "chunkRenderDistance");
        // Any value that is not an Integer, including null from a failed lookup, reads as 0.
        return value instanceof Integer chunks ? chunks : 0;
    }

    /**
     * Stops DH drawing its own clouds for this session. Writes DH's live value,
     * never {@code DistantHorizons.toml}. Acts once until
     * {@link #forgetCloudSuppression} is called.
     */
    public static void suppressOwnClouds() {
        // SUPPRESSION_DISABLED is read once, when the class loads, so the property must be set
        // before start.
        if (SUPPRESSION_DISABLED || cloudsSuppressed || !present()) return;
        Object generic = invoke(graphicsConfig(), "genericRendering");
        Object cloudRendering = generic == null ? null : invoke(generic, "cloudRenderingEnabled");
        // If any node on the way to the cloud setting is missing, DH is left untouched and
        // cloudsSuppressed stays false, so the next call retries.
        if (cloudRendering == null) return;
        Object current = invoke(cloudRendering, "getValue");
        // Marked done without touching the timestamp, so recentlyReconfigured only reports writes
        // this class made.
        if (Boolean.FALSE.equals(current)) {
            // Already off: nothing to change.
            cloudsSuppressed = true;
            return;
        }
        try {
            // setValue is looked up on DH's config-value interface, not on the runtime class, and
            // cached after the first success.
            configValueSet().invoke(cloudRendering, Boolean.FALSE);
            cloudsSuppressed = true;
            // Remember when we changed DH's config, see recentlyReconfigured().
            configChangedAtMillis = System.currentTimeMillis();
            WeatherUpdate.LOGGER.info("Distant Horizons was drawing its own clouds; asked it to stop for this "
                    + "session. Your DistantHorizons.toml is not modified.");
        } catch (ReflectiveOperationException | RuntimeException e) {
            // cloudsSuppressed stays false on failure, so the next call tries the write again.
            warnOnce(e);
        }
    }

    /**
     * DH's own depth texture, fetched from DH's render proxy. Returns 0 when DH is
     * absent, the call did not succeed, or there is no depth texture yet.
     */
    public static int depthTextureId() {
        Object proxy = renderProxy();
        if (proxy == null) return 0;
        Object result = invoke(proxy, "getDhDepthTextureId");
        if (result == null) return 0;
        try {
            // The call returns an object with public success and payload fields. A failed result
            // counts as no texture.
            if (!result.getClass().getField("success").getBoolean(result)) return 0;
            Object payload = result.getClass().getField("payload").get(result);
            return payload instanceof Integer id ? id : 0;
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce(e);
            return 0;
        }
    }

    /**
     * The clip distances DH renders with, or null when they are not available or
     * are not sane (not finite, not positive, or far not beyond near).
     * {@code [nearClipBlocks, farClipBlocks]}.
     */
    public static double[] clipPlanes() {
        try {
            Class<?> renderUtil = Class.forName("com.seibel.distanthorizons.core.util.RenderUtil");
            // These are static methods, hence the null receiver. A return that is not a Float
            // fails the cast and ends as null below.
            float near = (float) renderUtil.getMethod("getNearClipPlaneInBlocks").invoke(null);
            float far = (float) renderUtil.getMethod("getFarClipPlaneDistanceInBlocks").invoke(null);
            // Example: near 0.1 and far 512 pass. A far equal to near, or a NaN, is rejected.
            if (!Float.isFinite(near) || !Float.isFinite(far) || near <= 0 || far <= near) return null;
            return new double[] {near, far};
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce(e);
            return null;
        }
    }

    private static Object renderProxy() {
        // resolve runs first, so an absent DH costs no lookup here. The proxy itself is fetched
        // fresh on each call.
        resolve();
        if (absent) return null;
        try {
            return Class.forName(DH_API).getField("renderProxy").get(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce(e);
            return null;
        }
    }

    /**
     * Resets the session, so the next {@link #suppressOwnClouds} call checks again
     * whether DH is drawing its own clouds.
     */
    public static void forgetCloudSuppression() {
        // This does not switch DH's clouds back on. It only lets the next call check and write
        // again.
        cloudsSuppressed = false;
    }

    /** When we last changed one of DH's config values ourselves; far in the past until we have. */
    private static long configChangedAtMillis = Long.MIN_VALUE / 2;

    /**
     * True for a few seconds after {@link #suppressOwnClouds} changed a DH config
     * value.
     */
    public static boolean recentlyReconfigured() {
        // Starts at half of Long.MIN_VALUE, so this subtraction cannot overflow and stays far
        // above 5000 until suppressOwnClouds records a real time.
        return System.currentTimeMillis() - configChangedAtMillis < 5_000L;
    }

    /** The graphics config node, or null when DH is absent. */
    private static Object graphicsConfig() {
        resolve();
        return graphicsConfig;
    }

    private static Object configValue(Object group, String getter) {
        if (group == null) return null;
        Object handle = invoke(group, getter);
        return handle == null ? null : invoke(handle, "getValue");
    }

    /** Calls a no-arg method, or returns null on any reflective failure. */
    private static Object invoke(Object target, String method) {
        if (target == null) return null;
        try {
            Method m = target.getClass().getMethod(method);
            // getMethod finds only public methods, but the class that implements them may itself
            // be non-public. Without this, invoking through it can be refused.
            m.setAccessible(true);
            return m.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnOnce(e);
            return null;
        }
    }

    private static Method configValueSet() throws ReflectiveOperationException {
        if (configValueSet == null) {
            // Looked up by name until a lookup succeeds. A failed lookup throws to the caller and
            // caches nothing.
            configValueSet = Class.forName(CONFIG_VALUE).getMethod("setValue", Object.class);
        }
        return configValueSet;
    }

    private static void resolve() {
        // Once absent is set, DH is never looked up again this session. A null configs leaves both
        // flags false, so the next call tries again.
        if (resolved || absent) return;
        try {
            Class<?> delayed = Class.forName(DH_API);
            Object configs = delayed.getField("configs").get(null);
            if (configs == null) return; // DH present but not initialised yet; retry later.
            graphicsConfig = configs.getClass().getMethod("graphics").invoke(configs);
            configValueGet = Class.forName(CONFIG_VALUE).getMethod("getValue");
            resolved = true;
            WeatherUpdate.LOGGER.info("Distant Horizons detected; clouds will follow its render distance");
        } catch (ClassNotFoundException notInstalled) {
            // A missing class means DH is not installed, so it is marked absent without a warning.
            absent = true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any other failure also stops further lookups, and is logged once.
            absent = true;
            warnOnce(e);
        }
    }

    private static void warnOnce(Exception e) {
        // One warning per session: later failures from any method here are silent.
        if (warned) return;
        warned = true;
        WeatherUpdate.LOGGER.warn("Distant Horizons is installed but its API did not answer as expected; "
                + "clouds will behave as though it were absent. This is cosmetic.", e);
    }

    /** Whether the API resolved. */
    static boolean apiResolved() {
        resolve();
        return configValueGet != null;
    }
}
