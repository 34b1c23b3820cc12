/*
 * Logs once, then registers the mod's blocks, block entities, fixtures, networking and particles
 * in a fixed order; the client setup later reads the block entity types registered here.
 */
package com.github.galvatia.theatricalextralights;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blocks.Blocks;
import com.github.galvatia.theatricalextralights.client.particle.Modparticles;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;
import com.github.galvatia.theatricalextralights.net.ExtraLightsChannel;
import com.github.galvatia.theatricalextralights.net.ExtraLightsNet;
import com.github.galvatia.theatricalextralights.particle.ModParticle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common setup, run on both sides from the platform entry point: registers the mod's content.
 */
public class TheatricalExtraLights {
    /**
     * Shared with the client setup, which logs through it too.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("TheatricalExtraLights");

    public static void init() {
        LOGGER.info("Initialising Theatrical Extra Lights");
        Blocks.register();
        BlockEntities.register();
        Fixtures.register();
        ExtraLightsNet.init();
        // Screens send through ExtraLightsChannel.CHANNEL, so this must run before any screen can
        // send.
        ExtraLightsChannel.init();
        ModParticle.register();
        Modparticles.register();
    }
}
