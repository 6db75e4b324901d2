package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for the game's level: its chunks and their block entities, nothing else. */
public class Level {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    /** Places the block; a block entity block gets its block entity, as in the game. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        LevelChunk chunk = chunks.computeIfAbsent(key(pos.getX() >> 4, pos.getZ() >> 4), key -> new LevelChunk());
        chunk.getBlockEntities().remove(pos);
        if (state.getBlock() instanceof EntityBlock block)
            chunk.getBlockEntities().put(pos, block.newBlockEntity(pos, state));
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntities().get(pos);
    }

    /** An empty chunk where none is loaded. */
    public LevelChunk getChunk(int x, int z) {
        return chunks.getOrDefault(key(x, z), new LevelChunk());
    }

    private static long key(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }
}
