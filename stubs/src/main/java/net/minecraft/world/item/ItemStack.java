// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = null;
    public ItemStack(ItemLike item) {
    }
    public ItemStack(ItemLike item, int count) {
    }
    public boolean is(Item item) { return false; }
    public <T> T get(DataComponentType<? extends T> type) { return null; }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { return null; }
    public <T> T set(DataComponentType<? super T> type, T value) { return null; }
    public <T> T remove(DataComponentType<? extends T> type) { return null; }
    public int getCount() { return 0; }
    public boolean isEmpty() { return false; }
    public ItemStack copy() { return null; }
    public ItemStack copyWithCount(int count) { return null; }
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) { return null; }
    public Tag save(HolderLookup.Provider registries, Tag output) { return null; }
    public static boolean matches(ItemStack a, ItemStack b) { return false; }
    public Item getItem() { return null; }
    public Component getHoverName() { return null; }
    public String getDescriptionId() { return null; }
}
