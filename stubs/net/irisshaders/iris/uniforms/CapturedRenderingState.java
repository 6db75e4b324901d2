/*
 * Holds only the two camera matrices, while the shader mod's class captures much more rendering
 * state.
 */
package net.irisshaders.iris.uniforms;

import org.joml.Matrix4fc;

/** Stand-in for the camera matrices the shader mod captures from the game's level render. */
public final class CapturedRenderingState {
    public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();
    private Matrix4fc gbufferModelView;
    private Matrix4fc gbufferProjection;

    private CapturedRenderingState() {
    }

    public Matrix4fc getGbufferModelView() {
        return gbufferModelView;
    }

    public void setGbufferModelView(Matrix4fc gbufferModelView) {
        this.gbufferModelView = gbufferModelView;
    }

    public Matrix4fc getGbufferProjection() {
        return gbufferProjection;
    }

    public void setGbufferProjection(Matrix4fc gbufferProjection) {
        this.gbufferProjection = gbufferProjection;
    }
}
