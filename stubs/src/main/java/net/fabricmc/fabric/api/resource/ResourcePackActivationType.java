// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.ResourcePackActivationType.
package net.fabricmc.fabric.api.resource;

public enum ResourcePackActivationType {
    ALWAYS_ENABLED;
}
