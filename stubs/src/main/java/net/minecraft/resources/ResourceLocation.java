// Stand-in for Minecraft 1.21.1's net.minecraft.resources.ResourceLocation.
package net.minecraft.resources;

public final class ResourceLocation {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return null; }
    public static ResourceLocation withDefaultNamespace(String path) { return null; }
}
