package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;

/** Stand-in for NeoForge's handle on an entry that a DeferredRegister registers later. */
public class DeferredHolder<R, T extends R> {
    private final ResourceKey<R> key;
    private T value;

    DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /** Fails until the registry event has registered the entry. */
    public T get() {
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + key.location());
        return value;
    }

    ResourceKey<R> key() {
        return key;
    }

    void bind(T value) {
        this.value = value;
    }
}
