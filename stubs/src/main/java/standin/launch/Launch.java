// Stand-in for the loaders' launch step (Fabric Loader's Knot, FML's bootstrap): sets up Mixin with the
// mods' configs, then starts the game inside the Mixin class loader.
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launch {
    /** The stand-in mods that are installed only when -Dstandin.mods names them, by their packages. */
    private static final Map<String, String> OPTIONAL = Map.of("sodium", "net.caffeinemc.",
            "iris", "net.irisshaders.", "distanthorizons", "com.seibel.");
    /** The mixin configs the optional stand-in mods bring with them. */
    private static final Map<String, String> MIXINS = Map.of("sodium", "sodium-standin.mixins.json",
            "iris", "iris-standin.mixins.json", "distanthorizons", "distanthorizons-standin.mixins.json");
    /** The configs handed to Mixin so far in this JVM. */
    private static final Set<String> ADDED = new HashSet<>();

    /** Mixin's one transformer, shared by every game this JVM runs. */
    private static IMixinTransformer transformer;

    private Launch() {
    }

    /** The ids of the optional stand-in mods that -Dstandin.mods installs. */
    public static List<String> installed() {
        return Arrays.stream(System.getProperty("standin.mods", "").split(",")).map(String::trim)
                .filter(OPTIONAL::containsKey).distinct().toList();
    }

    /** The mixin configs of the installed optional stand-in mods. */
    public static List<String> installedMixinConfigs() {
        return installed().stream().map(MIXINS::get).filter(Objects::nonNull).toList();
    }

    /** The class loader a game runs in, hiding the optional stand-in mods that were not asked for. */
    public static GameClassLoader loader() {
        Set<String> hidden = new HashSet<>(OPTIONAL.values());
        for (String mod : installed()) hidden.remove(OPTIONAL.get(mod));
        return new GameClassLoader(Launch.class.getClassLoader(), hidden);
    }

    /** The classes the configs' mixins target, read from their {@code @Mixin} annotations. */
    private static Set<String> mixinTargets(GameClassLoader loader, List<String> configs) throws IOException {
        Set<String> targets = new java.util.TreeSet<>();
        for (String name : configs) {
            JsonObject config;
            try (Reader in = new InputStreamReader(loader.getResourceAsStream(name), StandardCharsets.UTF_8)) {
                config = new JsonParser().parse(in).getAsJsonObject();
            }
            for (String side : List.of("mixins", "client")) {
                if (!config.has(side)) continue;
                for (JsonElement mixin : config.getAsJsonArray(side)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(loader.rawBytes(config.get("package").getAsString() + "." + mixin.getAsString())).accept(node, ClassReader.SKIP_CODE);
                    for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
                        if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
                        for (int i = 0; i < annotation.values.size(); i += 2) {
                            if (!List.of("value", "targets").contains(annotation.values.get(i))) continue;
                            for (Object value : (List<?>) annotation.values.get(i + 1)) {
                                targets.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        }
        return targets;
    }

    /**
     * Boots Mixin (once per JVM) with the given configs, then runs {@code entry}'s static
     * {@code main(String[])} in the game class loader.
     */
    public static void start(GameClassLoader loader, List<String> mixinConfigs, String entry, String[] args) throws Exception {
        StandinMixinService.loader = loader;
        if (StandinMixinService.factory == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            for (String config : mixinConfigs) if (ADDED.add(config)) Mixins.addConfiguration(config);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        }
        if (transformer == null) transformer = StandinMixinService.factory.createTransformer();
        // A later game in this JVM may install more mods. Mixin selects new configs only before its
        // first transformation, so its count is set back to 0 for it to select them on the next one.
        // It cannot drop a config, so a game with fewer mods needs a JVM of its own.
        for (String config : MIXINS.values()) {
            if (ADDED.contains(config) && !mixinConfigs.contains(config)) {
                throw new IllegalStateException(config + " is applied in this JVM; a game without its mod needs a JVM of its own");
            }
        }
        for (String config : mixinConfigs) {
            if (!ADDED.add(config)) continue;
            Mixins.addConfiguration(config);
            Field processor = transformer.getClass().getDeclaredField("processor");
            processor.setAccessible(true);
            Field count = processor.getType().getDeclaredField("transformedCount");
            count.setAccessible(true);
            count.setInt(processor.get(transformer), 0);
        }
        loader.transformer = transformer;
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> main = Class.forName(entry, true, loader);
        // Loads (without initialising) every mixin target now, so each mixin applies, and is logged,
        // at start; a @Pseudo target of a mod that is not installed is not there.
        for (String target : mixinTargets(loader, mixinConfigs)) {
            try {
                Class.forName(target, false, loader);
            } catch (ClassNotFoundException absent) {
                // not installed
            }
        }
        main.getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
