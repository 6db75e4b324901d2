package net.irisshaders.iris.shaderpack.properties;

import java.util.Map;

/** Stand-in for a shader pack's settings of each render target, by index. */
public class PackRenderTargetDirectives {
    private final Map<Integer, RenderTargetSettings> settings;

    public PackRenderTargetDirectives(Map<Integer, RenderTargetSettings> settings) {
        this.settings = settings;
    }

    public Map<Integer, RenderTargetSettings> getRenderTargetSettings() {
        return settings;
    }

    public static class RenderTargetSettings {
        private final boolean clear;

        /** clear: whether the target is cleared each frame, or keeps what the last frame left. */
        public RenderTargetSettings(boolean clear) {
            this.clear = clear;
        }

        public boolean shouldClear() {
            return clear;
        }
    }
}
