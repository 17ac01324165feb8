package dev.weatherupdate.shader;

import dev.weatherupdate.client.ShaderCompat;
import dev.weatherupdate.client.ShaderSourcePatcher;

import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Patches each Iris program's fragment source for the active pack as it is read,
 * via {@link ShaderSourcePatcher}.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.shaderpack.programs.ProgramSource", remap = false)
public abstract class ProgramSourceMixin {

    /**
     * cancellable is what permits setReturnValue on a non-void target. require = 0 leaves sources
     * unpatched when the target is absent.
     */
    @Inject(method = "getFragmentSource", at = @At("RETURN"), cancellable = true,
            remap = false, require = 0)
    private void weatherupdate$patchFragment(final CallbackInfoReturnable<Optional<String>> cir) {
        final Optional<String> source = cir.getReturnValue();
        // An empty Optional means the program has no fragment stage, so it is passed through
        // untouched.
        if (source == null || source.isEmpty()) return;
        // The check below compares references. An unchanged source must come back as the same
        // instance to skip rewrapping; an equal copy is rewrapped with identical content.
        final String patched = ShaderSourcePatcher.patch(ShaderCompat.activePack(), source.get());
        // Only replace the result when the patcher returned a different string.
        if (patched != source.get()) cir.setReturnValue(Optional.of(patched));
    }
}
