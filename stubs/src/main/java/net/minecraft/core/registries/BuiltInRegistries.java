// Stand-in for Minecraft's BuiltInRegistries: the game's registries that mods register into.
package net.minecraft.core.registries;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();
    /**
     * These start empty here, holding only run-time registrations; the game's come filled with
     * vanilla entries.
     */
    public static final Registry<Item> ITEM = of(Registries.f_256913_);
    public static final Registry<Block> f_256975_ = of(Registries.f_256747_);
    public static final Registry<ParticleType<?>> f_257034_ = of(Registries.f_256890_);

    private BuiltInRegistries() {}

    /** The registry behind a key, made on first use. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> of(ResourceKey<Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(key));
    }

    public static void report(PrintStream out) {
        ALL.values().forEach(r -> out.println("Registered " + r.entries().size() + " in " + r.key().location()));
    }
}
