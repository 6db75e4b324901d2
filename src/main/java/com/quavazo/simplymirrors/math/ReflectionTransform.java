/*
 * Reflects vectors through a plane through zero, taking the vector minus twice its projection on
 * the normal, and builds the matching 4x4 float matrix. The normal must have unit length for the
 * result to be a true reflection.
 */
package com.quavazo.simplymirrors.math;

public final class ReflectionTransform {
    private ReflectionTransform() {}

    public static double[] reflectVector(double x, double y, double z,
                                         double nx, double ny, double nz) {
        double projection = 2 * (nx * x + ny * y + nz * z);
        return new double[]{
            x - projection * nx,
            y - projection * ny,
            z - projection * nz};
    }

    public static float[] matrix(double nx, double ny, double nz) {
        float[] value = new float[16];
        // Each reflected basis vector fills three slots starting at axis*4; for example, normal
        // (0, 1, 0) gives the diagonal 1, -1, 1, 1 with zero translation.
        for (int axis = 0; axis < 3; axis++) {
            double[] result = reflectVector(
                axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0, nx, ny, nz);
            for (int component = 0; component < 3; component++)
                value[axis * 4 + component] = (float) result[component];
        }
        value[15] = 1f;
        return value;
    }
}
