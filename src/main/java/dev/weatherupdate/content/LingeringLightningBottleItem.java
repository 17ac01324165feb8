package dev.weatherupdate.content;

import net.minecraft.world.item.Item;

/**
 * The lingering lightning bottle: thrown like the splash one, its bottle leaves a small cloud that
 * shocks anything standing in it.
 */
public class LingeringLightningBottleItem extends SplashLightningBottleItem {
    public LingeringLightningBottleItem(Item.Properties properties) {
        super(properties, true);
    }
}
