package net.minecraft.world.phys;

/** Stand-in for the game's vector of three doubles. */
public record Vec3(double x, double y, double z) {
}
