package dev.weatherupdate.content;

import net.minecraft.world.item.Item;

/**
 * Lightning in a Bottle. A struck lightning rod charges glass bottles in the brewing stand below it
 * into these, and they brew into the splash version (see {@link LightningBottles}).
 */
public class LightningBottleItem extends Item {
    public LightningBottleItem(Item.Properties properties) {
        super(properties);
    }
}
