package com.quavazo.simplymirrors.math;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds the mirror plane to a shader program: the last stage before rasterisation writes
 * gl_ClipDistance[0] from the clip-space plane in PLANE_UNIFORM for every vertex it emits. While
 * GL_CLIP_DISTANCE0 is disabled the write is ignored, so the program draws as it did.
 */
public final class ShaderClippingTransformation {
    /** The vec4 uniform holding the mirror plane in clip space; ShaderReflection sets it. */
    public static final String PLANE_UNIFORM = "simplymirrors_ClipPlane";
    private static final String DECLARATION = "uniform vec4 " + PLANE_UNIFORM + ";\n";
    private static final String CLIP = "gl_ClipDistance[0] = dot(gl_Position, " + PLANE_UNIFORM + ");";
    private static final Pattern MAIN = Pattern.compile("\\bvoid\\s+main\\s*\\(\\s*(void\\s*)?\\)");
    private static final Pattern EMIT = Pattern.compile("\\bEmitVertex\\s*\\(\\s*\\)");
    /** Blank, comment and directive lines at the top; declarations go after them (#version, #extension). */
    private static final Pattern HEADER = Pattern.compile("(?:[ \\t]*(?:#|//)[^\\n]*\\n|[ \\t]*\\r?\\n)*");

    private ShaderClippingTransformation() {}

    /**
     * Returns a copy of the sources, by stage, with the clip write added; null stays null. The type
     * (SODIUM or VANILLA) and program name are not needed: every program writes gl_Position in clip
     * space, so one text serves all. A stage without main, or already patched, stays as it was.
     */
    public static <K> Map<K, String> transformProgram(String type, String program, Map<K, String> sources) {
        if (sources == null) return null;
        Map<K, String> result = new LinkedHashMap<>(sources);
        K last = null;
        int lastRank = 0;
        for (var entry : sources.entrySet()) {
            int rank = rank(entry.getKey());
            if (entry.getValue() != null && rank > lastRank) {
                last = entry.getKey();
                lastRank = rank;
            }
        }
        String source = last == null ? null : sources.get(last);
        if (source == null || source.contains(PLANE_UNIFORM) || !MAIN.matcher(source).find()) return result;
        Matcher header = HEADER.matcher(source);
        header.lookingAt();
        String head = source.substring(0, header.end()) + DECLARATION;
        String body = source.substring(header.end());
        result.put(last, lastRank == 3
            // A geometry stage emits many vertices: each EmitVertex() writes the distance first.
            ? head + "void simplymirrors_EmitVertex() {\n    " + CLIP + "\n    EmitVertex();\n}\n"
                + EMIT.matcher(body).replaceAll("simplymirrors_EmitVertex()")
            // Otherwise the original main runs first, then the distance of its gl_Position is written.
            : head + MAIN.matcher(body).replaceAll("void simplymirrors_main()")
                + "\nvoid main() {\n    simplymirrors_main();\n    " + CLIP + "\n}\n");
        return result;
    }

    /**
     * Order before rasterisation, by the stage's enum constant name: vertex 1, tessellation
     * evaluation 2, geometry 3; any other stage 0, which is never patched.
     */
    private static int rank(Object stage) {
        String name = stage instanceof Enum<?> constant ? constant.name() : String.valueOf(stage);
        if (name.equals("GEOMETRY")) return 3;
        if (name.startsWith("TESS") && name.endsWith("EVAL")) return 2;
        return name.equals("VERTEX") ? 1 : 0;
    }
}
