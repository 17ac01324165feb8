// Stand-in for the loaders' launch step (Fabric Loader's Knot, FML's bootstrap): sets up Mixin with the
// mods' configs, then starts the game inside the Mixin class loader.
package standin.launch;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launch {
    /** The stand-in mods that are installed only when -Dstandin.mods names them, by their packages. */
    private static final Map<String, String> OPTIONAL = Map.of("sodium", "net.caffeinemc.",
            "iris", "net.irisshaders.", "distanthorizons", "com.seibel.");

    private Launch() {
    }

    /** The class loader a game runs in, hiding the optional stand-in mods that were not asked for. */
    public static GameClassLoader loader() {
        Set<String> hidden = new HashSet<>(OPTIONAL.values());
        for (String mod : System.getProperty("standin.mods", "").split(",")) hidden.remove(OPTIONAL.get(mod.trim()));
        return new GameClassLoader(Launch.class.getClassLoader(), hidden);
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
            for (String config : mixinConfigs) Mixins.addConfiguration(config);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        }
        loader.transformer = StandinMixinService.factory.createTransformer();
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName(entry, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
