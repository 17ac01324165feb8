// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.MultiPackResourceManager.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.class_3300;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Resources of one type read from the class path: a pack is a class-path folder prefix ("" for the
 * game and mods' own files, "resourcepacks/x/" for a built-in pack), and later packs lie on top.
 */
public class MultiPackResourceManager implements ResourceManager, class_3300 {
    private record Pack(String id, String root) {}

    private final PackType type;
    private final ClassLoader loader;
    private final List<Pack> packs = new ArrayList<>();

    public MultiPackResourceManager(PackType type, ClassLoader loader) {
        this.type = type;
        this.loader = loader;
        addPack("vanilla", "");
    }

    /** Puts a pack on top: its files are found under {@code root} + "assets/" or "data/". */
    public void addPack(String id, String root) { packs.add(0, new Pack(id, root)); }

    public List<String> listPacks() { return packs.stream().map(Pack::id).toList(); }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (Pack pack : packs) {
            URL url = loader.getResource(pack.root() + type.getDirectory() + "/" + location.getNamespace() + "/" + location.getPath());
            if (url != null) return Optional.of(new Resource(pack.id(), url));
        }
        return Optional.empty();
    }
}
