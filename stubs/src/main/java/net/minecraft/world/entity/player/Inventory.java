// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Inventory.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 41 slots, as the real ones: 0-8 hotbar, 9-35 the rest, 36-39 armour, 40 off hand. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private final ItemStack[] slots = new ItemStack[41];
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return slots.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }
    public ItemStack getSelected() { return slots[selected]; }
    public boolean isEmpty() {
        for (ItemStack stack : slots) if (!stack.isEmpty()) return false;
        return true;
    }
    public void clearContent() { Arrays.fill(slots, ItemStack.EMPTY); }
    /** Each carried stack's inventory tick (a map is carried this way). */
    public void tick() {
        for (int slot = 0; slot < slots.length; slot++) slots[slot].inventoryTick(player.level(), player, slot, slot == selected);
    }

    /**
     * Puts a stack in as the real inventory does: onto matching stacks with room (the selected slot
     * first), then into the first empty main slot. True if all of it went in; the stack keeps the rest.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int slot : fillOrder()) {
            ItemStack there = slots[slot];
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack) && there.getCount() < there.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                there.grow(moved);
                stack.shrink(moved);
                if (stack.isEmpty()) return true;
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            if (slots[slot].isEmpty()) {
                slots[slot] = stack.copy();
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }

    private int[] fillOrder() {
        int[] order = new int[INVENTORY_SIZE + 1];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int slot = 0, i = 2; slot < INVENTORY_SIZE; slot++) if (slot != selected) order[i++] = slot;
        return order;
    }
}
