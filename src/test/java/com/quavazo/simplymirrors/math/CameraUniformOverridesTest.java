/*
 * Tests CameraUniformOverrides against an in-memory Uniforms that stores values per program and
 * logs binds, reads and writes in order. upload acts on the currently bound program, except
 * program 0. It reads that program's originals and writes the reflected camera over them: the view
 * matrix, the camera position shifted by the eye offset in both float and int form, the sun
 * direction turned into the reflected view, and the shadow view once one is given. restore writes
 * the originals back, binding each program in upload order, and finally rebinds the program that
 * was current, even when a write throws.
 */
package com.quavazo.simplymirrors.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class CameraUniformOverridesTest {
    private static final Matrix4f MAIN_VIEW = new Matrix4f().rotationY(0.4f);
    private static final Matrix4f REFLECTED_VIEW = new Matrix4f().rotationY(-1.1f).rotateX(0.2f);
    private static final float[] PROJECTION = new Matrix4f().perspective(1.2f, 1.5f, 0.05f, 256).get(new float[16]);

    /** Uniforms by program and name, every call logged; writing the name in failing throws. */
    private static final class Recording implements CameraUniformOverrides.Uniforms {
        /**
         * Float uniforms per program, by name; the arrays are the values the overrides read and
         * write.
         */
        final Map<Integer, Map<String, float[]>> floats = new HashMap<>();
        /**
         * One int array per program, returned whatever name is asked for.
         */
        final Map<Integer, int[]> ints = new HashMap<>();
        /**
         * Every bind, float read and float write, in call order.
         */
        final List<String> log = new ArrayList<>();
        /**
         * The program that currentProgram reports as bound.
         */
        int current;
        /**
         * Name whose float write throws; null means no write fails.
         */
        String failing;

        void declare(int program, String name, float... value) {
            floats.computeIfAbsent(program, key -> new HashMap<>()).put(name, value);
        }

        float[] get(int program, String name) {
            return floats.get(program).get(name);
        }

        public int currentProgram() {
            return current;
        }

        public void bind(int program) {
            log.add("bind " + program);
            current = program;
        }

        public float[] readFloats(int program, String name, int count) {
            log.add("read " + program + " " + name);
            // An undeclared program or name reads as null; otherwise the caller gets a copy, not
            // the stored array.
            float[] value = floats.getOrDefault(program, Map.of()).get(name);
            return value == null ? null : value.clone();
        }

        public int[] readInts(int program, String name, int count) {
            return ints.containsKey(program) ? ints.get(program).clone() : null;
        }

        public void writeFloats(int program, String name, float[] value) {
            // Throws before logging, so a failed write leaves no entry in log.
            if (name.equals(failing)) throw new IllegalStateException("write failed");
            log.add("write " + program + " " + name);
            floats.get(program).put(name, value);
        }

        public void writeInts(int program, String name, int[] value) {
            ints.put(program, value);
        }
    }

    private static CameraUniformOverrides overrides(Recording uniforms) {
        // The reflected eye is 4 blocks towards -x from the main eye.
        return new CameraUniformOverrides(uniforms, PROJECTION, MAIN_VIEW.get(new float[16]),
            REFLECTED_VIEW.get(new float[16]), new double[]{0.75, 64.5, 5}, new double[]{-3.25, 64.5, 5});
    }

    @Test
    void uploadWritesTheReflectedCameraOverTheOriginals() {
        Recording uniforms = new Recording();
        float[] shadowView = new Matrix4f().rotationX(1).get(new float[16]);
        uniforms.declare(7, "gbufferModelView", MAIN_VIEW.get(new float[16]));
        uniforms.declare(7, "cameraPosition", 100.75f, 64.5f, 5);
        uniforms.declare(7, "sunPosition", 0, 100, 0);
        uniforms.declare(7, "eyeAltitude", 64.5f);
        uniforms.declare(7, "cameraPositionFract", 0.75f, 0.5f, 0);
        uniforms.declare(7, "shadowModelView", shadowView);
        uniforms.ints.put(7, new int[]{0, 64, 5});
        CameraUniformOverrides overrides = overrides(uniforms);

        // Program 0 gets no reads and no writes.
        uniforms.current = 0;
        overrides.upload();
        assertTrue(uniforms.log.isEmpty(), "program 0 is skipped");

        uniforms.current = 7;
        // Passing null for the shadow view leaves the shadow uniforms alone.
        overrides.shadows(null, PROJECTION);
        overrides.upload();
        assertArrayEquals(REFLECTED_VIEW.get(new float[16]), uniforms.get(7, "gbufferModelView"));
        // The -4 eye offset is added to the program's own value: 100.75 - 4 = 96.75, not the -3.25
        // eye itself.
        assertArrayEquals(new float[]{96.75f, 64.5f, 5}, uniforms.get(7, "cameraPosition"));
        // A whole-block offset leaves the fractional part alone, and the int form moves from 0 to
        // -4.
        assertArrayEquals(new float[]{0.75f, 0.5f, 0}, uniforms.get(7, "cameraPositionFract"));
        assertArrayEquals(new int[]{-4, 64, 5}, uniforms.ints.get(7));
        // The inverse main view takes the sun direction back to world space, and the reflected
        // view turns it again; transformDirection ignores translation.
        Vector3f sun = new Matrix4f(REFLECTED_VIEW).mul(new Matrix4f(MAIN_VIEW).invert())
            .transformDirection(new Vector3f(0, 100, 0));
        assertArrayEquals(new float[]{sun.x, sun.y, sun.z}, uniforms.get(7, "sunPosition"), 1e-4f);
        assertArrayEquals(shadowView, uniforms.get(7, "shadowModelView"), "shadows(null, ...) leaves them alone");

        float[] reflectedShadow = new Matrix4f().rotationX(-1).get(new float[16]);
        // A non-null shadow view is written on the next upload.
        overrides.shadows(reflectedShadow, PROJECTION);
        overrides.upload();
        assertArrayEquals(reflectedShadow, uniforms.get(7, "shadowModelView"));
    }

    @Test
    void restorePutsOriginalsBackInOrderAndRebindsEvenWhenAWriteFails() {
        Recording uniforms = new Recording();
        // Each program's cameraPosition starts as (program, 64, 5), so the restored values show
        // which program they came from.
        for (int program : new int[]{9, 7}) uniforms.declare(program, "cameraPosition", program, 64, 5);
        CameraUniformOverrides overrides = overrides(uniforms);
        for (int program : new int[]{9, 7}) {
            uniforms.current = program;
            overrides.upload();
        }
        // Program 3 is current before restore, so the last bind in the log must be back to 3.
        uniforms.current = 3;
        uniforms.log.clear();
        overrides.restore();
        // Each program is bound just before its write, in the order they were uploaded, 9 then 7.
        assertEquals(List.of("bind 9", "write 9 cameraPosition", "bind 7", "write 7 cameraPosition", "bind 3"), uniforms.log);
        assertArrayEquals(new float[]{9, 64, 5}, uniforms.get(9, "cameraPosition"));

        uniforms.current = 9;
        overrides.upload();
        uniforms.current = 3;
        // Every cameraPosition write now throws, yet program 3 must end up bound again.
        uniforms.failing = "cameraPosition";
        assertThrows(IllegalStateException.class, overrides::restore);
        assertEquals(3, uniforms.current);
    }
}
