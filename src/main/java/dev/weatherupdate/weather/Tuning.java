/*
 * Holds the weather and tornado settings as public fields with defaults, each reachable through a
 * short key. set matches the key, clamps the value into that key's range and stores it, returning
 * an error string for any other key; values lists the same keys with current values in a fixed
 * order. reset builds a fresh instance and passes each default back through set, so defaults obey
 * the same clamps.
 */
package dev.weatherupdate.weather;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mutable visual and lifecycle tuning, set by key.
 */
public final class Tuning {

    public double targetCoverage = 0.11;
    /** Additional horizontal coverage present even in clear weather. */
    public double fairWeatherCoverage = 0.28;
    /** Strength of isolated-cell removal. */
    public double cloudDespeckle = 1.0;
    /** Depth bridging at Distant Horizons gaps. */
    public double dhDepthBridge = 0.0;
    /** 1 is the least billowed, 4 the most. */
    public double cloudOverhang = 1.12;
    public double solidCore = 0.55;
    public double intensityCurve = 0.45;
    /** Larger values make storm bodies larger. */
    public double stormSizeScale = 1.0;
    /**
     * Stored as a double; set keeps it between 0 and 400.
     */
    public double transitionTicks = 40;
    public double cloudDrift = 1.0;
    /**
     * Held as a double, but set floors it to a whole count from 1 to 4.
     */
    public double cloudLayers = 3;
    public double cloudBase = 40;

    /**
     * Set's lower bound of 0.01 keeps this above zero.
     */
    public double timeScale = 0.25;
    /** Multiplies storm drift. 1.0 = normal speed. */
    public double stormSpeedScale = 0.25;
    /** Storm cell length:width ratio along drift. */
    public double elongation = 1.7;

    // tornado lifecycle
    public double tornadoRate = 1.0;
    /** Tornado width multiplier. */
    public double tornadoWidth = 1.0;
    public double cycloneRate = 1.0;

    public void reset() {
        Tuning defaults = new Tuning();
        // Relies on every key in values being accepted by set; a rejected key would return an
        // error string that is discarded here.
        for (var entry : defaults.values().entrySet()) set(entry.getKey(), entry.getValue());
    }

    /** @return null on success, else an error message for an unknown key */
    public String set(String key, double v) {
        // Keys must match exactly, case included; an out-of-range value is clamped, not rejected,
        // so size 10 stores 6.0.
        switch (key) {
            case "coverage" -> targetCoverage = clamp(v, 0.0, 1.0);
            case "cloudcover" -> fairWeatherCoverage = clamp(v, 0.0, 1.0);
            case "clouddespeckle" -> cloudDespeckle = clamp(v, 0.0, 4.0);
            case "dhdepth" -> dhDepthBridge = clamp(v, 0.0, 1.0);
            case "overhang" -> cloudOverhang = clamp(v, 1.0, 4.0);
            case "core" -> solidCore = clamp(v, 0.0, 1.0);
            case "curve" -> intensityCurve = clamp(v, 0.05, 4.0);
            case "size" -> stormSizeScale = clamp(v, 0.1, 6.0);
            case "transition" -> transitionTicks = clamp(v, 0, 400);
            case "drift" -> cloudDrift = clamp(v, 0.0, 8.0);
            // Clamping comes before flooring: 2.7 stores 2, 4.9 stores 4, 0.5 stores 1.
            case "layers" -> cloudLayers = Math.floor(clamp(v, 1, 4));
            case "height" -> cloudBase = clamp(v, -64, 160);
            case "speed" -> stormSpeedScale = clamp(v, 0.0, 5.0);
            case "timescale" -> timeScale = clamp(v, 0.01, 4.0);
            case "elongation" -> elongation = clamp(v, 1.0, 4.0);
            case "tornadoes" -> tornadoRate = clamp(v, 0.0, 20.0);
            case "tornadowidth" -> tornadoWidth = clamp(v, 0.25, 8.0);
            case "cyclones" -> cycloneRate = clamp(v, 0.0, 20.0);
            // No field changes for an unknown key.
            default -> { return "Unknown setting '" + key + "'. Try: coverage, cloudcover, clouddespeckle, dhdepth, overhang, core, curve, size, transition, drift, speed, elongation, timescale, layers, height, tornadoes, tornadowidth, cyclones"; }
        }
        // A null return signals success to the caller.
        return null;
    }

    public Map<String, Double> values() {
        // A new LinkedHashMap each call keeps key order stable, and its boxed values are detached
        // from the fields, so editing the map changes no setting.
        Map<String, Double> m = new LinkedHashMap<>();
        m.put("coverage", targetCoverage);
        m.put("cloudcover", fairWeatherCoverage);
        m.put("clouddespeckle", cloudDespeckle);
        m.put("dhdepth", dhDepthBridge);
        m.put("overhang", cloudOverhang);
        m.put("core", solidCore);
        m.put("curve", intensityCurve);
        m.put("size", stormSizeScale);
        m.put("transition", transitionTicks);
        m.put("drift", cloudDrift);
        m.put("speed", stormSpeedScale);
        m.put("elongation", elongation);
        m.put("timescale", timeScale);
        m.put("layers", cloudLayers);
        m.put("height", cloudBase);
        m.put("tornadoes", tornadoRate);
        m.put("tornadowidth", tornadoWidth);
        m.put("cyclones", cycloneRate);
        return m;
    }

    public String describe() {
        // Transition ticks and layer count are printed with no decimals.
        return String.format("coverage %.2f | cloudcover %.2f | clouddespeckle %.2f | overhang %.2f | core %.2f | curve %.2f | size %.2f | transition %.0f | drift %.2f | speed %.2f | elongation %.2f | timescale %.2f | layers %.0f | tornadoes %.2f | tornadowidth %.2f | cyclones %.2f",
                targetCoverage, fairWeatherCoverage, cloudDespeckle, cloudOverhang, solidCore, intensityCurve, stormSizeScale,
                transitionTicks, cloudDrift, stormSpeedScale, elongation, timeScale, cloudLayers, tornadoRate,
                tornadoWidth, cycloneRate);
    }

    /**
     * The low bound is tested first: clamp(-1, 0, 1) is 0 and clamp(5, 0, 1) is 1.
     */
    private static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
}
