package net.minecraft.client.renderer.state.level;

/** Stand-in for what the game gathers from the level before drawing it. */
public class LevelRenderState {
}
