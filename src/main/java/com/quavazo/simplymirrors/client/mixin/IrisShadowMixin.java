/*
 * Adjusts Iris's world pipeline while MirrorRenderer.redirect is set. At the end of
 * beginLevelRendering it turns off the client's smartCull flag. Around renderShadows it suspends
 * ShaderReflection and forces counter-clockwise winding, then resumes and restores the saved
 * winding at return. The restore order is the reverse of the setup order.
 */
package com.quavazo.simplymirrors.client.mixin;

import com.quavazo.simplymirrors.client.MirrorRenderer;
import com.quavazo.simplymirrors.client.ShaderReflection;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL33;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
    targets = {
        "net.irisshaders.iris.pipeline.IrisRenderingPipeline",
        "net.coderbot.iris.pipeline.newshader.NewWorldRenderingPipeline",
        "net.coderbot.iris.pipeline.DeferredWorldRenderingPipeline"
    },
    remap = false
)
public abstract class IrisShadowMixin {
    // Holds the result of suspend between the two renderShadows hooks.
    @Unique private boolean simplymirrors$clip;
    // Holds the GL front-face value read before the shadow pass, restored at its return.
    @Unique private int simplymirrors$front;

    @Inject(method = "beginLevelRendering", at = @At("RETURN"), require = 0)
    private void simplymirrors$terrainVisibility(CallbackInfo info) {
        if (MirrorRenderer.redirect != null) {
            // Runs after beginLevelRendering returns and is not reset anywhere in this class.
            Minecraft.getInstance().smartCull = false;
        }
    }

    @Inject(method = "renderShadows", at = @At("HEAD"), require = 0)
    private void simplymirrors$shadow(CallbackInfo info) {
        if (MirrorRenderer.redirect != null) {
            simplymirrors$clip = ShaderReflection.suspend();
            simplymirrors$front = GL33.glGetInteger(GL33.GL_FRONT_FACE);
            GL33.glFrontFace(GL33.GL_CCW);
        }
    }

    @Inject(method = "renderShadows", at = @At("RETURN"), require = 0)
    private void simplymirrors$restore(CallbackInfo info) {
        if (MirrorRenderer.redirect != null) {
            // Restore order mirrors the setup order: reflection first, then winding.
            ShaderReflection.resume(simplymirrors$clip);
            GL33.glFrontFace(simplymirrors$front);
        }
    }
}
