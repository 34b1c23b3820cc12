// Stand-in for Architectury's RegistrySupplier: a registry entry known by id, whose value exists once its register ran.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistrySupplier<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    RegistrySupplier(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** Creates the value (once); called by DeferredRegister.register(). */
    T create() {
        if (value == null) {
            value = factory.get();
        }
        return value;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        }
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RegistrySupplier[" + id + "]";
    }
}
