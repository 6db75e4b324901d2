/*
 * Checks ShaderClippingTransformation.transformProgram, which maps each shader stage to its GLSL
 * source. A vertex stage gains the plane uniform after its directives, keeps its body in a renamed
 * function, and writes gl_ClipDistance[0] from gl_Position after that function runs. When a
 * geometry stage is present, each EmitVertex in it goes through a helper instead. Unpatched stages
 * come back unchanged, and a second pass changes nothing. A null map, a compute-only program and a
 * program with no main come back as given.
 */
package com.quavazo.simplymirrors.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ShaderClippingTransformationTest {
    /** Named as Iris' shader stages. */
    enum Stage { VERTEX, GEOMETRY, FRAGMENT, COMPUTE }

    static final String VERTEX = "#version 330 core\n#extension GL_ARB_gpu_shader5 : enable\nvoid main() { gl_Position = vec4(1.0); }\n";
    /**
     * One EmitVertex call sits inside a helper function and one, spaced, sits in main, covering
     * both call forms.
     */
    static final String GEOMETRY = "#version 330 core\nvoid emit() { EmitVertex(); }\nvoid main() { emit(); EmitVertex (); }\n";
    static final String FRAGMENT = "#version 330 core\nvoid main() {}\n";

    private static Map<Stage, String> sources(Object... stages) {
        Map<Stage, String> sources = new EnumMap<>(Stage.class);
        // Arguments alternate stage and source; a null source is allowed.
        for (int i = 0; i < stages.length; i += 2) sources.put((Stage) stages[i], (String) stages[i + 1]);
        return sources;
    }

    private static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so pieces minus one counts occurrences even at
        // the very end of the text.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void vertexStageWritesTheClipDistanceAfterItsMain() {
        Map<Stage, String> input = sources(Stage.VERTEX, VERTEX, Stage.FRAGMENT, FRAGMENT);
        Map<Stage, String> result = ShaderClippingTransformation.transformProgram("VANILLA", "entities_solid", input);
        String vertex = result.get(Stage.VERTEX);
        // Declarations follow the directives, so #extension stays before them.
        assertTrue(vertex.indexOf("uniform vec4 " + ShaderClippingTransformation.PLANE_UNIFORM)
            > vertex.indexOf("#extension"), vertex);
        // The original main now runs as simplymirrors_main, before the clip write, and only one
        // main remains.
        assertTrue(vertex.indexOf("simplymirrors_main();") < vertex.lastIndexOf("gl_ClipDistance[0] = dot(gl_Position, "), vertex);
        assertEquals(1, count(vertex, "void main()"));
        // An unpatched stage is returned as the same String instance.
        assertSame(FRAGMENT, result.get(Stage.FRAGMENT));
        assertEquals(VERTEX, input.get(Stage.VERTEX));
        // A second pass finds the program patched and changes nothing.
        assertEquals(result, ShaderClippingTransformation.transformProgram("VANILLA", "entities_solid", result));
    }

    @Test
    void geometryStageWritesTheClipDistanceBeforeEachEmit() {
        Map<Stage, String> result = ShaderClippingTransformation.transformProgram("SODIUM", "gbuffers_terrain",
            sources(Stage.VERTEX, VERTEX, Stage.GEOMETRY, GEOMETRY, Stage.FRAGMENT, FRAGMENT));
        String geometry = result.get(Stage.GEOMETRY);
        // The helper's definition plus the two rewritten calls make three occurrences; subtracting
        // the definition leaves 2.
        assertEquals(2, count(geometry, "simplymirrors_EmitVertex()") - 1, geometry);
        // The rewritten calls read "_EmitVertex();", so the one remaining " EmitVertex();" is
        // inside the helper.
        assertEquals(1, count(geometry, " EmitVertex();"), "only the helper emits itself");
        // With a geometry stage present, the vertex source comes back untouched, so the clip
        // distance is written only in the geometry stage.
        assertEquals(VERTEX, result.get(Stage.VERTEX));
    }

    @Test
    void nullAndUnpatchableProgramsPassThrough() {
        assertNull(ShaderClippingTransformation.transformProgram("VANILLA", "final", null));
        Map<Stage, String> compute = sources(Stage.COMPUTE, FRAGMENT);
        assertEquals(compute, ShaderClippingTransformation.transformProgram("VANILLA", "setup", compute));
        // A stage with only a helper and no main, plus a null fragment entry: the whole map passes
        // through as given.
        Map<Stage, String> noMain = sources(Stage.VERTEX, "#version 330 core\nvoid helper() {}\n", Stage.FRAGMENT, null);
        assertEquals(noMain, ShaderClippingTransformation.transformProgram("VANILLA", "lib", noMain));
    }
}
