// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.class_4184;
import net.minecraft.class_9779;

/** What the frame being rendered hands to the world-render events; the launcher builds one per frame. */
public record WorldRenderContext(PoseStack matrixStack, class_4184 camera, class_9779 tickCounter) {
}
