package dev.weatherupdate.mixin;

import dev.weatherupdate.content.LightningBottles;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the lightning bottle brews by intercepting vanilla's brewing checks:
 * isInput accepts the bottle as an ingredient, hasMix reports that a brew
 * exists, and mix produces the result.
 *
 * require = 0: if a target method is missing, the hooks are skipped instead
 * of the game failing to load.
 */
@Mixin(PotionBrewing.class)
public abstract class LightningBrewingMixin {

    @Inject(
            method = "isInput",
            at = @At("HEAD"),
            cancellable = true,
            require = 0)
    private void weatherupdate$acceptBottle(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // This only ever forces true. Other stacks still get vanilla's check.
        if (LightningBottles.isBrewingInput(stack)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(
            method = "hasMix",
            at = @At("HEAD"),
            cancellable = true,
            require = 0)
    private void weatherupdate$hasMix(
            ItemStack reagent, ItemStack potionItem, CallbackInfoReturnable<Boolean> cir) {
        // An empty brew means no lightning recipe applies, so vanilla decides.
        if (!LightningBottles.brew(reagent, potionItem).isEmpty()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(
            method = "mix",
            at = @At("HEAD"),
            cancellable = true,
            require = 0)
    private void weatherupdate$mix(
            ItemStack potion,
            ItemStack potionItem,
            CallbackInfoReturnable<ItemStack> cir) {
        // A non-empty result replaces vanilla's mix entirely. An empty one leaves vanilla to brew.
        ItemStack result = LightningBottles.brew(potionItem, potion);
        if (!result.isEmpty()) {
            cir.setReturnValue(result);
        }
    }
}
