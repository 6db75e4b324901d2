/*
 * Brackets every Iris program uniform update: ShaderReflection.beforeUniforms runs before the
 * update body and afterUniforms runs when it returns, under both known package names. Each hook is
 * optional through require = 0.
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
    targets = {
        "net.irisshaders.iris.gl.program.ProgramUniforms",
        "net.coderbot.iris.gl.program.ProgramUniforms"
    },
    remap = false
)
public abstract class IrisUniformMixin {
    @Inject(method = "update", at = @At("HEAD"), require = 0)
    private void simplymirrors$mainCamera(CallbackInfo info) {
        ShaderReflection.beforeUniforms();
    }

    @Inject(method = "update", at = @At("RETURN"), require = 0)
    private void simplymirrors$plane(CallbackInfo info) {
        ShaderReflection.afterUniforms();
    }
}
