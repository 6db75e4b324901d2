package net.minecraft.client.renderer;

/** Stand-in for the game's grid of level sections around the camera. */
public class ViewArea {
}
