package com.quavazo.simplymirrors.client.mixin;

import com.quavazo.simplymirrors.client.MirrorRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    /**
     * Starts the mirror pass once the level is drawn, with the camera and matrices it was drawn
     * with.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void simplymirrors$mirrors(Camera camera, Matrix4f view, Matrix4f projection, CallbackInfo ci) {
        MirrorRenderer.render((LevelRenderer) (Object) this, camera, view, projection);
    }
}
