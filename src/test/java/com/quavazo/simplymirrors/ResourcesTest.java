/*
 * Checks from the test classpath that the mod's JSON resources agree with the compiled classes and
 * with one another. Both tests read JSON through json, which fails with the resource's name when
 * it is absent. One compares the mixin config's client list with the classes in its package folder
 * that carry the Mixin annotation; the other follows the blockstate's model to the item model, the
 * block model and the texture file.
 */
package com.quavazo.simplymirrors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ResourcesTest {
    private static JsonObject json(String name) {
        InputStream in = ResourcesTest.class.getResourceAsStream("/" + name);
        assertNotNull(in, name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Every class the config lists is a mixin of the build, and every mixin of the build is listed. */
    @Test
    void mixinConfigListsExactlyTheBuildsMixins() throws Exception {
        JsonObject config = json("simply_mirrors.mixins.json");
        Set<String> listed = new TreeSet<>();
        config.getAsJsonArray("client").forEach(name -> listed.add(name.getAsString()));
        // The config's package, dots turned to slashes, is found as a folder of compiled classes;
        // if getResource finds nothing, toURI is called on null and the test fails with an
        // exception.
        Path folder = Path.of(ResourcesTest.class.getResource(
            "/" + config.get("package").getAsString().replace('.', '/')).toURI());
        Set<String> mixins = new TreeSet<>();
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.toList())
                // Annotated @Mixin: the class file names the annotation's type.
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;"))
                    mixins.add(file.getFileName().toString().replace(".class", ""));
        }
        // Both are sorted sets, so the config's order does not matter, but an unlisted mixin or a
        // listed class without the annotation fails the test.
        assertEquals(mixins, listed);
    }

    /** The block's blockstate, block model, item model and texture all resolve. */
    @Test
    void mirrorModelsResolveToTheTexture() {
        String model = json("assets/simply_mirrors/blockstates/mirror.json").getAsJsonObject("variants")
            .getAsJsonObject("").get("model").getAsString();
        assertEquals(model, json("assets/simply_mirrors/items/mirror.json").getAsJsonObject("model").get("model").getAsString());
        // Model and texture ids carry the simply_mirrors: prefix, which is cut off to give the
        // path, so an id such as simply_mirrors:x reads models/x.json and then textures/x.png.
        String texture = json("assets/simply_mirrors/models/" + model.substring("simply_mirrors:".length()) + ".json")
            .getAsJsonObject("textures").get("all").getAsString();
        assertNotNull(ResourcesTest.class.getResource(
            "/assets/simply_mirrors/textures/" + texture.substring("simply_mirrors:".length()) + ".png"), texture);
    }
}
