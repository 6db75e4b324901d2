/*
 * Draws a mirror face's reflection texture with GlMirrorComposite into a framebuffer whose left
 * half has nearer depth, then reads pixels back. The face should show the texture only where the
 * depth test lets it through. Before the draw, the caller's GL state is set away from defaults, so
 * a composite that changed any recorded state without putting it back would fail the array
 * comparison.
 */
package com.quavazo.simplymirrors.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quavazo.simplymirrors.math.MirrorSurface;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL33;

class GlMirrorCompositeTest {
    /**
     * Records program, vertex array, array buffer, active unit, unit 0's 2D texture, depth
     * function, depth write mask, and whether depth test, face culling and blending are on. It
     * switches to unit 0 only to read that unit's binding, then switches back, so state() itself
     * leaves the active unit as it found it.
     */
    private static int[] state() {
        int unit = GL33.glGetInteger(GL33.GL_ACTIVE_TEXTURE);
        GL33.glActiveTexture(GL33.GL_TEXTURE0);
        int texture = GL33.glGetInteger(GL33.GL_TEXTURE_BINDING_2D);
        GL33.glActiveTexture(unit);
        return new int[]{GL33.glGetInteger(GL33.GL_CURRENT_PROGRAM), GL33.glGetInteger(GL33.GL_VERTEX_ARRAY_BINDING),
            GL33.glGetInteger(GL33.GL_ARRAY_BUFFER_BINDING), unit, texture, GL33.glGetInteger(GL33.GL_DEPTH_FUNC),
            GL33.glGetBoolean(GL33.GL_DEPTH_WRITEMASK) ? 1 : 0, GL33.glIsEnabled(GL33.GL_DEPTH_TEST) ? 1 : 0,
            GL33.glIsEnabled(GL33.GL_CULL_FACE) ? 1 : 0, GL33.glIsEnabled(GL33.GL_BLEND) ? 1 : 0};
    }

    @Test
    void theFaceShowsTheReflectionWhereNothingHidesItAndTheCallersStateStays() {
        Gl.init();
        Gl.framebuffer(32, 32);
        GL33.glClearColor(0, 0, 0, 1);
        GL33.glClear(GL33.GL_COLOR_BUFFER_BIT | GL33.GL_DEPTH_BUFFER_BIT);
        // Geometry nearer than the mirror covers the left half of the view.
        GL33.glEnable(GL33.GL_SCISSOR_TEST);
        // Clearing depth to 0 in columns 0-15 only makes that half nearer than any fragment; the
        // right half keeps depth 1 from the first clear.
        GL33.glScissor(0, 0, 16, 32);
        GL33.glClearDepth(0);
        GL33.glClear(GL33.GL_DEPTH_BUFFER_BIT);
        GL33.glDisable(GL33.GL_SCISSOR_TEST);
        // A 1x1 texture with every channel 200, so wherever the face is drawn, red reads 200.
        int reflection = Gl.texture(GL33.GL_RGBA8, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, 1, 1, Gl.bytes(200, 4));

        // The caller's state, set away from what the composite uses.
        GL33.glUseProgram(Gl.program("#version 330 core\nin vec2 position;\nvoid main() { gl_Position = vec4(position, 0.0, 1.0); }\n",
            "#version 330 core\nout vec4 color;\nvoid main() { color = vec4(1.0); }\n"));
        GL33.glBindVertexArray(GL33.glGenVertexArrays());
        GL33.glBindBuffer(GL33.GL_ARRAY_BUFFER, GL33.glGenBuffers());
        GL33.glActiveTexture(GL33.GL_TEXTURE3);
        // The caller never enables depth testing here. The hidden pixel at column 13 therefore
        // shows that the composite enables a depth test of its own, and the array check shows it
        // puts the caller's settings back.
        GL33.glDepthFunc(GL33.GL_GREATER);
        GL33.glEnable(GL33.GL_CULL_FACE);
        GL33.glEnable(GL33.GL_BLEND);
        int[] before = state();

        // The eye 2 blocks in front of block (0,0,0)'s -z face, looking along +z: the main
        // projection times the view rotation, as the pass builds it.
        float[] viewProjection = new Matrix4f().perspective((float) Math.PI / 2, 1, 0.05f, 100)
            .mul(new Matrix4f().rotationY((float) Math.PI)).get(new float[16]);
        try (GlMirrorComposite composite = new GlMirrorComposite()) {
            // The face is 2 blocks from the eye and half a block wide on each side. With tan(45°)
            // = 1 that gives NDC ±0.5/2 = ±0.25, which is ±4 pixels around 16, so columns and rows
            // 12 to 19.
            composite.draw(reflection, 32, 32, viewProjection, 0.5, 0.5, -2, new MirrorSurface(0, 0, 0, 0, -1));
            // The state check sits inside the try, before close, so it covers what draw alone
            // leaves behind.
            assertArrayEquals(before, state());
        }
        // The face covers pixels 12 to 19 on both axes.
        assertEquals(200, Gl.red(18, 16));
        assertEquals(0, Gl.red(13, 16), "hidden by nearer geometry");
        // Column 21 and row 10 fall just outside the 12-19 square, so both keep the black clear
        // colour.
        assertEquals(0, Gl.red(21, 16));
        assertEquals(0, Gl.red(18, 10));
    }
}
