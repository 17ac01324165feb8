// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.resources.ResourceLocation.
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

/** Equal to the ResourceLocation with the same namespace and path. */
public class class_2960 extends ResourceLocation {
    private class_2960(String namespace, String path) {
        super(namespace, path);
    }

    /** {@code fromNamespaceAndPath(String, String)}. */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }
}
