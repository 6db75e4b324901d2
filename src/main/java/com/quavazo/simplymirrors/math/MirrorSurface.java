/*
 * Describes one face of a block as a mirror, holding the block coordinates, an axis-aligned unit
 * normal and the centre of the face. From these it builds a MirrorPlane, a text key shared by
 * coplanar faces, and the four corners of a quad laid on the face.
 */
package com.quavazo.simplymirrors.math;

public final class MirrorSurface {
    public final int x, y, z, nx, ny, nz;
    public final double cx, cy, cz;

    public MirrorSurface(int mirrorX, int mirrorY, int mirrorZ, int normalX, int normalZ) {
        this(mirrorX, mirrorY, mirrorZ, normalX, 0, normalZ);
    }

    public MirrorSurface(int mirrorX, int mirrorY, int mirrorZ,
                         int normalX, int normalY, int normalZ) {
        // Exactly one component may be 1 or -1, so (0, 0, 0), (1, 1, 0) and (2, 0, 0) all fail.
        if (Math.abs(normalX) + Math.abs(normalY) + Math.abs(normalZ) != 1)
            throw new IllegalArgumentException("Expected a cube-face normal");
        x = mirrorX;
        y = mirrorY;
        z = mirrorZ;
        nx = normalX;
        ny = normalY;
        nz = normalZ;
        // Block x 3 with nx 1 gives 4.0, the +x side of the block, and with nx -1 it gives 3.0.
        cx = x + 0.5 + nx * 0.5;
        cy = y + 0.5 + ny * 0.5;
        cz = z + 0.5 + nz * 0.5;
    }

    public static MirrorSurface[] faces(int x, int y, int z) {
        return new MirrorSurface[]{
            new MirrorSurface(x, y, z, 0, 0, -1),
            new MirrorSurface(x, y, z, 0, 0, 1),
            new MirrorSurface(x, y, z, -1, 0, 0),
            new MirrorSurface(x, y, z, 1, 0, 0),
            new MirrorSurface(x, y, z, 0, 1, 0),
            new MirrorSurface(x, y, z, 0, -1, 0)};
    }

    public MirrorPlane plane() {
        return new MirrorPlane(cx, cy, cz, nx, ny, nz);
    }

    public String planeKey() {
        // The key is the normal plus the plane's distance from zero in sixteenths; for example,
        // the +x face of block x 3 gives "1:0:0:64".
        return nx + ":" + ny + ":" + nz + ":" + Math.round((nx * cx + ny * cy + nz * cz) * 16);
    }

    public double[][] corners() {
        // For side faces a is the horizontal tangent and b points up, while for up or down faces
        // both tangents lie in x and z.
        double ax = ny == 0 ? -nz * 0.5 : 0.5;
        double az = ny == 0 ? nx * 0.5 : 0;
        double bx = ny == 0 ? 0.5 : 0;
        double bz = ny * 0.5;
        // The quad is moved 0.001 along the normal so it sits just off the block face.
        double ox = cx + nx * 0.001;
        double oy = cy + ny * 0.001;
        double oz = cz + nz * 0.001;
        return new double[][]{
            {ox + ax, oy - bx, oz + az - bz},
            {ox - ax, oy - bx, oz - az - bz},
            {ox - ax, oy + bx, oz - az + bz},
            {ox + ax, oy + bx, oz + az + bz}};
    }
}
