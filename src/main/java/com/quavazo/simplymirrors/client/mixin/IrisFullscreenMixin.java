/*
 * Wraps Iris's full-screen quad, composite, final pass and horizon draws while
 * MirrorRenderer.redirect is set. It saves the GL front-face winding, forces counter-clockwise and
 * suspends ShaderReflection before the draw. The saved winding and suspend result are restored at
 * return. Both hooks test redirect separately, so it has to be non-null at both ends of the same
 * call for them to pair.
 */
package com.quavazo.simplymirrors.client.mixin;

import com.quavazo.simplymirrors.client.MirrorRenderer;
import com.quavazo.simplymirrors.client.ShaderReflection;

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
        "net.irisshaders.iris.pathways.FullScreenQuadRenderer",
        "net.coderbot.iris.pathways.FullScreenQuadRenderer",
        "net.coderbot.iris.postprocess.FullScreenQuadRenderer",
        "net.irisshaders.iris.pipeline.CompositeRenderer",
        "net.irisshaders.iris.pipeline.FinalPassRenderer",
        "net.irisshaders.iris.pathways.HorizonRenderer"
    },
    remap = false
)
public abstract class IrisFullscreenMixin {
    // Per-instance storage written at HEAD and read at RETURN; the last pair of values stays in
    // the fields after use.
    @Unique private int simplymirrors$frontFace;
    @Unique private boolean simplymirrors$clip;

    @Inject(
        method = { "renderQuad", "renderAll", "renderFinalPass", "renderHorizon" },
        at = @At("HEAD"),
        require = 0
    )
    private void simplymirrors$screenWinding(CallbackInfo info) {
        if (MirrorRenderer.redirect != null) {
            // Read before changing it, so the caller's winding, clockwise or not, is put back
            // afterwards.
            simplymirrors$frontFace = GL33.glGetInteger(GL33.GL_FRONT_FACE);
            GL33.glFrontFace(GL33.GL_CCW);
            // The value returned by suspend is kept and handed back to resume.
            simplymirrors$clip = ShaderReflection.suspend();
        }
    }

    @Inject(
        method = { "renderQuad", "renderAll", "renderFinalPass", "renderHorizon" },
        at = @At("RETURN"),
        require = 0
    )
    private void simplymirrors$restoreWinding(CallbackInfo info) {
        if (MirrorRenderer.redirect != null) {
            GL33.glFrontFace(simplymirrors$frontFace);
            ShaderReflection.resume(simplymirrors$clip);
        }
    }
}
