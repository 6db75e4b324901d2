/*
 * Models an infinite plane through an origin point with a unit normal, and rejects any non-finite
 * input. Signed distance and reflection of points and directions all use the normalized normal,
 * and point reflection reuses direction reflection on the offset from the origin.
 */
package com.quavazo.simplymirrors.math;

public final class MirrorPlane {
    private final double x, y, z, nx, ny, nz;

    public MirrorPlane(double originX, double originY, double originZ,
                       double normalX, double normalY, double normalZ) {
        requireFinite(originX, originY, originZ, normalX, normalY, normalZ);
        // Nesting hypot gives the length without squaring the components directly, so large values
        // do not overflow; for example, (0, 0, 2) has length 2 and becomes (0, 0, 1).
        double length = Math.hypot(Math.hypot(normalX, normalY), normalZ);
        if (!Double.isFinite(length) || length < 1.0e-12)
            throw new IllegalArgumentException(
                "Mirror normal must have a finite, nonzero length");
        x = originX;
        y = originY;
        z = originZ;
        nx = normalX / length;
        ny = normalY / length;
        nz = normalZ / length;
    }

    public double signedDistance(double pointX, double pointY, double pointZ) {
        requireFinite(pointX, pointY, pointZ);
        // Positive on the side the normal points to: with origin (0, 0, 0) and normal (0, 0, 1),
        // the point (0, 0, 3) gives 3.
        return (pointX - x) * nx + (pointY - y) * ny + (pointZ - z) * nz;
    }

    public double[] reflectPoint(double pointX, double pointY, double pointZ) {
        requireFinite(pointX, pointY, pointZ);
        // Reflecting the offset and then adding the origin back mirrors about this plane rather
        // than about a parallel plane through zero.
        double[] offset = ReflectionTransform.reflectVector(pointX - x, pointY - y,
            pointZ - z, nx, ny, nz);
        return new double[]{offset[0] + x, offset[1] + y, offset[2] + z};
    }

    public double[] reflectDirection(double directionX, double directionY, double directionZ) {
        requireFinite(directionX, directionY, directionZ);
        return ReflectionTransform.reflectVector(
            directionX, directionY, directionZ, nx, ny, nz);
    }

    public boolean isFrontFacing(double pointX, double pointY, double pointZ,
                                 double tolerance) {
        requireFinite(tolerance);
        if (tolerance < 0) throw new IllegalArgumentException(
            "Tolerance cannot be negative");
        // The comparison is strictly greater, so points within tolerance of the plane count as not
        // in front.
        return signedDistance(pointX, pointY, pointZ) > tolerance;
    }

    private static void requireFinite(double... values) {
        for (double value : values)
            if (!Double.isFinite(value)) throw new IllegalArgumentException(
                "Coordinates must be finite");
    }
}
