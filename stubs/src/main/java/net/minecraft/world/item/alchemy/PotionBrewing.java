// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.alchemy.PotionBrewing.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.item.ItemStack;

public class PotionBrewing {
    public boolean isInput(ItemStack stack) { return false; }
    public boolean hasMix(ItemStack reagent, ItemStack potionItem) { return false; }
    public ItemStack mix(ItemStack potion, ItemStack potionItem) { return null; }
}
