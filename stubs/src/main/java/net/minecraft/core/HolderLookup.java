// Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderLookup.
package net.minecraft.core;

public interface HolderLookup {

    /** The registries an NBT or network read may look up (RegistryAccess is one). */
    public interface Provider {
    }
}
