package net.irisshaders.iris.shadows;

import java.util.Collection;

import net.irisshaders.iris.targets.RenderTarget;

/** Stand-in for a shader pack's shadow colour targets. */
public class ShadowRenderTargets {
    /** Per target, whether its main and alternate textures are swapped. */
    private final boolean[] flipped;
    private final RenderTarget[] targets;
    private final Collection<Integer> buffersToBeCleared;

    public ShadowRenderTargets(Collection<Integer> buffersToBeCleared, RenderTarget... targets) {
        this.targets = targets;
        this.buffersToBeCleared = buffersToBeCleared;
        flipped = new boolean[targets.length];
    }

    public Collection<Integer> getBuffersToBeCleared() {
        return buffersToBeCleared;
    }

    public int getRenderTargetCount() {
        return targets.length;
    }

    public RenderTarget get(int index) {
        return targets[index];
    }
}
