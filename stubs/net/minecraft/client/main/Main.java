package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Stand-in for the game's start under a mod loader, without a window: the loader named by the
 * first argument (fabric or neoforge) loads the mod as it would, then a mirror is placed at each
 * x,y,z that follows, and what the mod registered and placed is printed.
 */
public final class Main {
    /** The registries the mod fills, in the order the game fills them. */
    private static final List<Registry<?>> REGISTRIES = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
        BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB);

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) throw new IllegalArgumentException("usage: Main fabric|neoforge [x,y,z ...]");
        load(args[0]);
        for (Registry<?> registry : REGISTRIES)
            for (Identifier id : registry.keySet())
                if (id.namespace().equals("simply_mirrors"))
                    System.out.println(registry.key().location() + " " + id + ": "
                        + registry.getValue(id).getClass().getSimpleName());
        for (Identifier id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
            System.out.println("tab " + id + ": title " + tab.getDisplayName().key() + ", items "
                + tab.getDisplayItems().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList());
        }
        Level level = new Level();
        var mirror = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("simply_mirrors", "mirror"));
        for (int i = 1; i < args.length; i++) {
            BlockPos pos = position(args[i]);
            if (pos == null) {
                System.out.println("skipped malformed position " + args[i] + " (expected x,y,z)");
                continue;
            }
            level.setBlockAndUpdate(pos, mirror.defaultBlockState());
            BlockEntity entity = level.getBlockEntity(pos);
            System.out.println("placed " + args[i] + ": " + entity.getClass().getSimpleName() + " of type "
                + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType()));
        }
    }

    /**
     * The loader's part. fabric: runs the main entrypoints that fabric.mod.json names. neoforge:
     * constructs the class marked @Mod with the modId of neoforge.mods.toml, handing it the mod
     * bus, then posts the registry events in the game's order.
     */
    public static void load(String loader) throws Exception {
        // Unlike Fabric Loader, only the first fabric.mod.json on the class path is read, and each
        // main entry must be a ModInitializer class with a public no-argument constructor; method
        // references and other language adapters are not handled.
        if (loader.equals("fabric")) {
            try (InputStream in = resource("fabric.mod.json")) {
                var mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
                    ((ModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitialize();
            }
        } else if (loader.equals("neoforge")) {
            String toml;
            try (InputStream in = resource("META-INF/neoforge.mods.toml")) {
                toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The first modId assignment anywhere in the text is taken, with no TOML parsing of
            // the [[mods]] tables that NeoForge reads.
            Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            if (!modId.find()) throw new IllegalStateException("neoforge.mods.toml names no modId");
            IEventBus bus = BusBuilder.builder().build();
            // Only a constructor taking just the bus is used; NeoForge also passes the mod
            // container or the dist when a constructor asks for them.
            modClass(modId.group(1)).getConstructor(IEventBus.class).newInstance(bus);
            // Only these four registries get a RegisterEvent, where NeoForge posts one for every
            // registry.
            for (Registry<?> registry : REGISTRIES) bus.post(new RegisterEvent(registry));
        } else {
            throw new IllegalArgumentException("unknown loader " + loader + " (fabric or neoforge)");
        }
    }

    private static InputStream resource(String name) {
        InputStream in = Main.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IllegalStateException(name + " is not on the class path");
        return in;
    }

    /** Looks through the classes beside neoforge.mods.toml for the one marked @Mod(modId). */
    private static Class<?> modClass(String modId) throws Exception {
        Path root = Path.of(Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI())
            .getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false,
                    Main.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) return type;
            }
        }
        throw new IllegalStateException("No class is marked @Mod(\"" + modId + "\")");
    }

    /** x,y,z as a block position; null if malformed. */
    private static BlockPos position(String text) {
        String[] parts = text.split(",", -1);
        if (parts.length != 3) return null;
        try {
            return new BlockPos(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()));
        } catch (NumberFormatException malformed) {
            return null;
        }
    }
}
