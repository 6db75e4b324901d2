/*
 * Returns ShaderReflection.camera from GameRenderer.getMainCamera in place of the usual camera
 * whenever that field is non-null. The field is cast to Camera at the point of return.
 */
package com.quavazo.simplymirrors.client.mixin;

import com.quavazo.simplymirrors.client.ShaderReflection;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public abstract class ReflectionCameraMixin {
    @Inject(method = "getMainCamera", at = @At("HEAD"), cancellable = true)
    private void simplymirrors$camera(CallbackInfoReturnable<Camera> cir) {
        if (ShaderReflection.camera != null) {
            // The cast throws a ClassCastException if the stored object is not a Camera.
            cir.setReturnValue((Camera) ShaderReflection.camera);
        }
    }
}
