package net.minecraft.world.level.block;

/** Stand-in for the game's block sounds. */
public final class SoundType {
    public static final SoundType METAL = new SoundType();

    private SoundType() {
    }
}
