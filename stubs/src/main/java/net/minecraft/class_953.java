// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.client.renderer.entity.ThrownItemRenderer.
package net.minecraft;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;

/**
 * Lacks the game's scale and full-bright constructor.
 */
public class class_953<T extends Entity & ItemSupplier> extends ThrownItemRenderer<T> {
    public class_953(EntityRendererProvider.Context context) {
        super(context);
    }
}
