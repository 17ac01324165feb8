// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.MapItem.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.MapPostProcessing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A filled map: its MAP_ID names map data kept by the level. The stand-in does not draw terrain onto maps. */
public class MapItem extends Item {
    private static final Logger LOGGER = LoggerFactory.getLogger("MapItem");
    public MapItem(Item.Properties properties) {
        super(properties);
    }
    /** A new filled map with fresh data around (x, z) in {@code level}. */
    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        MapId id = level.getFreeMapId();
        level.setMapData(id, MapItemSavedData.createFresh(x, z, scale, trackingPosition, unlimitedTracking, level.dimension()));
        stack.set(DataComponents.MAP_ID, id);
        return stack;
    }
    public static MapItemSavedData getSavedData(ItemStack stack, Level level) {
        MapId id = stack.get(DataComponents.MAP_ID);
        return id == null ? null : level.getMapData(id);
    }
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        MapItemSavedData data = level.isClientSide ? null : getSavedData(stack, level);
        if (data != null && entity instanceof Player player) data.tickCarriedBy(player, stack);
    }
    /** A zoom ordered at the cartography table takes effect here: the stack gets a new map one scale out. */
    @Override
    public void onCraftedPostProcess(ItemStack stack, Level level) {
        MapItemSavedData data = getSavedData(stack, level);
        if (stack.remove(DataComponents.MAP_POST_PROCESSING) == MapPostProcessing.SCALE && data != null) {
            MapId old = stack.get(DataComponents.MAP_ID), id = level.getFreeMapId();
            MapItemSavedData scaled = data.scaled();
            level.setMapData(id, scaled);
            stack.set(DataComponents.MAP_ID, id);
            LOGGER.info("Map #{} at scale {} zoomed out: map #{} at scale {}", old.id(), data.scale, id.id(), scaled.scale);
        }
    }
}
