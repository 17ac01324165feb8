// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.MapItem.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    public static MapItemSavedData getSavedData(ItemStack stack, Level level) { return null; }
}
