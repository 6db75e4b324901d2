package net.irisshaders.iris.targets;

import com.mojang.blaze3d.textures.GpuTexture;

/** Stand-in for a shader pack's colour targets by index, and the depth buffer they follow. */
public class RenderTargets {
    private final RenderTarget[] targets;
    private GpuTexture currentDepthTexture;
    private int cachedDepthBufferVersion;

    public RenderTargets(RenderTarget... targets) {
        this.targets = targets;
    }

    /** Null where the pack uses no target. */
    public RenderTarget get(int index) {
        return index < targets.length ? targets[index] : null;
    }

    /** Follows a new depth buffer; true when the version changed. The stand-in has no depth targets to rebuild. */
    public boolean resizeIfNeeded(int version, GpuTexture realDepthBuffer, int width, int height,
                                  Object sourceFormat, Object differentBpp) {
        boolean changed = version != cachedDepthBufferVersion;
        cachedDepthBufferVersion = version;
        currentDepthTexture = realDepthBuffer;
        return changed;
    }
}
