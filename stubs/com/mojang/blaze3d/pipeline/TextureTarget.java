package com.mojang.blaze3d.pipeline;

/** Stand-in for the game's offscreen render target. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(String name, int width, int height, boolean useDepth) {
        super(useDepth);
        createBuffers(width, height);
    }
}
