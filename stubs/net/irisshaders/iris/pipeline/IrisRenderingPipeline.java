package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.shadows.ShadowRenderTargets;
import net.irisshaders.iris.targets.RenderTargets;

/** Stand-in for the shader mod's pipeline of a loaded shader pack; it draws nothing. */
public class IrisRenderingPipeline {
    private final RenderTargets renderTargets;
    private final PackDirectives packDirectives;
    private final ShadowRenderTargets shadowRenderTargets;

    /** shadowRenderTargets is null for a pack without shadows. */
    public IrisRenderingPipeline(RenderTargets renderTargets, PackDirectives packDirectives,
                                 ShadowRenderTargets shadowRenderTargets) {
        this.renderTargets = renderTargets;
        this.packDirectives = packDirectives;
        this.shadowRenderTargets = shadowRenderTargets;
    }

    public void beginLevelRendering() {
    }

    public void renderShadows() {
    }
}
