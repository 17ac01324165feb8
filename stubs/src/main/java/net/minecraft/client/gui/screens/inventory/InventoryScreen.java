// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.screens.inventory.InventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;

/** The player's inventory, with its effects beside it. */
public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) {}

    /** A container screen: the game runs on behind it. */
    @Override
    public boolean isPauseScreen() { return false; }
}
