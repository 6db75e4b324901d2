/*
 * Tests the plain math helpers: MirrorMatrices' inverse, multiply and transform on column-major
 * float[16] arrays from JOML; MirrorPlane's signed distance, point and direction reflection,
 * facing test and input checks; MirrorSurface's centre, corners and plane keys; and the agreement
 * between ReflectionTransform's matrix and its vector form.
 */
package com.quavazo.simplymirrors.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class MirrorMathTest {
    /**
     * JOML's get writes column-major, the layout MirrorMatrices works on.
     */
    private static final float[] IDENTITY = new Matrix4f().get(new float[16]);

    @Test
    void inverseUndoesViewAndProjectionAndRefusesSingular() {
        float[] view = new Matrix4f().lookAt(3, 70, -2, 0.5f, 65, 8, 0, 1, 0).get(new float[16]);
        float[] projection = new Matrix4f().perspective(1.2f, 16 / 9f, 0.05f, 512).get(new float[16]);
        // The inverse is checked on both sides, with a general look-at view and with a perspective
        // projection.
        assertArrayEquals(IDENTITY, MirrorMatrices.multiply(view, MirrorMatrices.inverse(view)), 1e-5f);
        assertArrayEquals(IDENTITY, MirrorMatrices.multiply(MirrorMatrices.inverse(projection), projection), 1e-5f);

        float[] singular = view.clone();
        // Copying the first column over the second gives two equal columns, so the determinant is
        // 0.
        System.arraycopy(singular, 0, singular, 4, 4);
        assertThrows(IllegalArgumentException.class, () -> MirrorMatrices.inverse(singular));
        float[] notFinite = view.clone();
        // A NaN entry is refused just like a singular matrix.
        notFinite[5] = Float.NaN;
        assertThrows(IllegalArgumentException.class, () -> MirrorMatrices.inverse(notFinite));
    }

    @Test
    void multiplyAppliesTheRightFactorFirstAndTransformMovesOnlyPoints() {
        float[] translate = new Matrix4f().translation(1, 2, 3).get(new float[16]);
        float[] scale = new Matrix4f().scaling(2).get(new float[16]);
        // Scale, then translate: (1,1,1) -> (2,2,2) -> (3,4,5).
        assertArrayEquals(new double[]{3, 4, 5, 1},
            MirrorMatrices.transform(MirrorMatrices.multiply(translate, scale), 1, 1, 1, 1), 1e-6);
        // In the other order, translate comes first: (1,1,1) -> (2,3,4) -> (4,6,8).
        assertArrayEquals(new double[]{4, 6, 8, 1},
            MirrorMatrices.transform(MirrorMatrices.multiply(scale, translate), 1, 1, 1, 1), 1e-6);

        // w = 1 moves a point, w = 0 only turns a direction.
        float[] matrix = new Matrix4f().translation(10, 0, 0).rotateY((float) Math.PI / 2).get(new float[16]);
        assertArrayEquals(new double[]{10, 0, -1, 1}, MirrorMatrices.transform(matrix, 1, 0, 0, 1), 1e-6);
        assertArrayEquals(new double[]{0, 0, -1, 0}, MirrorMatrices.transform(matrix, 1, 0, 0, 0), 1e-6);
    }

    @Test
    void planeFollowsItsExamplesAndRefusesBadInput() {
        // The normal (0,0,2) is normalised, so (1,2,3) lies 3 from the plane, not 6.
        MirrorPlane plane = new MirrorPlane(0, 0, 0, 0, 0, 2);
        assertEquals(3, plane.signedDistance(1, 2, 3));
        MirrorPlane wall = new MirrorPlane(5, 64, 0, 1, 0, 0);
        // Wall at x = 5 with normal +x: x = 7 reflects to 2*5 - 7 = 3, and a direction's x simply
        // flips sign.
        assertArrayEquals(new double[]{3, 65, 2}, wall.reflectPoint(7, 65, 2), 1e-12);
        assertArrayEquals(new double[]{1, 2, 3}, wall.reflectDirection(-1, 2, 3), 1e-12);
        // The point at x = 6 is 1 in front, more than the 0.5 margin. A point on the plane with
        // margin 0 is not front facing.
        assertTrue(wall.isFrontFacing(6, 0, 0, 0.5));
        assertFalse(wall.isFrontFacing(5, 64, 0, 0));

        // A zero normal, a NaN coordinate and a negative margin are all refused.
        assertThrows(IllegalArgumentException.class, () -> new MirrorPlane(0, 0, 0, 0, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new MirrorPlane(0, Double.NaN, 0, 0, 1, 0));
        assertThrows(IllegalArgumentException.class, () -> wall.isFrontFacing(6, 0, 0, -0.1));
    }

    @Test
    void surfaceCentreCornersAndPlaneKey() {
        MirrorSurface face = new MirrorSurface(2, 3, 4, 1, 0, 0);
        // Block (2,3,4) with normal +x has its centre on the block's +x side, halfway along y and
        // z.
        assertArrayEquals(new double[]{3, 3.5, 4.5}, new double[]{face.cx, face.cy, face.cz});
        for (MirrorSurface surface : MirrorSurface.faces(2, 3, 4)) {
            MirrorPlane plane = surface.plane();
            for (double[] corner : surface.corners()) {
                // Each corner sits 0.001 in front of the face's plane.
                assertEquals(0.001, plane.signedDistance(corner[0], corner[1], corner[2]), 1e-9);
                // Half a block off the centre along both sides of the face.
                assertEquals(1.001, Math.abs(corner[0] - surface.cx) + Math.abs(corner[1] - surface.cy)
                    + Math.abs(corner[2] - surface.cz), 1e-9);
            }
        }
        assertEquals("0:1:0:64", new MirrorSurface(7, 3, -2, 0, 1, 0).planeKey());
        // Surfaces that differ only in the first argument share a key, while a change in the third
        // argument gives a different key.
        assertEquals(new MirrorSurface(0, 5, 0, 0, 1).planeKey(), new MirrorSurface(1, 5, 0, 0, 1).planeKey());
        assertNotEquals(new MirrorSurface(0, 5, 0, 0, 1).planeKey(), new MirrorSurface(0, 5, 1, 0, 1).planeKey());
        // A normal that is not along a single axis is refused.
        assertThrows(IllegalArgumentException.class, () -> new MirrorSurface(0, 0, 0, 1, 1, 0));
    }

    @Test
    void reflectionMatrixAgreesWithReflectVector() {
        // (0.6, 0, -0.8) is a unit normal; w = 0 makes the matrix act on a direction.
        double nx = 0.6, ny = 0, nz = -0.8;
        double[] expected = ReflectionTransform.reflectVector(1, 2, 3, nx, ny, nz);
        assertArrayEquals(new double[]{expected[0], expected[1], expected[2], 0},
            MirrorMatrices.transform(ReflectionTransform.matrix(nx, ny, nz), 1, 2, 3, 0), 1e-6);
    }
}
