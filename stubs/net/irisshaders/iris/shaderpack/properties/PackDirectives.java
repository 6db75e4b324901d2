package net.irisshaders.iris.shaderpack.properties;

/** Stand-in for a shader pack's settings: only those of its render targets. */
public class PackDirectives {
    private final PackRenderTargetDirectives renderTargetDirectives;

    public PackDirectives(PackRenderTargetDirectives renderTargetDirectives) {
        this.renderTargetDirectives = renderTargetDirectives;
    }

    public PackRenderTargetDirectives getRenderTargetDirectives() {
        return renderTargetDirectives;
    }
}
