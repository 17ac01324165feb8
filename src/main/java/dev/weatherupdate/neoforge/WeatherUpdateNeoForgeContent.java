/*
 * Registers the blocks, items, block entity types, entity type and mob effect under the
 * "weatherupdate" namespace through deferred registers. Each entry is a supplier whose factory
 * runs only when NeoForge fires registration for that registry. register(modBus) must run while
 * the mod is being constructed, so the registers are attached before those events fire; it also
 * attaches the setup and creative-tab listeners. At common setup the resolved objects are copied
 * into static fields on the content classes, so those fields get their values only at that point.
 * The static accessors resolve the suppliers directly, for example when renderers are registered.
 */
package dev.weatherupdate.neoforge;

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

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge registration of the Weather Update blocks, items, block entities, entities and effects. Deferred
 * registers are attached to the mod event bus, and the content singletons are exposed in
 * {@link FMLCommonSetupEvent}, which runs after registration.
 */
public final class WeatherUpdateNeoForgeContent {
  private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("weatherupdate");
  private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("weatherupdate");
  private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "weatherupdate");
  private static final Supplier<Block> ALMANAC_TABLE = BLOCKS.register("almanac_table", AlmanacRegistry::createBlock);
  /**
   * The lambda defers ALMANAC_TABLE.get() until the item registry fills, which NeoForge does after
   * blocks, so the block already exists when the item wraps it.
   */
  private static final Supplier<Item> ALMANAC_TABLE_ITEM = ITEMS.register("almanac_table", () -> AlmanacRegistry.createItem(ALMANAC_TABLE.get()));
  private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "weatherupdate");
  private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "weatherupdate");
  /**
   * Kept as a DeferredHolder rather than a plain Supplier because the holder object itself, not
   * the resolved effect, is published to ShockedEffect.INSTANCE at setup.
   */
  private static final DeferredHolder<MobEffect, MobEffect> SHOCKED = EFFECTS.register("shocked", ShockedEffect::new);
  /**
   * All three bottle variants stack to 16.
   */
  private static final Supplier<Item> LINGERING_LIGHTNING_BOTTLE = ITEMS.register("lingering_lightning_in_a_bottle", () -> new LingeringLightningBottleItem(new Item.Properties().stacksTo(16)));
  private static final Supplier<Item> LIGHTNING_BOTTLE = ITEMS.register("lightning_in_a_bottle", () -> new LightningBottleItem(new Item.Properties().stacksTo(16)));
  private static final Supplier<Item> SPLASH_LIGHTNING_BOTTLE = ITEMS.register("splash_lightning_in_a_bottle", () -> new SplashLightningBottleItem(new Item.Properties().stacksTo(16)));
  /**
   * The hitbox is 0.25 by 0.25 blocks, clients track the entity within 4 chunks, and position
   * updates go out every 10 ticks; build takes the id as a plain string.
   */
  private static final Supplier<EntityType<ThrownLightningBottle>> THROWN_LIGHTNING = ENTITIES.register("thrown_lightning_bottle", () -> EntityType.Builder.<ThrownLightningBottle>of(ThrownLightningBottle::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10).build("thrown_lightning_bottle"));
  private static final Supplier<Block> IRON_BELL = BLOCKS.register("iron_bell", IronBellRegistry::createBlock);
  private static final Supplier<Item> IRON_BELL_ITEM = ITEMS.register("iron_bell", () -> IronBellRegistry.createItem(IRON_BELL.get()));
  /**
   * Builder.of limits this type to blocks of the iron bell, resolved lazily because block entity
   * types register after blocks; build(null) supplies no data-fixer type.
   */
  private static final Supplier<BlockEntityType<IronBellBlockEntity>> IRON_BELL_ENTITY = BLOCK_ENTITIES.register("iron_bell", () -> BlockEntityType.Builder.of(IronBellBlockEntity::new, IRON_BELL.get()).build(null));
  private static final Supplier<BlockEntityType<AlmanacTableBlockEntity>> ALMANAC_TABLE_ENTITY = BLOCK_ENTITIES.register(
      "almanac_table",
      () -> BlockEntityType.Builder.of(AlmanacTableBlockEntity::new, ALMANAC_TABLE.get()).build(null));

  private WeatherUpdateNeoForgeContent() {}

  /** Wires the deferred registers and finalizes the content singletons once registered. */
  public static void register(IEventBus modBus) {
    // Each register must be attached here, or its entries never reach the game and every get() on
    // them fails.
    BLOCKS.register(modBus);
    ITEMS.register(modBus);
    BLOCK_ENTITIES.register(modBus);
    ENTITIES.register(modBus);
    EFFECTS.register(modBus);
    // Common setup fires after all registries are populated, so every get() inside
    // onRegistrationComplete resolves.
    modBus.addListener(WeatherUpdateNeoForgeContent::onRegistrationComplete);
    modBus.addListener(WeatherUpdateNeoForgeContent::addToCreativeTab);
  }

  /**
   * Only assigns fields and has no return value, so anything that reads those static fields before
   * common setup sees whatever they held before.
   */
  private static void onRegistrationComplete(FMLCommonSetupEvent event) {
    AlmanacRegistry.BLOCK = ALMANAC_TABLE.get();
    AlmanacRegistry.ITEM = ALMANAC_TABLE_ITEM.get();
    AlmanacRegistry.BLOCK_ENTITY_TYPE = ALMANAC_TABLE_ENTITY.get();
    // The same almanac type is stored in two places, so code that reads either field sees the same
    // object.
    AlmanacTableBlockEntity.TYPE = ALMANAC_TABLE_ENTITY.get();
    LightningBottles.BOTTLE = LIGHTNING_BOTTLE.get();
    LightningBottles.SPLASH = SPLASH_LIGHTNING_BOTTLE.get();
    LightningBottles.THROWN_TYPE = THROWN_LIGHTNING.get();
    LightningBottles.LINGERING = LINGERING_LIGHTNING_BOTTLE.get();
    // Stores the holder rather than the effect, matching how SHOCKED was registered.
    ShockedEffect.INSTANCE = SHOCKED;
    IronBellRegistry.BLOCK = IRON_BELL.get();
    IronBellRegistry.ITEM = IRON_BELL_ITEM.get();
    IronBellRegistry.BLOCK_ENTITY_TYPE = IRON_BELL_ENTITY.get();
    WeatherUpdate.LOGGER.info("Almanac table registered");
  }

  /**
   * Fires once per tab being built; each branch matches a single tab key, so each item lands in
   * exactly one tab.
   */
  private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
    if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
      event.accept(ALMANAC_TABLE_ITEM.get());
    }
    if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
      event.accept(IRON_BELL_ITEM.get());
    }
    if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
      // Accept order sets display order within the tab: plain, then splash, then lingering.
      event.accept(LIGHTNING_BOTTLE.get());
      event.accept(SPLASH_LIGHTNING_BOTTLE.get());
      event.accept(LINGERING_LIGHTNING_BOTTLE.get());
    }
  }

  /** The almanac table block. */
  public static Block block() {
    // Resolves the supplier on each call, so it is valid only after block registration has run.
    return ALMANAC_TABLE.get();
  }

  /** The almanac table block entity type, for renderer registration. */
  public static BlockEntityType<AlmanacTableBlockEntity> blockEntityType() {
    return ALMANAC_TABLE_ENTITY.get();
  }

  /** The iron bell block entity type, for renderer registration. */
  public static BlockEntityType<IronBellBlockEntity> ironBellType() {
    return IRON_BELL_ENTITY.get();
  }

  /** The thrown lightning-in-a-bottle entity type, for renderer registration. */
  public static EntityType<ThrownLightningBottle> thrownLightningType() {
    return THROWN_LIGHTNING.get();
  }

  /**
   * The three bottle accessors resolve their suppliers the same way and are valid only after item
   * registration.
   */
  public static Item lightningBottle() { return LIGHTNING_BOTTLE.get(); }

  public static Item splashLightningBottle() { return SPLASH_LIGHTNING_BOTTLE.get(); }

  public static Item lingeringLightningBottle() { return LINGERING_LIGHTNING_BOTTLE.get(); }
}
