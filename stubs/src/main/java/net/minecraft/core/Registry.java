// Stand-in for Minecraft's Registry: what the mod registered, by id, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<Registry<T>> key) { this.key = key; }

    public ResourceKey<Registry<T>> key() { return key; }

    /** Registers value under id in the registry (the game's static form). */
    public static <V, R extends V> R m_122965_(Registry<V> registry, ResourceLocation id, R value) { return registry.register(id, value); }

    public <V extends T> V register(ResourceLocation id, V value) {
        if (entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        return value;
    }

    /**
     * An unknown id gives null here even for items and blocks, where the game's defaulted
     * registries give air.
     */
    public T m_7745_(ResourceLocation id) { return entries.get(id); }

    public ResourceLocation m_7981_(T value) {
        for (Map.Entry<ResourceLocation, T> e : entries.entrySet()) {
            if (e.getValue() == value) return e.getKey();
        }
        return null;
    }

    public Map<ResourceLocation, T> entries() { return entries; }
}
