package net.minecraft.network.chat;

/** Stand-in for the game's text: here only a translation key, which the lang file names. */
public record Component(String key) {
    public static Component translatable(String key) {
        return new Component(key);
    }
}
