// Stand-in for Iris's mixin into LevelRenderer: each frame goes through its shader pipeline.
package net.irisshaders.iris.mixin;

import net.irisshaders.iris.Iris;
import net.minecraft.client.renderer.LevelRenderer;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, remap = false)
public abstract class LevelRendererMixin {
    @Inject(method = "renderLevel", at = @At("HEAD"), remap = false)
    private void iris$beginFrame(CallbackInfo ci) {
        Iris.frame();
    }
}
