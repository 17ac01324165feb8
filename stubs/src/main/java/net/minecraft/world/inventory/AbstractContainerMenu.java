// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public Slot getSlot(int index) { return null; }
    public void broadcastChanges() {}
}
