/*
 * Swaps the shader uniforms that describe the camera for the values of a mirrored camera, then
 * puts the originals back. The constructor derives the reflected view and projection matrices with
 * their inverses, the change from the main view to the reflected view, and the eye offset, and
 * shadows() may add shadow matrices. Each upload() works on whichever program is bound: on its
 * first visit it captures that program's original values, then it writes the reflected ones.
 * restore() rebinds each visited program, writes its originals back and forgets them, so a later
 * upload captures fresh originals again.
 */
package com.quavazo.simplymirrors.math;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CameraUniformOverrides {
    /**
     * The position of each name is its index into matrices and shadowMatrices, so the two orders
     * must stay the same.
     */
    private static final String[] MATRICES =
        {"gbufferModelView", "gbufferModelViewInverse", "gbufferProjection", "gbufferProjectionInverse"};
    private static final String[] SHADOWS =
        {"shadowModelView", "shadowModelViewInverse", "shadowProjection", "shadowProjectionInverse"};
    /**
     * Each of these is treated as a direction and moved through viewChange with w set to zero, so
     * no translation is applied.
     */
    private static final String[] DIRECTIONS =
        {"sunPosition", "moonPosition", "shadowLightPosition", "upPosition"};
    private final Uniforms uniforms;
    private final float[][] matrices;
    private final float[] viewChange;
    private final double[] eye, delta;
    private float[][] shadowMatrices;
    /**
     * Keyed by program id in the order programs were first uploaded, and restore walks them in
     * that same order.
     */
    private final Map<Integer, Program> programs = new LinkedHashMap<>();

    public CameraUniformOverrides(Uniforms uniforms, float[] projection, float[] mainView,
                                  float[] reflectedView, double[] mainEye, double[] reflectedEye) {
        this.uniforms = uniforms;
        matrices = new float[][]{
            reflectedView.clone(), MirrorMatrices.inverse(reflectedView),
            projection.clone(), MirrorMatrices.inverse(projection)};
        // Reflected view times inverse main view maps a vector in main view space into reflected
        // view space, which is what the direction uniforms need.
        viewChange = MirrorMatrices.multiply(reflectedView, MirrorMatrices.inverse(mainView));
        eye = reflectedEye.clone();
        // For example, main eye (10, 64, -5) and reflected eye (6, 64, -5) give a delta of (-4, 0,
        // 0), which is later added to each program's own cameraPosition.
        delta = new double[]{eye[0] - mainEye[0], eye[1] - mainEye[1], eye[2] - mainEye[2]};
    }

    public void shadows(float[] modelView, float[] projection) {
        // A null for either argument turns shadow overrides off, and the arrays passed in are
        // stored as given, unlike the constructor's clones.
        shadowMatrices = modelView == null || projection == null ? null :
            new float[][]{modelView, MirrorMatrices.inverse(modelView),
                projection, MirrorMatrices.inverse(projection)};
    }

    public void upload() {
        int program = uniforms.currentProgram();
        // Program id 0 means nothing is bound, so nothing is captured or written.
        if (program == 0) return;
        Program state = programs.get(program);
        // Originals are read here, before the first write to this program, so they hold the
        // program's own values.
        if (state == null) programs.put(program, state = new Program(program));
        state.upload(false);
    }

    public void restore() {
        int current = uniforms.currentProgram();
        try {
            for (var entry : programs.entrySet()) {
                uniforms.bind(entry.getKey());
                entry.getValue().upload(true);
            }
        } finally {
            uniforms.bind(current);
            programs.clear();
        }
    }

    public interface Uniforms {
        int currentProgram();
        void bind(int program);
        float[] readFloats(int program, String name, int count);
        int[] readInts(int program, String name, int count);
        void writeFloats(int program, String name, float[] value);
        void writeInts(int program, String name, int[] value);
    }

    private final class Program {
        final int id;
        final Map<String, float[]> original = new LinkedHashMap<>(), reflected = new LinkedHashMap<>();
        int[] originalInt, reflectedInt;

        Program(int id) {
            this.id = id;
            // capture skips any name the program does not report, so only uniforms that exist are
            // overwritten and later restored.
            for (int i = 0; i < MATRICES.length; i++) capture(MATRICES[i], 16, matrices[i]);
            for (String name : SHADOWS) {
                // Only the shadow originals are saved now, and upload picks their reflected values
                // from the current shadowMatrices.
                float[] value = uniforms.readFloats(id, name, 16);
                if (value != null) original.put(name, value);
            }
            float[] camera = uniforms.readFloats(id, "cameraPosition", 3);
            if (camera != null) {
                float[] adjusted = camera.clone();
                // The offset is added to the program's own value instead of writing the reflected
                // eye directly, which keeps whatever base that value was measured from.
                for (int i = 0; i < 3; i++) adjusted[i] += delta[i];
                original.put("cameraPosition", camera);
                reflected.put("cameraPosition", adjusted);
            }
            capture("eyeAltitude", 1, new float[]{(float) eye[1]});
            // For example, an eye x of -2.25 floors to -3, which gives a fraction of 0.75 and a
            // cameraPositionInt x of -3.
            capture("cameraPositionFract", 3, new float[]{
                (float) (eye[0] - Math.floor(eye[0])),
                (float) (eye[1] - Math.floor(eye[1])),
                (float) (eye[2] - Math.floor(eye[2]))});
            // This is null when the program lacks the uniform, and in that case upload writes no
            // integer position in either direction.
            originalInt = uniforms.readInts(id, "cameraPositionInt", 3);
            reflectedInt = new int[]{
                (int) Math.floor(eye[0]), (int) Math.floor(eye[1]), (int) Math.floor(eye[2])};
            for (String name : DIRECTIONS) {
                float[] value = uniforms.readFloats(id, name, 3);
                if (value == null) continue;
                double[] reflected = MirrorMatrices.transform(
                    viewChange, value[0], value[1], value[2], 0);
                original.put(name, value);
                // The local variable reflected hides the field, so the field needs the qualified
                // name.
                Program.this.reflected.put(name, new float[]{
                    (float) reflected[0], (float) reflected[1], (float) reflected[2]});
            }
        }

        void capture(String name, int count, float[] value) {
            float[] original = uniforms.readFloats(id, name, count);
            if (original == null) return;
            this.original.put(name, original);
            reflected.put(name, value);
        }

        void upload(boolean restore) {
            // Runs on every upload, so a later shadows() call applies from the next upload, and
            // only to shadow uniforms the program had; after shadows(null) none are written.
            if (!restore) for (int i = 0; i < SHADOWS.length; i++)
                if (shadowMatrices == null) reflected.remove(SHADOWS[i]);
                else if (original.containsKey(SHADOWS[i])) reflected.put(SHADOWS[i], shadowMatrices[i]);
            // A restore writes the originals, shadow ones included, so every uniform that was
            // overwritten gets its earlier value back.
            for (var entry : restore ? original.entrySet() : reflected.entrySet())
                uniforms.writeFloats(id, entry.getKey(), entry.getValue());
            if (originalInt != null)
                uniforms.writeInts(id, "cameraPositionInt", restore ? originalInt : reflectedInt);
        }
    }
}
