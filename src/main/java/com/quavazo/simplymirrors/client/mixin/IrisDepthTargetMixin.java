/*
 * Makes sure that each time Iris calls resizeIfNeeded with a depth texture other than the one it
 * holds, its cached depth version no longer equals the incoming version. The hook runs first in
 * the method and changes only the cached version field.
 */
package com.quavazo.simplymirrors.client.mixin;

import com.mojang.blaze3d.textures.GpuTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
    targets = "net.irisshaders.iris.targets.RenderTargets",
    remap = false
)
public abstract class IrisDepthTargetMixin {
    @Shadow private GpuTexture currentDepthTexture;
    @Shadow private int cachedDepthBufferVersion;

    @Inject(method = "resizeIfNeeded", at = @At("HEAD"))
    private void simplymirrors$depthIdentity(
        int version,
        GpuTexture realDepthBuffer,
        int width,
        int height,
        @Coerce Object sourceFormat,
        @Coerce Object differentBpp,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // A different depth texture must not match the cached version, so the depth targets get rebuilt
        if (currentDepthTexture != realDepthBuffer) {
            // Flipping the top bit gives a value unequal to version for every int; for example, 5
            // becomes -2147483643.
            cachedDepthBufferVersion = version ^ 0x80000000;
        }
    }
}
