package com.github.galvatia.theatricalextralights.client.gui.screen;

import com.github.galvatia.theatricalextralights.client.ExtraLightsClientScreens;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

/**
 * Client side of the mod's open-screen message: hands the screen and position it carries to the
 * one screen dispatcher.
 */
public final class TheatricalExtraLightsScreen {
    private TheatricalExtraLightsScreen() {}

    /**
     * Opens whatever screen the packet names at its position; ExtraLightsClientScreens makes every
     * choice about which screen.
     */
    public static void handleOpenScreen(OpenExtraLightsScreenPacket packet) {
        ExtraLightsClientScreens.open(packet.getScreen(), packet.getPos());
    }
}
