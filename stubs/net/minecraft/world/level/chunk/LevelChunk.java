package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for one of the game's chunks: only its block entities. */
public class LevelChunk {
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
