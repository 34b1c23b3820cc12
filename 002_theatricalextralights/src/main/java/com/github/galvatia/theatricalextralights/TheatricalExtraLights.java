package com.github.galvatia.theatricalextralights;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common setup, run on both sides from the platform entry point: registers the mod's content.
 */
public class TheatricalExtraLights {
    public static final Logger LOGGER = LoggerFactory.getLogger("TheatricalExtraLights");

    public static void init() {
        LOGGER.info("Initialising Theatrical Extra Lights");
    }
}
