/*
 * Draws an iron bell block entity by posing the vanilla bell body part and rendering it solid with
 * its own texture. Each frame both swing angles are worked out again from the block entity's swing
 * state and written onto the one baked part before it is drawn.
 */
package dev.weatherupdate.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weatherupdate.content.IronBellBlockEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Iron bells: the vanilla bell body model with its own texture, swinging away from
 * the side it was struck on.
 */
public class IronBellRenderer implements BlockEntityRenderer<IronBellBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "weatherupdate", "textures/block/iron_bell_body.png");
    private final ModelPart bellBody;

    public IronBellRenderer(BlockEntityRendererProvider.Context context) {
        bellBody = context.bakeLayer(ModelLayers.BELL).getChild("bell_body");
    }

    @Override
    public void render(IronBellBlockEntity siren, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        float xRot = 0f;
        float zRot = 0f;
        if (siren.isSwinging()) {
            // Vanilla's bell swing, driven from the block entity's swing direction.
            float ticks = siren.swingTicks() + partialTick;
            // The sine swings back and forth while the divisor grows with time, so each swing is
            // smaller than the last. At ticks 0 the angle is 0; at about 4.93 ticks (where ticks/π
            // is π/2) it is 1/(4+1.64), about 0.18 radians.
            float swing = Mth.sin(ticks / (float) Math.PI) / (4f + ticks / 3f);
            // North and south tilt the bell about the x axis, east and west about the z axis, in
            // opposite signs. Up and down leave both angles at zero.
            switch (siren.swingDirection()) {
                case NORTH -> xRot = -swing;
                case SOUTH -> xRot = swing;
                case EAST -> zRot = -swing;
                case WEST -> zRot = swing;
                default -> {
                }
            }
        }
        // This renderer has a single part for every bell it draws, so both angles are written on
        // every call. Without that, a resting bell would keep the tilt of the last bell that
        // swung.
        bellBody.xRot = xRot;
        bellBody.zRot = zRot;

        VertexConsumer out = buffers.getBuffer(RenderType.entitySolid(TEXTURE));
        bellBody.render(pose, out, light, overlay);
    }

    @Override
    public int getViewDistance() {
        return 96;
    }

    public static Direction facingOf(IronBellBlockEntity siren) {
        return siren.swingDirection();
    }
}
