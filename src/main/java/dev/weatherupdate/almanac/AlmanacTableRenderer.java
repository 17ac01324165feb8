package dev.weatherupdate.almanac;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Draws the map held by an Almanac Table flat just above the block's top surface. The table needs
 * no painting of its own: it sets up a pose and hands the map to the game's map renderer, drawn at
 * full brightness.
 */
public class AlmanacTableRenderer implements BlockEntityRenderer<AlmanacTableBlockEntity> {

    /** Shrinks the map's 128-unit space down to one block. */
    private static final float MAP_SCALE = 1.0f / 128.0f;

    /** A hair above the slab's top so the quad clears it without z-fighting. */
    private static final float SURFACE_Y = 1.002f;

    /** Inset so the map leaves a sliver of the table's surface showing at its rim. */
    private static final float INSET = 0.84f;

    public AlmanacTableRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
        AlmanacTableBlockEntity table,
        float partialTick,
        PoseStack pose,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay
    ) {
        ItemStack stack = table.getMap();
        if (stack.isEmpty()) {
            return;
        }
        MapId id = stack.get(DataComponents.MAP_ID);
        if (id == null) {
            // Without a map id there is nothing to draw.
            return;
        }
        MapItemSavedData data = MapItem.getSavedData(stack, table.getLevel());
        if (data == null) {
            return;
        }

        pose.pushPose();

        // Centre on the slab and lay the map flat on its surface. The map renders in its own
        // 128-unit space, so it is turned to the block's facing, pulled in around the rim
        // (see INSET), scaled down to a block and centred.
        pose.translate(0.5f, SURFACE_Y, 0.5f);
        // Turning 90° about X lays the map's XY plane on the block's top, with map rows running
        // toward +Z and the map's -Z side facing up.
        pose.mulPose(Axis.XP.rotationDegrees(90.0f));
        pose.mulPose(Axis.ZP.rotationDegrees(facingRotation(table)));
        // Poses apply to vertices in reverse order. The map is centred, shrunk to 128 × 0.84 / 128
        // = 0.84 blocks (0.08 of a block left at each edge), then turned and placed.
        pose.scale(INSET, INSET, INSET);
        pose.scale(MAP_SCALE, MAP_SCALE, MAP_SCALE);
        // -64 puts map pixel 64 on the block centre. The -1 below is in map units, about 0.0066 of
        // a block, and points up after the X turn.
        pose.translate(-64.0f, -64.0f, 0.0f);
        // Lift the map slightly clear of the surface.
        pose.translate(0.0f, 0.0f, -1.0f);

        // 0xF000F0 is full block and sky light, so the map ignores the table's own light level.
        Minecraft.getInstance().gameRenderer
            .getMapRenderer()
            .render(pose, buffer, id, data, true, 0xF000F0);

        pose.popPose();
    }

    /** The map follows the block's facing; blocks without one render as if facing north. */
    private static float facingRotation(AlmanacTableBlockEntity table) {
        Direction facing = table.getBlockState().hasProperty(AlmanacTableBlock.FACING)
            ? table.getBlockState().getValue(AlmanacTableBlock.FACING)
            : Direction.NORTH;
        // Every other facing, north included, leaves the map unrotated.
        return switch (facing) {
            case SOUTH -> 180.0f;
            case EAST  -> 270.0f;
            case WEST  -> 90.0f;
            default    -> 0.0f;
        };
    }

    @Override
    public int getViewDistance() {
        // Beyond 64 blocks from the camera the map is not drawn.
        return 64;
    }
}
