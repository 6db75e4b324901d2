package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's block entity. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;

    /** Refuses a state whose block the type was not made for, as the game does. */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        if (!type.isValid(state)) throw new IllegalStateException("Invalid block entity state at " + pos);
        this.type = type;
        this.pos = pos;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return pos;
    }
}
