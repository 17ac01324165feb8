// Stand-in for Fabric Loader's in-game side (Knot, FabricLoaderImpl): fills the mod list, puts Fabric API's
// hooks into the game, runs the mods' entrypoints, then starts the game.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.impl.FabricHooks;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.game.Connection;
import standin.game.Game;
import standin.game.Hooks;
import standin.launch.Fabric;
import standin.launch.Launch;

public final class Knot {
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");

    /** A loaded mod: its id and its {@code fabric.mod.json} (null for the built-in ones). */
    private record Mod(String id, JsonObject metadata) implements ModContainer {
    }

    private Knot() {
    }

    /** Options: {@code --gameDir DIR} (default {@code run}); all of them go on to the game. */
    public static void main(String[] args) throws Exception {
        FabricLoader loader = FabricLoader.getInstance();
        loader.gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) loader.gameDir = Path.of(args[i + 1]);
        List<String> builtIn = new ArrayList<>(List.of("minecraft", "java", "fabricloader", "fabric-api"));
        builtIn.addAll(Launch.installed());
        for (String id : builtIn) loader.mods.put(id, new Mod(id, null));
        for (JsonObject json : Fabric.modJsons(Knot.class.getClassLoader())) {
            String id = json.get("id").getAsString();
            loader.mods.put(id, new Mod(id, json));
        }
        LOGGER.info("Loading {} mods: {}", loader.mods.size(), String.join(", ", loader.mods.keySet()));

        Hooks.set(new FabricHooks());
        ServerPlayNetworking.toPlayer = Connection::sendToClient;
        ClientPlayNetworking.toServer = Connection::sendToServer;
        // Entrypoints run here, before the game starts, while Fabric Loader runs them from inside
        // the game's own startup.
        runEntrypoints(loader.mods, "main", ModInitializer.class, ModInitializer::onInitialize);
        runEntrypoints(loader.mods, "client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            FabricItemGroupEntries entries = new FabricItemGroupEntries();
            // Each tab's event fires once here, on an empty list, while Fabric API fires it
            // whenever the game builds that tab, with the game's items already in it.
            ItemGroupEvents.modifyEntriesEvent(tab.getKey()).invoker().modifyEntries(entries);
            LOGGER.info("Creative tab {}: {}", tab.getKey().location(),
                    entries.entries.stream().map(item -> String.valueOf(BuiltInRegistries.ITEM.getKey(item.asItem()))).toList());
        }
        Game.main(args);
    }

    /** Makes and runs every mod's entrypoints of one kind, mod by mod, in their order. */
    private static <T> void runEntrypoints(Map<String, ModContainer> mods, String key, Class<T> type, Consumer<T> run)
            throws ReflectiveOperationException {
        for (ModContainer container : mods.values()) {
            JsonObject json = ((Mod) container).metadata();
            if (json == null || !json.has("entrypoints") || !json.getAsJsonObject("entrypoints").has(key)) continue;
            for (JsonElement e : json.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                // The value is read only as a class name, while Fabric Loader's default adapter
                // also takes Class::field and Class::method forms.
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                LOGGER.info("Running {} entrypoint {} of {}", key, name, ((Mod) container).id());
                Class<?> c = Class.forName(name, true, Knot.class.getClassLoader());
                run.accept(type.cast(c.getDeclaredConstructor().newInstance()));
            }
        }
    }
}
