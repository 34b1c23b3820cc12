package com.github.galvatia.theatricalextralights.compat;

import com.github.galvatia.theatricalextralights.compat.forge.FireworkLightCompatImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;
import dev.imabad.theatrical.api.DynamicLightProvider;

import net.minecraft.core.BlockPos;

/**
 * Platform bridge for firework dynamic lights; each call is forwarded to the platform implementation.
 */
public final class FireworkLightCompat {
    
    private FireworkLightCompat() {}
    
    /** Register or update the dynamic light for a provider. */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void sync(DynamicLightProvider provider) {
        // At build time the platform implementation replaces this body, so the forwarding call is
        // what runs only when that does not happen.
        FireworkLightCompatImpl.sync(provider);
    }
    
    /** Remove the dynamic light for a provider. */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void remove(DynamicLightProvider provider) {
        FireworkLightCompatImpl.remove(provider);
    }
    
    /**
     * Removes the dynamic light recorded at a block position, for when no provider object is
     * available.
     */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void removeAt(BlockPos pos) {
        FireworkLightCompatImpl.removeAt(pos);
    }
    
    /**
     * Applies any light changes queued by the platform implementation.
     */
    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static void flushPending() {
        FireworkLightCompatImpl.flushPending();
    }
    
}
