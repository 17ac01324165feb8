// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener.
package net.fabricmc.fabric.api.resource;

import net.minecraft.resources.ResourceLocation;

/**
 * Lacks Fabric API's default getFabricDependencies method.
 */
public interface IdentifiableResourceReloadListener {
    ResourceLocation getFabricId();
}
