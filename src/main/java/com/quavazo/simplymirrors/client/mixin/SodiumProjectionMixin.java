/*
 * Replaces the result of GameRenderer's sodium$getProjectionMatrix with
 * MirrorRenderer.reflectionProjection whenever that is non-null. Priority 900 is below Mixin's
 * default of 1000, and require = 0 lets the injection be skipped when the method is absent.
 */
package com.quavazo.simplymirrors.client.mixin;

import com.quavazo.simplymirrors.client.MirrorRenderer;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GameRenderer.class, priority = 900)
public abstract class SodiumProjectionMixin {
    @Inject(
        method = "sodium$getProjectionMatrix",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private void simplymirrors$projection(
        CallbackInfoReturnable<Matrix4fc> cir
    ) {
        if (MirrorRenderer.reflectionProjection != null) {
            cir.setReturnValue(MirrorRenderer.reflectionProjection);
        }
    }
}
