/*
 * Passes each program that Iris's TransformPatcher produces through ShaderClippingTransformation.
 * The HEAD hook records the first String argument of transform in a shared static field. The
 * RETURN hook replaces the returned map with transformProgram's result for that name.
 */
package com.quavazo.simplymirrors.client.mixin;

import com.quavazo.simplymirrors.math.ShaderClippingTransformation;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
    targets = {
        "net.irisshaders.iris.pipeline.transform.TransformPatcher",
        "net.coderbot.iris.pipeline.transform.TransformPatcher"
    },
    remap = false
)
public abstract class IrisTransformMixin {
    // Static, so it holds the last program name seen by any transform call and is never cleared.
    @Unique private static String simplymirrors$name;

    @ModifyVariable(
        method = "transform",
        at = @At("HEAD"),
        argsOnly = true,
        ordinal = 0,
        require = 0
    )
    private static String simplymirrors$name(String program) {
        // The name is returned unchanged, so Iris's own transform sees the original argument.
        simplymirrors$name = program;
        return program;
    }

    @Inject(
        method = "transform",
        at = @At("RETURN"),
        cancellable = true,
        require = 0
    )
    private static void simplymirrors$clip(CallbackInfoReturnable<Map> info) {
        String program = simplymirrors$name;
        // Nothing is recorded when the HEAD hook did not apply, so the result is left untouched.
        if (program != null) {
            // The prefix picks the mode; for example "gbuffers_terrain" gives SODIUM and
            // "composite" gives VANILLA.
            info.setReturnValue(ShaderClippingTransformation.transformProgram(
                program.startsWith("gbuffers_") ? "SODIUM" : "VANILLA",
                program,
                info.getReturnValue()
            ));
        }
    }
}
