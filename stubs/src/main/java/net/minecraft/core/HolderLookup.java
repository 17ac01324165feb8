// Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderLookup.
package net.minecraft.core;

public interface HolderLookup {

    public interface Provider {
    }
}
