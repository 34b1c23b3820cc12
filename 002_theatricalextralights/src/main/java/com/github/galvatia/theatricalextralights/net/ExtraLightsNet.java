/*
 * Creates the mod's network channel and registers two server-to-client message types, each with
 * the constructor that rebuilds it from a buffer.
 */
package com.github.galvatia.theatricalextralights.net;

import dev.architectury.networking.simple.MessageType;
import dev.architectury.networking.simple.SimpleNetworkManager;

public interface ExtraLightsNet {
    SimpleNetworkManager MAIN = SimpleNetworkManager.create("theatricalextralights");
    MessageType OPEN_SCREEN = MAIN.registerS2C("open_extra_lights_screen", OpenExtraLightsScreenPacket::new);
    MessageType LED_FACADE_FRAMES = MAIN.registerS2C("led_facade_frames", LedFacadeFramesPacket::new);

    /**
     * Calling it forces interface initialization, which runs the registrations above.
     */
    public static void init() {}
}
