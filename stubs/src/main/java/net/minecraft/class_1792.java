// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.world.item.Item.
package net.minecraft;

import net.minecraft.world.item.Item;

public class class_1792 extends Item {
    public class_1792(Item.Properties properties) {
        super(properties);
    }

    /** {@code Item.Properties}. */
    public static class class_1793 extends Item.Properties {
        /** {@code stacksTo(int)}. */
        public class_1793 method_7889(int max) {
            stacksTo(max);
            return this;
        }
    }
}
