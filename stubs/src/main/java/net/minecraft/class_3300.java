// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManager.
package net.minecraft;

import net.minecraft.server.packs.resources.ResourceManager;

/** The game's resource managers implement it, so they reach {@code method_14491} as this type. */
public interface class_3300 extends ResourceManager {
}
