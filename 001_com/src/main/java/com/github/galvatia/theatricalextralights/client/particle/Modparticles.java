/*
 * Registers one particle type under the name "water_jet" and keeps it in a static field, passing
 * registration to the Fabric implementation class.
 */
package com.github.galvatia.theatricalextralights.client.particle;

import com.github.galvatia.theatricalextralights.client.particle.fabric.ModparticlesImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import net.minecraft.class_2400;

public class Modparticles {
    /**
     * Null until register() has run, so read it only after that call.
     */
    public static class_2400 WATER_JET;

    public static void register() {
        WATER_JET = register("water_jet");
    }

    @ExpectPlatform
    @ExpectPlatform.Transformed
    public static class_2400 register(String name) {
        return ModparticlesImpl.register(name);
    }
}
