/*
 * Fabric client entry point that passes client-side setup to the shared
 * TheatricalExtraLightsClient.init, which Fabric calls only in the client environment.
 */
package com.github.galvatia.theatricalextralights.fabric;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsClient;

import net.fabricmc.api.ClientModInitializer;

public class TheatricalExtraLightsClientFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        TheatricalExtraLightsClient.init();
    }
}
