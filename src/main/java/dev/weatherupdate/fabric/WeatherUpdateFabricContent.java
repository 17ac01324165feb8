/*
 * Registers the almanac table, iron bell, three lightning bottle items, the thrown-bottle entity
 * type and the Shocked effect in vanilla registries under the "weatherupdate" namespace. It then
 * copies the returned objects into static fields on the mod's own classes and adds items to
 * creative tabs through Fabric events. Order matters in two places: each block is registered
 * before the item and block entity type built from it, and the static fields must be set before
 * anything reads them. WeatherUpdateFabricContentClient, for example, reads the block entity types
 * and THROWN_TYPE. The Shocked effect's registry entry is looked up by the same key right after
 * registration; orElseThrow aborts startup if that lookup finds nothing.
 */
package dev.weatherupdate.fabric;

import dev.weatherupdate.WeatherUpdate;
import dev.weatherupdate.almanac.AlmanacRegistry;
import dev.weatherupdate.almanac.AlmanacTableBlockEntity;
import dev.weatherupdate.content.IronBellBlockEntity;
import dev.weatherupdate.content.IronBellRegistry;
import dev.weatherupdate.content.LightningBottleItem;
import dev.weatherupdate.content.LightningBottles;
import dev.weatherupdate.content.LingeringLightningBottleItem;
import dev.weatherupdate.content.ShockedEffect;
import dev.weatherupdate.content.SplashLightningBottleItem;
import dev.weatherupdate.content.ThrownLightningBottle;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Registers the almanac table, the iron bell, the lightning bottles, their projectile and the
 * Shocked effect on Fabric, and adds the items to creative tabs. The renderers are client-side
 * and live in {@link WeatherUpdateFabricContentClient}.
 */
public final class WeatherUpdateFabricContent {

    private WeatherUpdateFabricContent() {}

    /**
     * All content shares this namespace. One path such as "almanac_table" can be reused for the
     * block, item and block entity type because each goes into a different registry.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655("weatherupdate", path);
    }

    /**
     * Must run before WeatherUpdateFabricContentClient.register, which reads the static fields set
     * here; called earlier, those renderers would be registered against unset types.
     */
    public static void register() {
        // Block and item first — the block entity type references the block.
        class_2248 table = class_2378.method_10230(class_7923.field_41175, id("almanac_table"),
                AlmanacRegistry.createBlock());
        // The item is created from the already registered block returned above, not from a fresh
        // instance.
        class_1792 tableItem = class_2378.method_10230(class_7923.field_41178, id("almanac_table"),
                AlmanacRegistry.createItem(table));
        // The block entity type is tied to the same table block, so only that block can host an
        // AlmanacTableBlockEntity.
        class_2591<AlmanacTableBlockEntity> tableEntity = class_2378.method_10230(class_7923.field_41181,
                id("almanac_table"),
                FabricBlockEntityTypeBuilder
                        .create(AlmanacTableBlockEntity::new, table).build());

        // Lightning in a bottle — plain, splash and lingering, each stacking to 16.
        class_1792 bottle = class_2378.method_10230(class_7923.field_41178, id("lightning_in_a_bottle"),
                new LightningBottleItem(new class_1792.class_1793().method_7889(16)));
        // Each bottle variant gets its own settings object, all with a maximum stack size of 16.
        class_1792 splash = class_2378.method_10230(class_7923.field_41178, id("splash_lightning_in_a_bottle"),
                new SplashLightningBottleItem(new class_1792.class_1793().method_7889(16)));
        class_1792 lingering = class_2378.method_10230(class_7923.field_41178, id("lingering_lightning_in_a_bottle"),
                new LingeringLightningBottleItem(new class_1792.class_1793().method_7889(16)));
        // The projectile for thrown bottles.
        class_1299<ThrownLightningBottle> thrown = class_2378.method_10230(class_7923.field_41177,
                id("thrown_lightning_bottle"),
                class_1299.class_1300.method_5903(ThrownLightningBottle::new, class_1311.field_17715)
                        .method_17687(0.25f, 0.25f).method_27299(4).method_27300(10)
                        .method_5905("thrown_lightning_bottle"));

        // The Shocked mob effect.
        class_2378.method_10230(class_7923.field_41174, id("shocked"), new ShockedEffect());

        // The almanac table registry wiring.
        AlmanacRegistry.BLOCK = table;
        // The same registered type is stored in two places, AlmanacRegistry.BLOCK_ENTITY_TYPE and
        // AlmanacTableBlockEntity.TYPE, so both must point to this one object.
        AlmanacRegistry.ITEM = tableItem;
        AlmanacRegistry.BLOCK_ENTITY_TYPE = tableEntity;
        AlmanacTableBlockEntity.TYPE = tableEntity;

        // The lightning bottle and its projectile wiring.
        LightningBottles.BOTTLE = bottle;
        LightningBottles.SPLASH = splash;
        LightningBottles.LINGERING = lingering;
        // THROWN_TYPE is the entity type the client registers its projectile renderer for.
        LightningBottles.THROWN_TYPE = thrown;
        // The registry holder for the Shocked effect.
        ShockedEffect.INSTANCE = class_7923.field_41174.method_40264(
                class_5321.method_29179(class_7924.field_41208, id("shocked"))).orElseThrow();

        // Add the table to its creative tab.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> {
            // Runs when the game builds that tab's contents, not now, so it captures the local
            // tableItem rather than reading the static field.
            entries.method_45421(tableItem);
        });
        // The iron siren bell.
        class_2248 ironBell = class_2378.method_10230(class_7923.field_41175, id("iron_bell"),
                IronBellRegistry.createBlock());
        // The iron bell follows the same block, item, then block entity type order as the table.
        class_1792 ironBellItem = class_2378.method_10230(class_7923.field_41178, id("iron_bell"),
                IronBellRegistry.createItem(ironBell));
        class_2591<IronBellBlockEntity> ironBellEntity = class_2378.method_10230(class_7923.field_41181,
                id("iron_bell"),
                FabricBlockEntityTypeBuilder
                        .create(IronBellBlockEntity::new, ironBell).build());
        // The bell's fields are set after all three of its registrations succeed, and before its
        // tab listener below is registered.
        IronBellRegistry.BLOCK = ironBell;
        IronBellRegistry.ITEM = ironBellItem;
        IronBellRegistry.BLOCK_ENTITY_TYPE = ironBellEntity;
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40198).register(entries -> {
            entries.method_45421(ironBellItem);
        });
        // The three bottle variants are added to one tab in this order: plain, splash, lingering.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41062).register(entries -> {
            entries.method_45421(bottle);
            entries.method_45421(splash);
            entries.method_45421(lingering);
        });

        // Logged only after every registration and tab listener has been set up without throwing.
        WeatherUpdate.LOGGER.info("Almanac table, siren bell, lightning bottles and Shocked registered (Fabric)");
    }
}
