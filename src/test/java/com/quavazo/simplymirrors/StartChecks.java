/*
 * Runs a loader's start through Main.load, then checks what it registered. The mirror block and
 * its item must share one id and be linked. The mod's tab must list the item first. Placing the
 * block in a new level must create a MirrorBlockEntity of the registered type. The language file
 * must name both the block and the tab. Every check runs after load returns, so it sees only what
 * that start left behind.
 */
package com.quavazo.simplymirrors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.quavazo.simplymirrors.block.MirrorBlock;
import com.quavazo.simplymirrors.block.MirrorBlockEntity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;

/** What each loader's start must leave behind, checked after the loader ran it. */
public final class StartChecks {
    private static final Identifier MIRROR = Identifier.fromNamespaceAndPath("simply_mirrors", "mirror");

    private StartChecks() {
    }

    public static void startAndCheck(String loader) throws Exception {
        Main.load(loader);
        // assertInstanceOf fails unless the registered value is a MirrorBlock, and returns it
        // typed so that the later checks can use it.
        var block = assertInstanceOf(MirrorBlock.class, BuiltInRegistries.BLOCK.getValue(MIRROR));
        var item = assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(MIRROR));
        assertSame(block, item.getBlock());
        var type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(MIRROR);
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("simply_mirrors", "main"));
        // Only the first display entry is checked, and its stack must hold the very item instance
        // that was registered.
        assertSame(item, tab.getDisplayItems().get(0).getItem());

        Level level = new Level();
        BlockPos pos = new BlockPos(-3, 64, 17);
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        // Placing the block must leave a MirrorBlockEntity at pos whose type is the one registered
        // under the mirror id.
        assertSame(type, assertInstanceOf(MirrorBlockEntity.class, level.getBlockEntity(pos)).getType());

        // The names the game looks up: the tab's title, and the block's, which the item shares.
        var lang = JsonParser.parseReader(new InputStreamReader(StartChecks.class.getResourceAsStream(
            "/assets/simply_mirrors/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(block.getDescriptionId(), item.getDescriptionId());
        assertTrue(lang.has(block.getDescriptionId()), block.getDescriptionId());
        // Each key is also passed as the message, so a failure names the missing entry.
        assertTrue(lang.has(tab.getDisplayName().key()), tab.getDisplayName().key());
    }
}
