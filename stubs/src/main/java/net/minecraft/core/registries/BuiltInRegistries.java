// Stand-in for Minecraft 1.21.1's net.minecraft.core.registries.BuiltInRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * The built-in registries, each registered in REGISTRY under its key. The classes named here
 * (Blocks, Items, ...) register the vanilla entries from their static initialisers, on the first
 * read of the registry at the latest; nothing here initialises them.
 */
public class BuiltInRegistries {
    /**
     * Vanilla freezes its registries after bootstrap so later register calls throw; nothing here
     * freezes them, and only these ten exist, so REGISTRY.get for any other vanilla registry id
     * returns null.
     */
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air", Blocks.class);
    public static final Registry<Item> ITEM = create(Registries.ITEM, "air", Items.class);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null, BlockEntityType.class);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "pig", EntityType.class);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, null, MobEffects.class);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null, SoundEvents.class);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, null, ParticleTypes.class);
    public static final Registry<GameEvent> GAME_EVENT = create(Registries.GAME_EVENT, null, GameEvent.class);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null, DataComponents.class);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null, CreativeModeTabs.class);

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, String defaultKey, Class<?> entries) {
        Registry<T> registry = new MappedRegistry<>(key, defaultKey == null ? null : ResourceLocation.withDefaultNamespace(defaultKey), entries);
        Registry.register(REGISTRY, key.location(), registry);
        return registry;
    }
}
