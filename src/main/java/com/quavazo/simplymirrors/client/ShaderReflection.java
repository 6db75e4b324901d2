package com.quavazo.simplymirrors.client;

import com.quavazo.simplymirrors.math.CameraUniformOverrides;
import com.quavazo.simplymirrors.math.ShaderClippingTransformation;

import java.util.Arrays;

import org.lwjgl.opengl.GL33;

/**
 * The state of the reflection that renders now, for the mixins. Under an Iris shader pack it also
 * gives the pack's programs the reflected camera and the mirror's clip plane, and keeps Iris' own
 * state as it was for the main view.
 */
public final class ShaderReflection {
    /**
     * The reflection camera while a reflection renders, handed out as the main camera; else null.
     */
    public static Object camera;
    /** Whether begin turned clip distance 0 on and no pass holds it off now; shader packs only. */
    private static boolean clipping;
    private static ShaderRenderTargetSnapshot snapshot;
    private static IrisCameraState state;
    /** Built last in begin, so it is set only once everything else is. */
    private static CameraUniformOverrides overrides;
    /** The mirror plane in the reflection's clip space, for ShaderClippingTransformation's uniform. */
    private static float[] plane;

    private ShaderReflection() {}

    /**
     * Starts a reflection. With a shader pack in use it also keeps the pack's history targets and
     * Iris' camera state, and turns clip distance 0 on. Matrices are column-major float[16]; the
     * eyes are world positions; plane is the mirror plane in the reflection's clip space.
     */
    static void begin(float[] projection, float[] mainView, float[] reflectedView, double[] mainEye,
                      double[] reflectedEye, float[] plane, Object camera) {
        ShaderReflection.camera = camera;
        if (!shaderPackInUse()) return;
        GL33.glEnable(GL33.GL_CLIP_DISTANCE0);
        clipping = true;
        snapshot = ShaderRenderTargetSnapshot.capture();
        state = IrisCameraState.capture();
        ShaderReflection.plane = plane.clone();
        overrides = new CameraUniformOverrides(
            new GlUniforms(), projection, mainView, reflectedView, mainEye, reflectedEye);
    }

    /**
     * Undoes begin in reverse: every step runs even when one throws, and the first failure is
     * thrown at the end with later ones suppressed.
     */
    static void end() {
        Throwable failure = null;
        Runnable[] steps = {
            () -> {
                if (overrides != null) overrides.restore();
            },
            () -> {
                if (state != null) state.restore();
            },
            () -> {
                if (snapshot != null) snapshot.close();
            },
            () -> {
                if (clipping) GL33.glDisable(GL33.GL_CLIP_DISTANCE0);
            }};
        for (Runnable step : steps) {
            try {
                step.run();
            } catch (RuntimeException | Error problem) {
                if (failure == null) failure = problem;
                else failure.addSuppressed(problem);
            }
        }
        overrides = null;
        state = null;
        snapshot = null;
        clipping = false;
        plane = null;
        camera = null;
        if (failure instanceof Error error) throw error;
        if (failure != null) throw (RuntimeException) failure;
    }

    /** True between begin and end with a shader pack in use. */
    public static boolean reflecting() {
        return overrides != null;
    }

    /**
     * Before Iris updates a program's uniforms: Iris sees the main camera, so the values it
     * caches stay those of the main view.
     */
    public static void beforeUniforms() {
        if (overrides != null) state.useMain();
    }

    /** After Iris updated a program's uniforms: the reflected values go over them. */
    public static void afterUniforms() {
        if (overrides == null) return;
        overrides.shadows(state.shadowView(), state.shadowProjection());
        upload();
        state.useReflected();
    }

    /** Writes the reflected camera and the plane to the bound program. */
    public static void upload() {
        if (overrides == null) return;
        overrides.upload();
        int program = GL33.glGetInteger(GL33.GL_CURRENT_PROGRAM);
        int location = program == 0 ? -1
            : GL33.glGetUniformLocation(program, ShaderClippingTransformation.PLANE_UNIFORM);
        if (location >= 0) GL33.glUniform4fv(location, plane);
    }

    /** Turns the mirror's clipping off for a pass; returns whether it was on. */
    public static boolean suspend() {
        boolean on = clipping;
        if (on) GL33.glDisable(GL33.GL_CLIP_DISTANCE0);
        clipping = false;
        return on;
    }

    /** Puts the clipping back as suspend found it. */
    public static void resume(boolean on) {
        if (!on || overrides == null) return;
        GL33.glEnable(GL33.GL_CLIP_DISTANCE0);
        clipping = true;
    }

    /** Whether Iris is present and its pipeline is that of a shader pack. */
    private static boolean shaderPackInUse() {
        try {
            Object manager = Class.forName("net.irisshaders.iris.Iris").getMethod("getPipelineManager").invoke(null);
            Object pipeline = manager.getClass().getMethod("getPipelineNullable").invoke(manager);
            return Class.forName("net.irisshaders.iris.pipeline.IrisRenderingPipeline").isInstance(pipeline);
        } catch (ClassNotFoundException absent) {
            return false;
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot read the shader pipeline", failure);
        }
    }

    /** Uniforms of GL programs, by name; a program that lacks one reads null and ignores writes. */
    private static final class GlUniforms implements CameraUniformOverrides.Uniforms {
        @Override
        public int currentProgram() {
            return GL33.glGetInteger(GL33.GL_CURRENT_PROGRAM);
        }

        @Override
        public void bind(int program) {
            GL33.glUseProgram(program);
        }

        @Override
        public float[] readFloats(int program, String name, int count) {
            int location = GL33.glGetUniformLocation(program, name);
            if (location < 0) return null;
            // Room for the largest uniform read here, a mat4, whatever type the program declared.
            float[] value = new float[16];
            GL33.glGetUniformfv(program, location, value);
            return Arrays.copyOf(value, count);
        }

        @Override
        public int[] readInts(int program, String name, int count) {
            int location = GL33.glGetUniformLocation(program, name);
            if (location < 0) return null;
            int[] value = new int[16];
            GL33.glGetUniformiv(program, location, value);
            return Arrays.copyOf(value, count);
        }

        /** By size: 1 float, 3 floats (vec3), 16 floats (mat4). */
        @Override
        public void writeFloats(int program, String name, float[] value) {
            int location = GL33.glGetUniformLocation(program, name);
            if (location < 0) return;
            if (value.length == 1) GL33.glUniform1f(location, value[0]);
            else if (value.length == 3) GL33.glUniform3fv(location, value);
            else GL33.glUniformMatrix4fv(location, false, value);
        }

        @Override
        public void writeInts(int program, String name, int[] value) {
            int location = GL33.glGetUniformLocation(program, name);
            if (location >= 0) GL33.glUniform3iv(location, value);
        }
    }
}
