// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.alchemy.PotionBrewing.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.item.ItemStack;

/** The brewing rules. The stand-in knows no potions, so it has no vanilla mixes. */
public class PotionBrewing {
    public boolean isInput(ItemStack stack) { return false; }
    public boolean hasMix(ItemStack input, ItemStack ingredient) { return false; }
    /** The brewed result; without a mix, the bottle unchanged. */
    public ItemStack mix(ItemStack ingredient, ItemStack potion) { return potion; }
}
