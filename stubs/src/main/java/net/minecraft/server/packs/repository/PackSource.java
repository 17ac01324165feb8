// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.repository.PackSource.
package net.minecraft.server.packs.repository;

public interface PackSource {
    static final PackSource BUILT_IN = null;
}
