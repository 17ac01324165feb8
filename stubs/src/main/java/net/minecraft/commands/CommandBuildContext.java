// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandBuildContext.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
