package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Host stand-in for the game's registry holder: a registered value with its key. */
public interface Holder<T> {
    T value();

    ResourceKey<T> key();

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
