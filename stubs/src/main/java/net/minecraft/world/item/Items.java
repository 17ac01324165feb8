// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items.
package net.minecraft.world.item;

public class Items {
    public static final Item WRITTEN_BOOK = null;
    public static final Item WRITABLE_BOOK = null;
    public static final Item FILLED_MAP = null;
    public static final Item PAPER = null;
    public static final Item GUNPOWDER = null;
    public static final Item DRAGON_BREATH = null;
    public static final Item GLASS_BOTTLE = null;
    public static final Item SPLASH_POTION = null;
}
