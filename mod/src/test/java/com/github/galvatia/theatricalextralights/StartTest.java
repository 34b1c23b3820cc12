/*
 * Checks start-up wiring. Loader.start must give the three entry points in exactly the listed
 * order. PREVENTS_LEVITATION must carry the stam1ocreatetweaks:prevents/levitation location and
 * the Registries.f_256913_ registry.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import io.github.quavoza.stam1ocreatetweaks.tags.Stam1oTweaksItemTags;
import net.fabricmc.loader.Loader;
import net.minecraft.core.registries.Registries;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void loaderRunsEveryEntryPointOfFabricModJson() throws Exception {
        // Only simple class names are compared, so packages go unchecked. List equality makes the
        // start order part of the test.
        List<String> started = Loader.start().stream().map(e -> e.getClass().getSimpleName()).toList();
        assertEquals(List.of("TheatricalExtraLightsFabric", "Stam1oTweaks", "TheatricalExtraLightsClientFabric"), started);
    }

    @Test
    void preventsLevitationIsAnItemTagOfTheTweaksNamespace() {
        assertEquals("stam1ocreatetweaks:prevents/levitation", Stam1oTweaksItemTags.PREVENTS_LEVITATION.location().toString());
        assertEquals(Registries.f_256913_, Stam1oTweaksItemTags.PREVENTS_LEVITATION.registry());
    }
}
