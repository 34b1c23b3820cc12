// Stand-in for Architectury's DeferredRegister: entries collected by name, put into the game's registry by register().
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<Registry<T>> key;
    private final List<RegistrySupplier<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> factory) {
        return register(new ResourceLocation(modId, name), factory);
    }

    public <R extends T> RegistrySupplier<R> register(ResourceLocation id, Supplier<? extends R> factory) {
        RegistrySupplier<R> supplier = new RegistrySupplier<>(id, factory);
        entries.add(supplier);
        if (registered) {
            add(supplier);
        }
        return supplier;
    }

    /** Creates every entry in the order added and puts it into the game's registry under its id. */
    public void register() {
        // A second call does nothing in this stub, while Architectury throws
        // IllegalStateException.
        if (registered) {
            return;
        }
        registered = true;
        entries.forEach(this::add);
    }

    private <R extends T> void add(RegistrySupplier<R> supplier) {
        BuiltInRegistries.of(key).register(supplier.getId(), supplier.create());
    }

}
