package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's block entity type: the blocks that may carry it. */
public class BlockEntityType<T extends BlockEntity> {
    private final Set<Block> validBlocks;

    /** The factory serves loading saved block entities, which the stand-in lacks. */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
        this.validBlocks = Set.of(validBlocks);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
