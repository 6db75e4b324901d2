/*
 * Calls ShaderReflection.upload each time Iris's fallback shader finishes apply or
 * iris$setupState; require = 0 lets either method name be absent without failing.
 */
package com.quavazo.simplymirrors.client.mixin;

import com.quavazo.simplymirrors.client.ShaderReflection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
    targets = "net.irisshaders.iris.pipeline.programs.FallbackShader",
    remap = false
)
public abstract class IrisFallbackMixin {
    @Inject(
        method = { "apply", "iris$setupState" },
        at = @At("RETURN"),
        require = 0
    )
    private void simplymirrors$unpatchedProgram(CallbackInfo info) {
        ShaderReflection.upload();
    }
}
