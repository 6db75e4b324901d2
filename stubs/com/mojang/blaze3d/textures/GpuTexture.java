package com.mojang.blaze3d.textures;

/** Stand-in for the game's texture on the graphics device. */
public abstract class GpuTexture implements AutoCloseable {
    @Override
    public abstract void close();
}
