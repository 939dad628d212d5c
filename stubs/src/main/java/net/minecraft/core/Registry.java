package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

/** Host stand-in for one of the game's registries: values by key. */
public class Registry<T> {
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new HashMap<>();

    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        // A duplicate key replaces the entry here; the game's registry throws instead.
        entries.put(key, holder);
        return holder;
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> holder = entries.get(key);
        if (holder == null) throw new IllegalStateException("Missing registry entry " + key.location());
        return holder;
    }
}
