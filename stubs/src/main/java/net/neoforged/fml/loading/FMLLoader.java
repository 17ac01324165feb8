// Stand-in for FML's in-game side (its loader, mod containers and ModLoader): fills the mod list, gives each mod
// its event bus, builds the @Mod classes and registers the @EventBusSubscriber classes of the client dist, puts
// NeoForge's hooks into the game, fires the loading events on the mod buses, then starts the game.
package net.neoforged.fml.loading;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeHooks;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import standin.game.Connection;
import standin.game.Game;
import standin.game.Hooks;
import standin.launch.Launch;
import standin.launch.NeoForge.Annotated;
import standin.launch.NeoForge.ModFile;

public final class FMLLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("FML");
    /** This game is the client (with its integrated server). */
    private static final Dist DIST = Dist.CLIENT;

    private FMLLoader() {
    }

    /** Options: {@code --gameDir DIR} (default {@code run}); all of them go on to the game. */
    public static void main(String[] args) throws Exception {
        ClassLoader loader = FMLLoader.class.getClassLoader();
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        FMLPaths.loadAbsolutePaths(gameDir);
        ModList.get().ids.addAll(List.of("minecraft", "neoforge"));
        ModList.get().ids.addAll(Launch.installed());
        List<ModFile> files = standin.launch.NeoForge.modFiles(loader);
        Map<String, IEventBus> modBuses = new LinkedHashMap<>();
        for (ModFile file : files) {
            for (Map<String, String> mod : file.tables("mods")) {
                ModList.get().ids.add(mod.get("modId"));
                modBuses.put(mod.get("modId"), BusBuilder.builder().markerType(IModBusEvent.class).build());
            }
        }
        LOGGER.info("Loading {} mods: {}", ModList.get().ids.size(), String.join(", ", ModList.get().ids));

        NeoForgeHooks hooks = new NeoForgeHooks();
        Hooks.set(hooks);
        PacketDistributor.toPlayer = Connection::sendToClient;
        PacketDistributor.toServer = Connection::sendToServer;
        for (ModFile file : files) {
            String fileMod = file.tables("mods").get(0).get("modId");
            for (Annotated c : file.classes()) {
                // The dist is fixed to CLIENT in this stub, whereas FML detects whether it is
                // running as a client or a dedicated server.
                if (c.annotation().equals("Mod") && dists(c.values().get("dist")).contains(DIST.name())) {
                    LOGGER.info("Constructing mod {}: {}", c.values().get("value"), c.className());
                    construct(Class.forName(c.className(), true, loader), modBuses.get((String) c.values().get("value")));
                }
            }
            for (Annotated c : file.classes()) {
                if (c.annotation().equals("EventBusSubscriber") && dists(c.values().get("value")).contains(DIST.name())) {
                    boolean modBus = c.values().get("bus") instanceof String[] bus && bus[1].equals("MOD");
                    LOGGER.info("Registering {} on the {} bus", c.className(), modBus ? "mod" : "game");
                    Class<?> subscriber = Class.forName(c.className(), true, loader);
                    (modBus ? modBuses.get((String) c.values().getOrDefault("modid", fileMod)) : NeoForge.EVENT_BUS).register(subscriber);
                }
            }
        }

        for (Map.Entry<ResourceKey<Registry<?>>, Registry<?>> registry : BuiltInRegistries.REGISTRY.entrySet()) {
            post(modBuses, new RegisterEvent(registry.getValue()));
        }
        post(modBuses, new FMLCommonSetupEvent());
        hooks.registrars.addAll(post(modBuses, new RegisterPayloadHandlersEvent()).registrars);
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            BuildCreativeModeTabContentsEvent contents = post(modBuses, new BuildCreativeModeTabContentsEvent(tab.getKey()));
            LOGGER.info("Creative tab {}: {}", tab.getKey().location(),
                    contents.entries.stream().map(item -> String.valueOf(BuiltInRegistries.ITEM.getKey(item.asItem()))).toList());
        }
        registerRenderers(post(modBuses, new EntityRenderersEvent.RegisterRenderers()));
        hooks.reloadListeners.addAll(post(modBuses, new RegisterClientReloadListenersEvent()).listeners);
        hooks.clientPacks.addAll(post(modBuses, new AddPackFindersEvent(PackType.CLIENT_RESOURCES)).packs);
        Game.main(args);
    }

    /** The dists an annotation names (both when it names none). */
    private static List<String> dists(Object values) {
        if (values == null) return List.of(Dist.CLIENT.name(), Dist.DEDICATED_SERVER.name());
        List<String> names = new ArrayList<>();
        for (Object value : (List<?>) values) names.add(((String[]) value)[1]);
        return names;
    }

    /** Builds a mod class with what its constructor asks for: the mod's bus, the dist. */
    private static void construct(Class<?> c, IEventBus modBus) throws ReflectiveOperationException {
        Constructor<?> constructor = c.getDeclaredConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Only the mod bus and the dist can be passed to a mod constructor here, and any other
            // parameter type throws; NeoForge's mod container can also supply the ModContainer.
            if (types[i] == IEventBus.class) args[i] = modBus;
            else if (types[i] == Dist.class) args[i] = DIST;
            else throw new IllegalStateException(c + " asks for a " + types[i] + " in its constructor");
        }
        constructor.setAccessible(true);
        constructor.newInstance(args);
    }

    /** Posts a loading event on every mod's bus, mod by mod. */
    private static <E extends Event> E post(Map<String, IEventBus> modBuses, E event) {
        // Here each bus is posted in turn, in mod-file order, on the calling thread, whereas FML
        // dispatches parallel loading events such as common setup on worker threads.
        for (IEventBus bus : modBuses.values()) bus.post(event);
        return event;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.entityRenderers.forEach((type, provider) -> EntityRenderers.register((EntityType) type, (EntityRendererProvider) provider));
        event.blockEntityRenderers.forEach((type, provider) -> BlockEntityRenderers.register((BlockEntityType) type, (BlockEntityRendererProvider) provider));
    }
}
