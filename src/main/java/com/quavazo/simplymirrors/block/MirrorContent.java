/*
 * Holds the block entity type supplier that MirrorBlockEntity's constructor reads, so it must be
 * set before any mirror block entity is created.
 */
package com.quavazo.simplymirrors.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** Mutable registry handles, assigned during registration. */
public final class MirrorContent {
    public static Supplier<BlockEntityType<MirrorBlockEntity>> blockEntityType;

    private MirrorContent() {
    }
}
