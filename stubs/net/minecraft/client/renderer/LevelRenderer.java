package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.joml.Matrix4f;

/** Stand-in for the game's level renderer; it draws nothing. */
public class LevelRenderer {
    private final LevelRenderState levelRenderState = new LevelRenderState();
    private ViewArea viewArea;

    /** Draws the level seen by the camera, with its view rotation and projection, into the main target. */
    public void renderLevel(Camera camera, Matrix4f view, Matrix4f projection) {
    }
}
