package net.irisshaders.iris.shadows;

import org.joml.Matrix4f;

/** Stand-in for the shader mod's shadow pass: the shadow camera's matrices. */
public final class ShadowRenderer {
    public static Matrix4f MODELVIEW;
    public static Matrix4f PROJECTION;

    private ShadowRenderer() {
    }
}
