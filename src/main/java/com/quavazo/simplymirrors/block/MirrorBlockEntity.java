package com.quavazo.simplymirrors.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of a mirror block; it holds no data of its own.
 */
public final class MirrorBlockEntity extends BlockEntity {
    public MirrorBlockEntity(BlockPos pos, BlockState state) {
        // MirrorContent.blockEntityType must be assigned before any mirror block entity is built,
        // or this call fails.
        super(MirrorContent.blockEntityType.get(), pos, state);
    }
}
