// Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponents.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.MapPostProcessing;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.saveddata.maps.MapId;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = null;
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = null;
    public static final DataComponentType<Component> ITEM_NAME = null;
    public static final DataComponentType<MapId> MAP_ID = null;
    public static final DataComponentType<MapPostProcessing> MAP_POST_PROCESSING = null;
}
