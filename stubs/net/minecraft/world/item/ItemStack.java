package net.minecraft.world.item;

/** Stand-in for the game's stack of one item. */
public record ItemStack(Item getItem) {
}
