/*
 * Replaces the Map returned by two static methods of Iris's transform patcher class, which is
 * named only by a string, with the result of ShaderClippingTransformation.transformProgram. Each
 * hook passes a fixed pair of labels, one for the Sodium terrain patch and one for the attribute
 * patch.
 */
package com.quavazo.simplymirrors.client.mixin;

import com.quavazo.simplymirrors.math.ShaderClippingTransformation;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.coderbot.iris.pipeline.transform.TransformPatcher", remap = false)
public abstract class IrisLegacyTransformMixin {
    @Inject(method = "patchSodiumTerrain", at = @At("RETURN"), cancellable = true)
    private static void simplymirrors$terrain(CallbackInfoReturnable<Map> ci) {
        ci.setReturnValue(ShaderClippingTransformation.transformProgram("SODIUM", "gbuffers_terrain", ci.getReturnValue()));
    }

    @Inject(method = "patchAttributes", at = @At("RETURN"), cancellable = true)
    private static void simplymirrors$world(CallbackInfoReturnable<Map> ci) {
        ci.setReturnValue(ShaderClippingTransformation.transformProgram("VANILLA", "entities_solid", ci.getReturnValue()));
    }
}
