// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.ResultContainer.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ResultContainer implements Container {
}
