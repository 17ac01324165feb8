// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Item.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {

    public static class Properties {
        public Properties() {
    }
        public Item.Properties stacksTo(int max) { return null; }
    }
}
