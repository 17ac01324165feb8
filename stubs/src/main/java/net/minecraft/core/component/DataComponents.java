// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponents.
package net.minecraft.core.component;

import java.util.function.BiFunction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.MapPostProcessing;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.saveddata.maps.MapId;

/** The component types in use, registered under their vanilla ids. Book content and item names are kept on stacks but not saved. */
public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            register("custom_data", (t, k, v) -> t.put(k, v.copyTag()), (t, k) -> CustomData.of(t.getCompound(k)));
    /**
     * Vanilla saves book content and item names through codecs; here write skips both and read,
     * having no reader, throws NullPointerException.
     */
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content", null, null);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", null, null);
    public static final DataComponentType<MapId> MAP_ID =
            register("map_id", (t, k, v) -> t.putInt(k, v.id()), (t, k) -> new MapId(t.getInt(k)));
    public static final DataComponentType<MapPostProcessing> MAP_POST_PROCESSING =
            register("map_post_processing", (t, k, v) -> t.putInt(k, v.ordinal()), (t, k) -> MapPostProcessing.values()[t.getInt(k)]);

    private interface Writer<T> {
        void write(CompoundTag tag, String key, T value);
    }

    private static <T> DataComponentType<T> register(String name, Writer<T> writer, BiFunction<CompoundTag, String, T> reader) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), new DataComponentType<T>() {
            @Override
            public void write(CompoundTag tag, String key, T value) { if (writer != null) writer.write(tag, key, value); }
            @Override
            public T read(CompoundTag tag, String key) { return reader.apply(tag, key); }
            @Override
            public String toString() { return "minecraft:" + name; }
        });
    }
}
