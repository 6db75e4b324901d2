/*
 * Returns MirrorRenderer.redirect from getMainRenderTarget in place of the main target while it is
 * set. It also calls MirrorRenderer.release at the start of every tick that has no level loaded,
 * and when the client closes.
 */
package com.quavazo.simplymirrors.client.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.quavazo.simplymirrors.client.MirrorRenderer;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(method = "getMainRenderTarget", at = @At("HEAD"), cancellable = true)
    private void simplymirrors$target(CallbackInfoReturnable<RenderTarget> cir) {
        if (MirrorRenderer.redirect != null) {
            cir.setReturnValue(MirrorRenderer.redirect);
        }
    }

    @Inject(method = "runTick", at = @At("HEAD"))
    private void simplymirrors$unload(CallbackInfo ci) {
        // Checked on every tick, so release runs each tick for as long as no level is loaded.
        if (Minecraft.getInstance().level == null) {
            MirrorRenderer.release();
        }
    }

    @Inject(method = "close", at = @At("HEAD"), remap = false)
    private void simplymirrors$close(CallbackInfo ci) {
        MirrorRenderer.release();
    }
}
