package com.github.galvatia.theatricalextralights;

/**
 * Client setup, run after the common one: registers what only the client has.
 */
public class TheatricalExtraLightsClient {
    public static void init() {
        TheatricalExtraLights.LOGGER.info("Initialising Theatrical Extra Lights client");
    }
}
