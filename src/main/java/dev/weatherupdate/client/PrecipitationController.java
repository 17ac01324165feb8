package dev.weatherupdate.client;

import dev.weatherupdate.weather.StormSim;
import dev.weatherupdate.weather.StormType;
import dev.weatherupdate.weather.WeatherSample;

import java.util.function.DoubleBinaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/**
 * Drives vanilla rain/thunder from the storm state at the camera.
 *
 * <p>Sets the standard Level rain/thunder levels so vanilla's rain and effects
 * follow. An ease keeps them gradual rather than switching instantly. Thunder
 * follows the rain level only under thunderstorms and cyclones.</p>
 */
public final class PrecipitationController {
    private static final float EASE_TICKS = 30.0f; // ~1.5 s swell / fade

    /** Upper bound for the rain level target. */
    private static final float MAX_RAIN_LEVEL = 0.95f;
    private static final double INTENSITY_CURVE = 0.45;

    /** At or above this height the camera is treated as above the clouds and goes clear. */
    private static final double CLOUD_LEVEL = 192.0;

    /**
     * Cloud cover overhead at which rain reaches full strength. Below it, rain and
     * thunder are scaled down with the cover, and stop without cover.
     */
    private static final double COVER_FOR_FULL_RAIN = 0.6;

    private final StormSim sim;
    private final DoubleBinaryOperator cloudOverhead;
    private float currentRain;
    private float currentThunder;

    public PrecipitationController(StormSim sim, DoubleBinaryOperator cloudOverhead) {
        this.sim = sim;
        this.cloudOverhead = cloudOverhead;
    }

    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Entity camera = mc.getCameraEntity();
        if (level == null || camera == null) return;

        WeatherSample sample = sim.sample(camera.getX(), camera.getZ());
        double cover = cloudOverhead.applyAsDouble(camera.getX(), camera.getZ());
        // Example: cover 0.3 gives a gate of 0.5, halving the rain. Cover of 0.6 or more gives 1.
        float gate = (float) Math.min(1.0, cover / COVER_FOR_FULL_RAIN);
        // A sample with no type still counts as falling.
        boolean falls = sample.type() == null || sample.type().precipitates();
        float target = sample.intensity() <= 0.0 || gate <= 0.0f || !falls
                ? 0.0f
                : (float) Math.pow(sample.intensity(), sim.tuning().intensityCurve) * MAX_RAIN_LEVEL * gate;
        boolean thunders = sample.type() == StormType.THUNDERSTORM || sample.type() == StormType.CYCLONE;
        // Thunder shares the rain target, so it never aims above the rain.
        float thunderTarget = thunders ? target : 0.0f;

        // Above the clouds both drop at once, without easing. Coming back down, they ease in from
        // zero.
        if (camera.getY() >= CLOUD_LEVEL) {
            currentRain = 0.0f;
            currentThunder = 0.0f;
        } else {
            // Each tick closes 1/30 of the gap, so after 30 ticks about 64% of a step is covered.
            currentRain += (target - currentRain) / EASE_TICKS;
            currentThunder += (thunderTarget - currentThunder) / EASE_TICKS;
        }

        // Clamped to 0..1 before being handed to the level.
        level.setRainLevel(clamp(currentRain));
        level.setThunderLevel(clamp(currentThunder));
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }
}
