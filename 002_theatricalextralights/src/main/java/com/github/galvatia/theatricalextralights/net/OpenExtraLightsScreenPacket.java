/*
 * Carries a block position and a screen choice from server to client so the client opens the
 * matching extra-lights screen. The buffer constructor must read fields in the order write sends
 * them, and handle hands the whole packet to the screen code, which reads it back through the
 * getters.
 */
package com.github.galvatia.theatricalextralights.net;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.client.gui.screen.TheatricalExtraLightsScreen;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.simple.BaseS2CMessage;
import dev.architectury.networking.simple.MessageType;

import net.minecraft.class_2338;
import net.minecraft.class_2540;

public class OpenExtraLightsScreenPacket extends BaseS2CMessage {

    private class_2338 pos;
    private TheatricalExtraLightsScreens screen;

    public OpenExtraLightsScreenPacket(class_2338 pos, TheatricalExtraLightsScreens screen) {
        this.pos = pos;
        this.screen = screen;
    }

    public OpenExtraLightsScreenPacket(class_2540 buf) {
        this.pos = buf.method_10811();
        this.screen = buf.method_10818(TheatricalExtraLightsScreens.class);
    }

    @Override
    public MessageType getType() {
        return ExtraLightsNet.OPEN_SCREEN;
    }

    @Override
    public void write(class_2540 buf) {
        buf.method_10807(pos);
        buf.method_10817(screen);
    }

    @Override
    public void handle(NetworkManager.PacketContext context) {
        // Queued rather than run directly so the screen opens on the client's main thread, not the
        // network thread.
        context.queue(() -> TheatricalExtraLightsScreen.handleOpenScreen(this));
    }

    public class_2338 getPos() {
        return pos;
    }

    public TheatricalExtraLightsScreens getScreen() {
        return screen;
    }
}
