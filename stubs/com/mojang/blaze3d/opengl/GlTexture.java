/*
 * Holds a GL texture name, which glId returns and close deletes.
 */
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTexture;

import org.lwjgl.opengl.GL33;

/** Stand-in for the game's OpenGL texture. */
public class GlTexture extends GpuTexture {
    private final int id;

    public GlTexture(int id) {
        this.id = id;
    }

    public int glId() {
        return id;
    }

    @Override
    public void close() {
        GL33.glDeleteTextures(id);
    }
}
