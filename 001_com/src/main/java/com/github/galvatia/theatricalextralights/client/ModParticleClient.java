/*
 * Registers particle providers by delegating to a platform-specific implementation.
 */
package com.github.galvatia.theatricalextralights.client;

import com.github.galvatia.theatricalextralights.client.forge.ModParticleClientImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

public final class ModParticleClient {

    private ModParticleClient() {}

    public static void registerProviders() {
        registerPlatformProviders();
    }

    /**
     * Architectury's annotation marks this body for replacement by the platform implementation;
     * the body here calls the Forge one directly.
     */
    @ExpectPlatform
    private static void registerPlatformProviders() {
        ModParticleClientImpl.registerPlatformProviders();
    }
}
