package com.quavazo.simplymirrors.client;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** Copies and reads the JOML matrices that Iris holds, passed around as Object. */
final class ShaderMatrices {
    private ShaderMatrices() {}

    /** An independent copy of the matrix; null stays null. */
    static Object copy(Object matrix) {
        return matrix == null ? null : new Matrix4f((Matrix4fc) matrix);
    }

    /** Its 16 floats, column-major; null gives null. */
    static float[] array(Object matrix) {
        return matrix == null ? null : ((Matrix4fc) matrix).get(new float[16]);
    }
}
