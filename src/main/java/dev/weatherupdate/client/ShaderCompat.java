package dev.weatherupdate.client;

import dev.weatherupdate.WeatherUpdate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import net.minecraft.client.Minecraft;

/**
 * Switches the active Iris shader pack to its vanilla-cloud mode, so the
 * pack draws our clouds instead of its own, where the pack offers one.
 */
public final class ShaderCompat {

    /**
     * Packs known to have a vanilla-cloud mode, by normalised name prefix, and
     * the option and value that select it.
     */
    private static final Map<String, Map.Entry<String, String>> KNOWN = new LinkedHashMap<>();

    static {
        // Keys are lower case with spaces, underscores and dashes removed, matched as name
        // prefixes in insertion order. The first match wins.
        KNOWN.put("complementaryunbound", Map.entry("CLOUD_STYLE_DEFINE", "50"));
        KNOWN.put("complementaryreimagined", Map.entry("CLOUD_STYLE_DEFINE", "50"));
        KNOWN.put("complementaryshaders", Map.entry("CLOUD_STYLE_DEFINE", "50"));
    }

    private ShaderCompat() {
    }

    /** The shader pack Iris has selected, or null when none is. */
    public static String activePack() {
        // Read straight from Iris's own config file. A missing file, a read error or a blank
        // shaderPack all give null.
        Path config = Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("iris.properties");
        if (!Files.isRegularFile(config)) {
            return null;
        }
        Properties iris = new Properties();
        try (InputStream in = Files.newInputStream(config)) {
            iris.load(in);
        } catch (IOException e) {
            return null;
        }
        String pack = iris.getProperty("shaderPack", "").trim();
        return pack.isEmpty() ? null : pack;
    }

    /**
     * Sets the active pack to vanilla clouds in its settings file and reloads
     * the shaders where possible. Returns a message for the player.
     */
    public static String useOurClouds() {
        String pack = activePack();
        if (pack == null) {
            return "No shaderpack is selected \u2014 nothing to do. Our clouds already render normally.";
        }
        // Checked before any option lookup, so a patched pack's settings file is never touched.
        if (ShaderSourcePatcher.hasPatchedPack(pack)) {
            return "'" + pack
                    + "' is already drawing OUR cloud field with its own volumetric clouds, which is better than this command can do. Overriding it would switch that off and fall back to vanilla cloud geometry. Not doing it. If you really want the fallback, set Cloud Style yourself in the shader options.";
        }
        Map.Entry<String, String> option = optionFor(pack);
        if (option == null) {
            return "'" + pack
                    + "' has no vanilla-cloud mode, so its own clouds cannot be replaced. Storm intensity still drives them.";
        }
        // The pack's settings sit beside it as <pack>.txt, with the name used as the file name
        // unchanged.
        Path file = Minecraft.getInstance().gameDirectory.toPath()
                .resolve("shaderpacks").resolve(pack + ".txt");
        Properties props = new Properties();
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                // A read failure is only logged. Whatever was loaded before it is what gets
                // written back below.
                WeatherUpdate.LOGGER.warn("Could not read {}", file, e);
            }
        }
        String previous = props.getProperty(option.getKey());
        // Returning here skips both the rewrite and the shader reload.
        if (option.getValue().equals(previous)) {
            return "'" + pack + "' is already set to vanilla clouds.";
        }
        props.setProperty(option.getKey(), option.getValue());
        try {
            Files.createDirectories(file.getParent());
            // Properties.store rewrites the whole file, with a comment header and a timestamp
            // line. The old comments and entry order are not kept.
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, "Managed in part by The Weather Update.");
            }
        } catch (IOException e) {
            WeatherUpdate.LOGGER.warn("Could not write {}", file, e);
            return "Could not write the shader settings file: " + e.getMessage();
        }
        boolean reloaded = reloadShaders();
        return "Set " + pack + " to vanilla clouds, so The Weather Update draws them"
                + (reloaded ? " \u2014 reloaded." : ". Reselect the pack to apply.");
    }

    /**
     * The vanilla-cloud option for a pack: matched by its name with case,
     * spaces, underscores and dashes ignored, otherwise read from the pack's
     * own language file.
     */
    private static Map.Entry<String, String> optionFor(String pack) {
        // Lower-casing uses the default locale. For example, "Complementary-Unbound X" becomes
        // "complementaryunboundx", which matches the first key.
        String key = pack.toLowerCase().replace(" ", "").replace("_", "").replace("-", "");
        for (Map.Entry<String, Map.Entry<String, String>> known : KNOWN.entrySet()) {
            if (key.startsWith(known.getKey())) {
                return known.getValue();
            }
        }
        return declaredOption(pack);
    }

    /**
     * The vanilla-cloud option for a pack whose English language file names
     * a cloud style value of 50, or null when it does not.
     */
    private static Map.Entry<String, String> declaredOption(String pack) {
        Path lang = Minecraft.getInstance().gameDirectory.toPath()
                .resolve("shaderpacks").resolve(pack).resolve("shaders").resolve("lang");
        // Both spellings are tried, since the file name's case matters on case-sensitive file
        // systems.
        for (String name : new String[] {"en_US.lang", "en_us.lang"}) {
            Path file = lang.resolve(name);
            if (!Files.isRegularFile(file)) {
                continue;
            }
            try {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    // Only a line that starts exactly with this key counts; leading spaces stop
                    // the match.
                    if (line.startsWith("value.CLOUD_STYLE_DEFINE.50=")) {
                        WeatherUpdate.LOGGER.info(
                                "'{}' declares a vanilla cloud style of its own, so it is treated as Complementary despite its name.",
                                pack);
                        return Map.entry("CLOUD_STYLE_DEFINE", "50");
                    }
                }
            } catch (IOException e) {
                WeatherUpdate.LOGGER.debug("Could not read {}", file, e);
            }
        }
        return null;
    }

    /**
     * Turns Iris shaders off and on again through its API, found by
     * reflection. False when Iris is absent, shaders are off, or the call
     * fails.
     */
    private static boolean reloadShaders() {
        try {
            // Looked up by name so the class loads without Iris. If Iris is absent, the lookup
            // throws and this returns false.
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            Object config = api.getMethod("getConfig").invoke(instance);
            Class<?> configClass = Class.forName("net.irisshaders.iris.api.v0.IrisApiConfig");
            boolean enabled = (Boolean) configClass.getMethod("areShadersEnabled").invoke(config);
            if (!enabled) {
                return false;
            }
            // Switching off and then on again makes Iris load the pack with the settings just
            // written.
            configClass.getMethod("setShadersEnabledAndApply", boolean.class).invoke(config, false);
            configClass.getMethod("setShadersEnabledAndApply", boolean.class).invoke(config, true);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            WeatherUpdate.LOGGER.debug("Could not reload Iris", e);
            return false;
        }
    }
}
