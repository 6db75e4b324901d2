/*
 * Checks that ShaderRenderTargetSnapshot.capture zeroes the textures of targets the pack keeps
 * between frames, including the kept shadow target, and leaves targets the pack clears alone.
 * close must then write back every saved level, the min filter and full 32-bit integer texels. A
 * second test shows that a target texture with no storage makes capture throw before anything is
 * zeroed, leaving the draw framebuffer binding at 0. Each texture holds a known value per mip
 * level, so both levels can be checked after capture and after close.
 */
package com.quavazo.simplymirrors.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.shaderpack.properties.PackRenderTargetDirectives.RenderTargetSettings;
import net.irisshaders.iris.shaderpack.properties.PackRenderTargetDirectives;
import net.irisshaders.iris.shadows.ShadowRenderTargets;
import net.irisshaders.iris.targets.RenderTarget;
import net.irisshaders.iris.targets.RenderTargets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL33;

class ShaderRenderTargetSnapshotTest {
    @BeforeAll
    static void setUp() {
        Gl.init();
    }

    /** A 2x2 RGBA8 texture whose texels all hold value, with a 1x1 second level holding value + 1. */
    private static int colour(int value) {
        // Level 0 is 2x2 RGBA8, so 16 bytes.
        int texture = Gl.texture(GL33.GL_RGBA8, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, 2, 2, Gl.bytes(value, 16));
        // Level 1 holds value + 1, so a restore that mixed up the levels would show.
        GL33.glTexImage2D(GL33.GL_TEXTURE_2D, 1, GL33.GL_RGBA8, 1, 1, 0, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE,
            Gl.bytes(value + 1, 4));
        // A mipmap min filter makes both levels usable, and the test later changes it to check
        // that the filter is restored too.
        GL33.glTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MIN_FILTER, GL33.GL_NEAREST_MIPMAP_NEAREST);
        return texture;
    }

    /** Red of the first texel of each level of an RGBA8 texture, and its min filter. */
    private static int[] colourState(int texture) {
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture);
        int[] level0 = new int[4], level1 = new int[1];
        // UNSIGNED_INT_8_8_8_8 packs red into the top byte, so >>> 24 yields red. Index 3 is the
        // last of the four level-0 texels.
        GL33.glGetTexImage(GL33.GL_TEXTURE_2D, 0, GL33.GL_RGBA, GL33.GL_UNSIGNED_INT_8_8_8_8, level0);
        GL33.glGetTexImage(GL33.GL_TEXTURE_2D, 1, GL33.GL_RGBA, GL33.GL_UNSIGNED_INT_8_8_8_8, level1);
        return new int[]{level0[3] >>> 24, level1[0] >>> 24, GL33.glGetTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MIN_FILTER)};
    }

    private static int[] integerTexels(int texture) {
        int[] texels = new int[4];
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture);
        // RGBA_INTEGER with INT reads the 1x1 RGBA32I texel as four signed ints.
        GL33.glGetTexImage(GL33.GL_TEXTURE_2D, 0, GL33.GL_RGBA_INTEGER, GL33.GL_INT, texels);
        return texels;
    }

    /** A pipeline whose target i is cleared each frame if clear[i]; its shadow target 0 is cleared, 1 kept. */
    private static IrisRenderingPipeline pipeline(RenderTarget[] targets, boolean[] clear, RenderTarget... shadows) {
        var settings = new java.util.HashMap<Integer, RenderTargetSettings>();
        for (int i = 0; i < clear.length; i++) settings.put(i, new RenderTargetSettings(clear[i]));
        return new IrisRenderingPipeline(new RenderTargets(targets),
            new PackDirectives(new PackRenderTargetDirectives(settings)), new ShadowRenderTargets(Set.of(0), shadows));
    }

    @Test
    void keptTargetsAreClearedForTheReflectionAndRestoredAfter() throws Exception {
        // Each texture gets a distinct value, so the results cannot be confused.
        int kept = colour(10), shadow = colour(50), cleared = colour(30), shadowCleared = colour(60);
        int integer = Gl.texture(GL33.GL_RGBA32I, GL33.GL_RGBA_INTEGER, GL33.GL_INT, 1, 1, null);
        // A negative value and 1 << 20 do not fit in 8 bits, so the restore must keep full 32-bit
        // integers.
        GL33.glTexSubImage2D(GL33.GL_TEXTURE_2D, 0, 0, 0, 1, 1, GL33.GL_RGBA_INTEGER, GL33.GL_INT, new int[]{-7, 3, 1 << 20, 9});
        // Target 0 is kept and pairs the colour texture kept with integer. Target 1 is cleared.
        // shadowCleared sits at shadow index 0 and shadow at index 1.
        IrisRenderingPipeline pipeline = pipeline(new RenderTarget[]{new RenderTarget(kept, integer),
            new RenderTarget(cleared, cleared)}, new boolean[]{false, true},
            new RenderTarget(shadowCleared, shadowCleared), new RenderTarget(shadow, shadow));

        ShaderRenderTargetSnapshot snapshot = ShaderRenderTargetSnapshot.capture(pipeline);
        // Kept textures read 0 on both levels after capture, with their filter unchanged; cleared
        // ones still hold 30/31 and 60/61.
        assertArrayEquals(new int[]{0, 0, GL33.GL_NEAREST_MIPMAP_NEAREST}, colourState(kept));
        assertArrayEquals(new int[4], integerTexels(integer));
        assertArrayEquals(new int[]{0, 0, GL33.GL_NEAREST_MIPMAP_NEAREST}, colourState(shadow));
        assertArrayEquals(new int[]{30, 31, GL33.GL_NEAREST_MIPMAP_NEAREST}, colourState(cleared));
        assertArrayEquals(new int[]{60, 61, GL33.GL_NEAREST_MIPMAP_NEAREST}, colourState(shadowCleared));
        // The reflection renders into the kept target and changes its filter.
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, kept);
        GL33.glTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MIN_FILTER, GL33.GL_LINEAR);
        GL33.glTexSubImage2D(GL33.GL_TEXTURE_2D, 0, 0, 0, 1, 1, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, Gl.bytes(99, 4));

        snapshot.close();
        // close brings back 10/11 and the mipmap filter, the integer texel's four ints, and
        // shadow's 50/51.
        assertArrayEquals(new int[]{10, 11, GL33.GL_NEAREST_MIPMAP_NEAREST}, colourState(kept));
        assertArrayEquals(new int[]{-7, 3, 1 << 20, 9}, integerTexels(integer));
        assertArrayEquals(new int[]{50, 51, GL33.GL_NEAREST_MIPMAP_NEAREST}, colourState(shadow));
    }

    @Test
    void aTextureWithoutStorageFailsTheCaptureAndChangesNothing() {
        int kept = colour(10);
        // A generated name with nothing uploaded: binding makes it a 2D texture, but it has no
        // storage.
        int empty = GL33.glGenTextures();
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, empty);
        IrisRenderingPipeline pipeline = pipeline(new RenderTarget[]{new RenderTarget(kept, empty)}, new boolean[]{false});
        assertThrows(IllegalStateException.class, () -> ShaderRenderTargetSnapshot.capture(pipeline));
        // kept still reads 10/11, so capture zeroed nothing before it failed.
        assertArrayEquals(new int[]{10, 11, GL33.GL_NEAREST_MIPMAP_NEAREST}, colourState(kept));
        assertEquals(0, GL33.glGetInteger(GL33.GL_DRAW_FRAMEBUFFER_BINDING));
    }
}
