/*
 * Patches a shader-pack style program with ShaderClippingTransformation, compiles it on a real
 * context, and drives ShaderReflection through begin, beforeUniforms, afterUniforms, suspend,
 * resume and end against Iris' captured rendering state. With a pipeline set, the reflected view,
 * the reflected eye position and the clip plane reach the program's uniforms, and clip distance 0
 * cuts the drawn quad. end then puts the main camera's values and the clip state back. With no
 * pipeline, only the camera name is recorded, and neither the uniforms nor the clip distance
 * change. Both tests share the program and quad built once in setUp, and the call order matters
 * throughout.
 */
package com.quavazo.simplymirrors.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavazo.simplymirrors.math.ShaderClippingTransformation;

import java.util.Map;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.shaderpack.properties.PackRenderTargetDirectives;
import net.irisshaders.iris.targets.RenderTargets;
import net.irisshaders.iris.uniforms.CapturedRenderingState;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL33;

class ShaderReflectionTest {
    private static final Matrix4f MAIN = new Matrix4f().rotationY(0.4f);
    /**
     * The reflected view includes a mirror scale on x, so it cannot be mistaken for any rotation
     * of the main view.
     */
    private static final Matrix4f REFLECTED = new Matrix4f().rotationY(-1.1f).scale(-1, 1, 1);
    private static final Matrix4f PROJECTION = new Matrix4f().perspective(1.2f, 1, 0.05f, 256);
    /**
     * The patched vertex stage writes dot(gl_Position, plane) to clip distance 0. With (1, 0, 0,
     * 0) that is clip-space x: negative on the left half, which is cut, and non-negative on the
     * right half, which is kept.
     */
    private static final float[] PLANE = {1, 0, 0, 0};
    /**
     * Iris' shared singleton. Tests overwrite its view and projection, so each test sets what it
     * needs before begin.
     */
    private static final CapturedRenderingState IRIS = CapturedRenderingState.INSTANCE;
    /**
     * Program handle set once in setUp and left in use by both tests.
     */
    private static int program;

    /** A pack's program as Iris hands it over, patched, drawing a quad over the whole view. */
    @BeforeAll
    static void setUp() {
        Gl.init();
        Gl.framebuffer(16, 16);
        // The stage constants key the source map, and the patched sources are read back with the
        // same constants.
        enum Stage { VERTEX, FRAGMENT }
        // The vertex stage feeds all three uniforms into data, and the fragment stage uses data,
        // so the linker keeps every uniform active. Otherwise a dropped uniform would have
        // location -1. Since color is 1.0 + abs(data), red is at least 1 and clamps to 255 in
        // RGBA8.
        var sources = ShaderClippingTransformation.transformProgram("SODIUM", "gbuffers_terrain", Map.of(
            Stage.VERTEX, "#version 330 core\nuniform mat4 gbufferModelView;\nuniform vec3 cameraPosition;\n"
                + "uniform vec3 sunPosition;\nin vec2 position;\nout vec4 data;\nvoid main() {\n"
                + "    data = gbufferModelView * vec4(cameraPosition + sunPosition, 1.0);\n"
                + "    gl_Position = vec4(position, 0.0, 1.0);\n}\n",
            Stage.FRAGMENT, "#version 330 core\nin vec4 data;\nout vec4 color;\nvoid main() { color = vec4(1.0) + abs(data); }\n"));
        program = Gl.program(sources.get(Stage.VERTEX), sources.get(Stage.FRAGMENT));
        GL33.glBindVertexArray(GL33.glGenVertexArrays());
        GL33.glBindBuffer(GL33.GL_ARRAY_BUFFER, GL33.glGenBuffers());
        // Two triangles spanning -1..1 on both axes, which covers the whole 16x16 view.
        GL33.glBufferData(GL33.GL_ARRAY_BUFFER, new float[]{-1, -1, 1, -1, 1, 1, -1, -1, 1, 1, -1, 1}, GL33.GL_STATIC_DRAW);
        // Attribute 0 is the slot Gl.program bound to "position".
        GL33.glVertexAttribPointer(0, 2, GL33.GL_FLOAT, false, 0, 0L);
        GL33.glEnableVertexAttribArray(0);
        GL33.glUseProgram(program);
    }

    /** Writes the main camera's values, as Iris does when it updates the program. */
    private static void irisUpdates() {
        // glUniform calls write to the program in use, which is program from setUp. cameraPosition
        // here equals the main eye later given to begin.
        GL33.glUniformMatrix4fv(GL33.glGetUniformLocation(program, "gbufferModelView"), false, MAIN.get(new float[16]));
        GL33.glUniform3f(GL33.glGetUniformLocation(program, "cameraPosition"), 0.75f, 64.5f, 5);
        GL33.glUniform3f(GL33.glGetUniformLocation(program, "sunPosition"), 0, 100, 0);
    }

    /**
     * glGetUniformfv writes as many floats as the uniform holds; 16 fits a mat4, and copyOf trims
     * the result to count so vec3 and vec4 values compare directly.
     */
    private static float[] uniform(String name, int count) {
        float[] value = new float[16];
        GL33.glGetUniformfv(program, GL33.glGetUniformLocation(program, name), value);
        return java.util.Arrays.copyOf(value, count);
    }

    /** Pixels drawn in the left and the right half of the view. */
    private static int[] draw() {
        // Samples column 3, in the left half, and column 12, in the right half, both on row 8.
        GL33.glClear(GL33.GL_COLOR_BUFFER_BIT);
        GL33.glDrawArrays(GL33.GL_TRIANGLES, 0, 6);
        return new int[]{Gl.red(3, 8), Gl.red(12, 8)};
    }

    private static void begin() {
        // Passes the projection, main view, reflected view, main eye, reflected eye, plane and
        // camera name. The reflected eye is 4 blocks towards -x: 0.75 - 4 = -3.25.
        ShaderReflection.begin(PROJECTION.get(new float[16]), MAIN.get(new float[16]), REFLECTED.get(new float[16]),
            new double[]{0.75, 64.5, 5}, new double[]{-3.25, 64.5, 5}, PLANE, "camera");
    }

    @Test
    void shaderPackProgramsGetTheReflectedCameraAndThePlane() {
        // Seeds Iris with the main camera, so the values present at begin are the main ones.
        IRIS.setGbufferModelView(new Matrix4f(MAIN));
        IRIS.setGbufferProjection(new Matrix4f(PROJECTION));
        // A non-null pipeline is what turns reflecting on; the second test sets null and
        // reflecting stays false.
        Iris.getPipelineManager().setPipeline(new IrisRenderingPipeline(new RenderTargets(),
            new PackDirectives(new PackRenderTargetDirectives(Map.of())), null));
        irisUpdates();

        begin();
        assertTrue(ShaderReflection.reflecting());
        assertEquals("camera", ShaderReflection.camera);
        // Iris captures the reflection camera as the game renders the reflected level.
        IRIS.setGbufferModelView(new Matrix4f(REFLECTED));
        // beforeUniforms puts the main view back into Iris before Iris writes uniforms.
        // afterUniforms then restores the reflected view in Iris and writes the reflected values
        // over what irisUpdates just set.
        ShaderReflection.beforeUniforms();
        assertEquals(MAIN, IRIS.getGbufferModelView());
        irisUpdates();
        ShaderReflection.afterUniforms();
        assertEquals(REFLECTED, IRIS.getGbufferModelView());
        // Although irisUpdates wrote the main values last, the program now holds the reflected
        // view, the reflected eye position and the plane.
        assertArrayEquals(REFLECTED.get(new float[16]), uniform("gbufferModelView", 16));
        assertArrayEquals(new float[]{-3.25f, 64.5f, 5}, uniform("cameraPosition", 3));
        assertArrayEquals(PLANE, uniform(ShaderClippingTransformation.PLANE_UNIFORM, 4));
        // The plane keeps the right half. (Mesa's software drivers clip by the distance even
        // while it is disabled, so only the enabled case is drawn.)
        assertArrayEquals(new int[]{0, 255}, draw());

        // suspend reports true and turns clip distance 0 off; resume(true) turns it back on.
        assertTrue(ShaderReflection.suspend());
        assertFalse(GL33.glIsEnabled(GL33.GL_CLIP_DISTANCE0));
        ShaderReflection.resume(true);
        assertTrue(GL33.glIsEnabled(GL33.GL_CLIP_DISTANCE0));

        // end clears the reflecting flag and the camera name, turns clipping off, returns Iris to
        // the main view and writes the main uniform values back into the program.
        ShaderReflection.end();
        assertFalse(ShaderReflection.reflecting());
        assertNull(ShaderReflection.camera);
        assertFalse(GL33.glIsEnabled(GL33.GL_CLIP_DISTANCE0));
        assertEquals(MAIN, IRIS.getGbufferModelView());
        assertArrayEquals(MAIN.get(new float[16]), uniform("gbufferModelView", 16));
        assertArrayEquals(new float[]{0.75f, 64.5f, 5}, uniform("cameraPosition", 3));
        // sunPosition still holds the value irisUpdates last wrote, so end leaves it as it was.
        assertArrayEquals(new float[]{0, 100, 0}, uniform("sunPosition", 3));
    }

    @Test
    void withoutAShaderPackOnlyTheCameraIsSet() {
        // With no pipeline, begin only records the camera name.
        Iris.getPipelineManager().setPipeline(null);
        irisUpdates();
        begin();
        assertEquals("camera", ShaderReflection.camera);
        assertFalse(ShaderReflection.reflecting());
        ShaderReflection.beforeUniforms();
        ShaderReflection.afterUniforms();
        // With no pipeline, none of these calls touch the program: gbufferModelView keeps the main
        // view, and suspend reports false.
        ShaderReflection.upload();
        assertFalse(ShaderReflection.suspend());
        assertArrayEquals(MAIN.get(new float[16]), uniform("gbufferModelView", 16));
        assertFalse(GL33.glIsEnabled(GL33.GL_CLIP_DISTANCE0));
        ShaderReflection.end();
        assertNull(ShaderReflection.camera);
    }
}
