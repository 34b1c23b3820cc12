// Stand-in for the parent lighting mod's Items: its configuration card, registered as theatrical:configuration_card when first used.
package dev.imabad.theatrical.items;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class Items {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create("theatrical", Registries.f_256913_);
    /** Carries a network id and patch data (in its tag) onto fixtures it is used on. */
    public static final RegistrySupplier<Item> CONFIGURATION_CARD = ITEMS.register("configuration_card", () -> new Item(new Item.Properties()));

    static {
        ITEMS.register();
    }

    private Items() {}
}
