// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManager.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The file at this id in the topmost pack that has it. */
    Optional<Resource> getResource(ResourceLocation location);
}
