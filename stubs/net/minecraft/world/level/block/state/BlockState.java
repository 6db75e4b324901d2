package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** Stand-in for the game's block state; the stand-in blocks have one state each. */
public record BlockState(Block getBlock) {
}
