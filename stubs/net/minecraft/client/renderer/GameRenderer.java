package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Stand-in for the game's renderer of a frame. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }
}
