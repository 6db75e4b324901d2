package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for the game's camera: position and rotation; it culls nothing. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, -1);
    private boolean detached;

    public Vec3 position() {
        return position;
    }

    /** Turns the view space's axes into the world's: view space looks along -z. */
    public Quaternionf rotation() {
        return rotation;
    }

    /** The unit direction the camera looks in. */
    public Vector3f forwardVector() {
        return forwards;
    }

    private void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Yaw 0 looks along +z, yaw 90 along -x; positive pitch looks down. */
    private void setRotation(float yaw, float pitch) {
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0);
        rotation.transform(forwards.set(0, 0, -1));
    }

    /** The stand-in draws nothing, so it has nothing to cull. */
    private void prepareCullFrustum(Matrix4fc projection, Matrix4f view, Vec3 cameraPosition) {
    }
}
