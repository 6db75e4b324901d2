package com.quavazo.simplymirrors.math;

/**
 * 4x4 matrices as 16 floats in column-major order, the layout of GL uniforms and of JOML's
 * Matrix4f.get(float[]): element (row r, column c) is at c * 4 + r. Inputs are never changed.
 */
public final class MirrorMatrices {
    private MirrorMatrices() {}

    /**
     * The product a·b, which applies b first: multiply(projection, view) takes view space
     * coordinates from the world to clip space.
     */
    public static float[] multiply(float[] a, float[] b) {
        float[] result = new float[16];
        for (int column = 0; column < 4; column++)
            for (int row = 0; row < 4; row++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) sum += (double) a[k * 4 + row] * b[column * 4 + k];
                result[column * 4 + row] = (float) sum;
            }
        return result;
    }

    /**
     * Gauss-Jordan elimination with partial pivoting. A matrix without an inverse, its determinant
     * zero or not finite, is refused.
     */
    public static float[] inverse(float[] matrix) {
        // Rows of [matrix | identity], reduced until the left half is the identity.
        double[][] rows = new double[4][8];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) rows[row][column] = matrix[column * 4 + row];
            rows[row][4 + row] = 1;
        }
        double determinant = 1;
        for (int column = 0; column < 4; column++) {
            int pivot = column;
            for (int row = column + 1; row < 4; row++)
                if (Math.abs(rows[row][column]) > Math.abs(rows[pivot][column])) pivot = row;
            if (pivot != column) {
                double[] swap = rows[pivot];
                rows[pivot] = rows[column];
                rows[column] = swap;
                determinant = -determinant;
            }
            double value = rows[column][column];
            determinant *= value;
            if (determinant == 0 || !Double.isFinite(determinant))
                throw new IllegalArgumentException("Matrix has no inverse");
            for (int k = 0; k < 8; k++) rows[column][k] /= value;
            for (int row = 0; row < 4; row++) {
                double factor = rows[row][column];
                if (row == column || factor == 0) continue;
                for (int k = 0; k < 8; k++) rows[row][k] -= factor * rows[column][k];
            }
        }
        float[] result = new float[16];
        for (int row = 0; row < 4; row++)
            for (int column = 0; column < 4; column++)
                result[column * 4 + row] = (float) rows[row][4 + column];
        return result;
    }

    /**
     * matrix·(x, y, z, w), all four components. w = 0 turns a direction and ignores the
     * translation; w = 1 moves a point, e.g. to clip space.
     */
    public static double[] transform(float[] matrix, double x, double y, double z, double w) {
        double[] result = new double[4];
        for (int row = 0; row < 4; row++)
            result[row] = matrix[row] * x + matrix[4 + row] * y + matrix[8 + row] * z + matrix[12 + row] * w;
        return result;
    }
}
