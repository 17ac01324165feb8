// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.ResourceManagerHelper.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);
    /** The built-in packs the mods registered, in order; the launcher reads them. */
    public static final List<BuiltinPack> BUILTIN_PACKS = new ArrayList<>();
    /** This pack type's reload listeners, in order; the launcher calls them on each reload. */
    public final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {}

    public static ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        listeners.add(listener);
    }

    /** Records the pack, which Fabric API reads from {@code resourcepacks/<id path>} in the container. */
    public static boolean registerBuiltinResourcePack(ResourceLocation id, ModContainer container, Component displayName,
            ResourcePackActivationType activationType) {
        BUILTIN_PACKS.add(new BuiltinPack(id, container, displayName, activationType));
        return true;
    }

    public record BuiltinPack(ResourceLocation id, ModContainer container, Component displayName,
            ResourcePackActivationType activationType) {
    }
}
