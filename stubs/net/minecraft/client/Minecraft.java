package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.world.level.Level;

/** Stand-in for the game's client: no window, no game loop, nothing renders. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The loaded level, null when none is. */
    public Level level;
    /** Whether the level renderer culls sections hidden behind others. */
    public boolean smartCull = true;
    /** Made with the window, which the stand-in lacks. */
    private RenderTarget mainRenderTarget;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    /** One frame of the game loop; the stand-in has none. */
    private void runTick(boolean advanceGameTime) {
    }

    public void close() {
    }
}
