package net.minecraft.world.level.block.state;

import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

/** Stand-in for the base of the game's blocks and their settings. */
public abstract class BlockBehaviour {
    /** The translation key of the block's name: block.namespace.path. */
    protected final String descriptionId;

    protected BlockBehaviour(Properties properties) {
        Identifier id = Objects.requireNonNull(properties.id, "Block id not set").location();
        descriptionId = "block." + id.namespace() + "." + id.path();
    }

    public static class Properties {
        private ResourceKey<Block> id;
        private float strength;
        private SoundType sound;

        public static Properties of() {
            return new Properties();
        }

        /**
         * Both values are stored and never read here, while the game's strength sets destroy time
         * and explosion resistance alike.
         */
        public Properties strength(float strength) {
            this.strength = strength;
            return this;
        }

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }
    }
}
