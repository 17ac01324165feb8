// Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

/** A menu's slots. Nothing is synced to a client screen: the stand-in has no container screens. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }
    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }
    public Slot getSlot(int index) { return slots.get(index); }
    public void slotsChanged(Container container) {}
    public void broadcastChanges() {}
    public void removed(Player player) {}
}
