/*
 * Exposes LevelRenderer's private render state and view area to mod code through accessors that
 * Mixin generates.
 */
package com.quavazo.simplymirrors.client.mixin;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {
    @Accessor("levelRenderState")
    LevelRenderState simplymirrors$state();

    @Accessor("viewArea")
    ViewArea simplymirrors$viewArea();
}
