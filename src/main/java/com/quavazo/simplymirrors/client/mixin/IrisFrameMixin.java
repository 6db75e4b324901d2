/*
 * Cancels Iris's per-frame notification on both known package names whenever
 * ShaderReflection.reflecting() is true, so the notifier's onNewFrame body is skipped for those
 * calls.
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
        "net.irisshaders.iris.uniforms.FrameUpdateNotifier",
        "net.coderbot.iris.uniforms.FrameUpdateNotifier"
    },
    remap = false
)
public abstract class IrisFrameMixin {
    @Inject(method = "onNewFrame", at = @At("HEAD"), cancellable = true, require = 0)
    private void simplymirrors$frame(CallbackInfo info) {
        // Cancelling at HEAD skips the whole method body, not just part of it.
        if (ShaderReflection.reflecting()) {
            info.cancel();
        }
    }
}
