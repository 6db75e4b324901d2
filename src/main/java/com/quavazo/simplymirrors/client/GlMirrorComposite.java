/*
 * Projects a mirror surface's four corners into clip space and draws them as two triangles. Each
 * fragment samples a reflection texture at its own screen position, so a screen-sized reflection
 * image shows only where the mirror lies. draw builds the shader program, vertex array and buffer
 * on first use. It then saves the GL bindings and toggles it changes and restores them in a
 * finally block, even when drawing throws. close frees the GL objects and zeroes their handles, so
 * the next draw rebuilds them; every call needs a current OpenGL context.
 */
package com.quavazo.simplymirrors.client;

import com.quavazo.simplymirrors.math.MirrorMatrices;
import com.quavazo.simplymirrors.math.MirrorSurface;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL33;

/**
 * Draws one mirror composite into the active framebuffer.
 */
public final class GlMirrorComposite implements AutoCloseable {
    /**
     * Zero means not built yet or closed; program, vao and vbo are created together in initialize
     * and cleared together in close.
     */
    private int program;
    private int vao;
    private int vbo;

    public void draw(
            int texture,
            int width,
            int height,
            float[] viewProjection,
            double cameraX,
            double cameraY,
            double cameraZ,
            MirrorSurface surface
    ) {
        // A zero program covers both first use and use after close.
        if (this.program == 0) {
            initialize();
        }

        // Bindings are read before anything changes so the finally block can put each one back.
        var activeProgram = GL33.glGetInteger(GL33.GL_CURRENT_PROGRAM);
        var activeVao = GL33.glGetInteger(GL33.GL_VERTEX_ARRAY_BINDING);
        var activeBuffer = GL33.glGetInteger(GL33.GL_ARRAY_BUFFER_BINDING);
        var activeUnit = GL33.glGetInteger(GL33.GL_ACTIVE_TEXTURE);

        // Unit 0 is made active first, so the saved 2D binding is the one on the unit that the
        // Reflection sampler uses and this method overwrites.
        GL33.glActiveTexture(GL33.GL_TEXTURE0);
        var activeTexture = GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_2D);
        // Sampler objects exist only with GL 3.3 or the ARB extension, so the sampler is queried
        // only then and the saved value is 0 otherwise.
        boolean hasSamplerObjects = GL.getCapabilities().OpenGL33
                || GL.getCapabilities().GL_ARB_sampler_objects;
        var activeSampler = hasSamplerObjects
                ? GL33.glGetInteger(GL33.GL_SAMPLER_BINDING)
                : 0;
        // A bound sampler object would override the texture's own filtering, so unit 0 draws
        // without one.
        if (hasSamplerObjects) {
            GL33.glBindSampler(0, 0);
        }

        var depthTest = GL33.glIsEnabled(GL33.GL_DEPTH_TEST);
        var cull = GL33.glIsEnabled(GL33.GL_CULL_FACE);
        var blend = GL33.glIsEnabled(GL33.GL_BLEND);
        var depthWrite = GL33.glGetBoolean(GL33.GL_DEPTH_WRITEMASK);
        var depthFunction = GL33.glGetInteger(GL33.GL_DEPTH_FUNC);

        try {
            // 24 floats hold six vertices of four clip-space components each.
            FloatBuffer vertices = BufferUtils.createFloatBuffer(24);
            var corners = surface.corners();
            // Corners 0-1-2 and 0-2-3 form two triangles sharing the 0–2 diagonal, covering the
            // quad without an index buffer.
            for (int index : new int[] {0, 1, 2, 0, 2, 3}) {
                var corner = corners[index];
                // The matrix is applied to camera-relative positions, with w = 1 because these are
                // points.
                var clip = MirrorMatrices.transform(
                        viewProjection,
                        corner[0] - cameraX,
                        corner[1] - cameraY,
                        corner[2] - cameraZ,
                        1.0);
                // Depth is pulled toward the viewer by 1e-5 of w, which is 1e-5 in NDC after the
                // divide. For example, clip z 0.5 with w 2 becomes 0.49998, giving NDC 0.24999
                // instead of 0.25, so the quad passes LEQUAL against geometry at the same depth.
                vertices.put((float) clip[0])
                        .put((float) clip[1])
                        .put((float) (clip[2] - clip[3] * 1.0e-5D))
                        .put((float) clip[3]);
            }
            // flip sets the limit to the 24 written floats and the position to 0, so glBufferData
            // uploads exactly those.
            vertices.flip();

            // Depth is tested but not written, so nearer geometry hides the mirror while the depth
            // buffer stays untouched. Culling is off so either winding draws, and blending is off
            // so the reflection replaces the pixels.
            GL33.glEnable(GL33.GL_DEPTH_TEST);
            GL33.glDepthFunc(GL33.GL_LEQUAL);
            GL33.glDepthMask(false);
            GL33.glDisable(GL33.GL_CULL_FACE);
            GL33.glDisable(GL33.GL_BLEND);

            GL33.glUseProgram(this.program);
            // Reflection reads unit 0; Size turns gl_FragCoord into texture coordinates, e.g.
            // fragment (960.5, 540.5) at 1920×1080 reads about (0.5, 0.5).
            GL33.glUniform1i(GL33.glGetUniformLocation(this.program, "Reflection"), 0);
            GL33.glUniform2f(GL33.glGetUniformLocation(this.program, "Size"), width, height);
            GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture);
            GL33.glBindVertexArray(this.vao);
            GL33.glBindBuffer(GL33.GL_ARRAY_BUFFER, this.vbo);
            // The buffer is re-uploaded every call because the corners move with the camera; the
            // VAO's attribute 0 already points at this buffer.
            GL33.glBufferData(GL33.GL_ARRAY_BUFFER, vertices, GL33.GL_STREAM_DRAW);
            GL33.glDrawArrays(GL33.GL_TRIANGLES, 0, 6);
        } finally {
            // The texture and sampler are rebound while unit 0 is still active, and only then is
            // the caller's active unit restored, so they land on the unit they were read from.
            GL33.glBindBuffer(GL33.GL_ARRAY_BUFFER, activeBuffer);
            GL33.glBindVertexArray(activeVao);
            GL33.glUseProgram(activeProgram);
            GL33.glBindTexture(GL33.GL_TEXTURE_2D, activeTexture);
            if (hasSamplerObjects) {
                GL33.glBindSampler(0, activeSampler);
            }
            GL33.glActiveTexture(activeUnit);
            GL33.glDepthMask(depthWrite);
            GL33.glDepthFunc(depthFunction);
            set(GL33.GL_DEPTH_TEST, depthTest);
            set(GL33.GL_CULL_FACE, cull);
            set(GL33.GL_BLEND, blend);
        }
    }

    /**
     * Restores a capability to the saved on or off state.
     */
    private static void set(int state, boolean enabled) {
        if (enabled) {
            GL33.glEnable(state);
        } else {
            GL33.glDisable(state);
        }
    }

    /**
     * Compiles a vertex shader that passes clip-space positions through and a fragment shader that
     * samples at screen coordinates. It links them with Position pinned to attribute 0 and wires
     * that attribute to four floats per 16-byte vertex in the VBO.
     */
    private void initialize() {
        int vertexShader = shader(GL33.GL_VERTEX_SHADER,
                "#version 150\nin vec4 Position;void main(){gl_Position=Position;}");
        int fragmentShader = shader(GL33.GL_FRAGMENT_SHADER,
                "#version 150\nuniform sampler2D Reflection;uniform vec2 Size;out vec4 FragColor;void main(){FragColor=texture(Reflection,gl_FragCoord.xy/Size);}");
        // Binding the new VAO and buffer would disturb the caller, so both bindings are saved and
        // put back in finally.
        var activeVao = GL33.glGetInteger(GL33.GL_VERTEX_ARRAY_BINDING);
        var activeBuffer = GL33.glGetInteger(GL33.GL_ARRAY_BUFFER_BINDING);
        try {
            this.program = GL33.glCreateProgram();
            GL33.glAttachShader(this.program, vertexShader);
            GL33.glAttachShader(this.program, fragmentShader);
            // Attribute locations take effect only at link time, so this must precede
            // glLinkProgram.
            GL33.glBindAttribLocation(this.program, 0, "Position");
            GL33.glLinkProgram(this.program);
            if (GL33.glGetProgrami(this.program, GL33.GL_LINK_STATUS) == GL33.GL_FALSE) {
                throw new IllegalStateException(GL33.glGetProgramInfoLog(this.program));
            }
            this.vao = GL33.glGenVertexArrays();
            this.vbo = GL33.glGenBuffers();
            GL33.glBindVertexArray(this.vao);
            GL33.glBindBuffer(GL33.GL_ARRAY_BUFFER, this.vbo);
            GL33.glVertexAttribPointer(
                    0,
                    4,
                    GL33.GL_FLOAT,
                    false,
                    16,
                    0L);
            GL33.glEnableVertexAttribArray(0);
        } finally {
            // Attached shaders are only marked for deletion and live on with the program; the same
            // step also frees them when linking fails.
            GL33.glDeleteShader(vertexShader);
            GL33.glDeleteShader(fragmentShader);
            GL33.glBindBuffer(GL33.GL_ARRAY_BUFFER, activeBuffer);
            GL33.glBindVertexArray(activeVao);
        }
    }

    /**
     * Compiles one stage; on failure it deletes the shader and throws with the compile log, so a
     * failed call leaves no shader object.
     */
    private static int shader(int type, String source) {
        int shader = GL33.glCreateShader(type);
        GL33.glShaderSource(shader, source);
        GL33.glCompileShader(shader);
        if (GL33.glGetShaderi(shader, GL33.GL_COMPILE_STATUS) == GL33.GL_FALSE) {
            var log = GL33.glGetShaderInfoLog(shader);
            GL33.glDeleteShader(shader);
            throw new IllegalStateException(log);
        }
        return shader;
    }

    @Override
    public void close() {
        // Only created handles are deleted, and zeroing them makes a repeated close do nothing and
        // makes draw rebuild everything.
        if (this.vbo != 0) GL33.glDeleteBuffers(this.vbo);
        if (this.vao != 0) GL33.glDeleteVertexArrays(this.vao);
        if (this.program != 0) GL33.glDeleteProgram(this.program);
        this.program = 0;
        this.vao = 0;
        this.vbo = 0;
    }
}
