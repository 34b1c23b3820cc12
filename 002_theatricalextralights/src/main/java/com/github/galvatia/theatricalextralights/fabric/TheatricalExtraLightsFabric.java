/*
 * Fabric common entry point that runs the shared TheatricalExtraLights.init setup on both client
 * and server when the mod loads.
 */
package com.github.galvatia.theatricalextralights.fabric;

import com.github.galvatia.theatricalextralights.TheatricalExtraLights;

import net.fabricmc.api.ModInitializer;

public class TheatricalExtraLightsFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        TheatricalExtraLights.init();
    }
}
