/*
 * Opens Camera's private position, rotation, detached flag and cull frustum setup to mod code,
 * through methods that Mixin generates on the Camera class.
 */
package com.quavazo.simplymirrors.client.mixin;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Camera.class)
public interface CameraAccessor {
    @Invoker("setPosition")
    void simplymirrors$position(Vec3 position);

    @Invoker("setRotation")
    void simplymirrors$rotation(float yaw, float pitch);

    /**
     * An accessor that takes one argument and returns void is generated as a setter, so this
     * writes the detached field.
     */
    @Accessor("detached")
    void simplymirrors$detached(boolean detached);

    @Invoker("prepareCullFrustum")
    void simplymirrors$frustum(
        Matrix4fc projection,
        Matrix4f view,
        Vec3 cameraPosition
    );
}
