// Stand-in for Fabric Loader's launcher (Knot): reads the mods' metadata, sets up Mixin with their configs
// and starts Fabric's in-game side in the game class loader.
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    private Fabric() {
    }

    /** Runs the game as Fabric does; the arguments go to the game. */
    public static void main(String[] args) throws Exception {
        GameClassLoader loader = Launch.loader();
        Launch.start(loader, mixinConfigs(loader), "net.fabricmc.loader.impl.launch.knot.Knot", args);
    }

    /** The mixin configs every {@code fabric.mod.json} lists, then those of the installed stand-in mods. */
    static List<String> mixinConfigs(ClassLoader loader) throws IOException {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : modJsons(loader)) {
            if (!mod.has("mixins")) continue;
            for (JsonElement e : mod.getAsJsonArray("mixins")) {
                configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
        configs.addAll(Launch.installedMixinConfigs());
        return configs;
    }

    /** Every {@code fabric.mod.json} the loader finds, parsed. */
    @SuppressWarnings("deprecation")
    public static List<JsonObject> modJsons(ClassLoader loader) throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(new JsonParser().parse(in).getAsJsonObject());
            }
        }
        return mods;
    }
}
