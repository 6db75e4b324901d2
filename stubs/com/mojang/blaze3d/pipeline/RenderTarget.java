/*
 * Keeps a colour texture and, when useDepth is set, a depth texture of width by height; resize
 * frees both and makes new ones.
 */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL33;

/** Stand-in for the game's render target: a colour texture and an optional depth texture. */
public abstract class RenderTarget {
    public int width;
    public int height;
    private final boolean useDepth;
    private GpuTexture colorTexture;
    private GpuTexture depthTexture;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void destroyBuffers() {
        if (colorTexture != null) colorTexture.close();
        if (depthTexture != null) depthTexture.close();
        colorTexture = depthTexture = null;
    }

    protected void createBuffers(int width, int height) {
        this.width = width;
        this.height = height;
        colorTexture = texture(GL33.GL_RGBA8, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE);
        if (useDepth) depthTexture = texture(GL33.GL_DEPTH_COMPONENT32F, GL33.GL_DEPTH_COMPONENT, GL33.GL_FLOAT);
    }

    private GlTexture texture(int internalFormat, int format, int type) {
        int previous = GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_2D);
        int id = GL33.glGenTextures();
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, id);
        GL33.glTexImage2D(GL33.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, (ByteBuffer) null);
        GL33.glTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MIN_FILTER, GL33.GL_NEAREST);
        GL33.glTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MAG_FILTER, GL33.GL_NEAREST);
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, previous);
        return new GlTexture(id);
    }
}
