package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.resources.ResourceKey;

/** Stand-in for the game's item. */
public class Item {
    private final String descriptionId;

    public Item(Properties properties) {
        ResourceKey<Item> id = Objects.requireNonNull(properties.id, "Item id not set");
        descriptionId = (properties.blockPrefix ? "block." : "item.")
            + id.location().namespace() + "." + id.location().path();
    }

    /** The translation key of the item's name. */
    public String getDescriptionId() {
        return descriptionId;
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private boolean blockPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** The item is named as its block: block.namespace.path. */
        public Properties useBlockDescriptionPrefix() {
            blockPrefix = true;
            return this;
        }
    }
}
