// Stand-in for the parent lighting mod's network channel: its open-screen and fixture-update messages.
package dev.imabad.theatrical.net;

import dev.architectury.networking.simple.MessageType;
import dev.architectury.networking.simple.SimpleNetworkManager;

public interface TheatricalNet {
    SimpleNetworkManager MAIN = SimpleNetworkManager.create("theatrical");
    MessageType OPEN_SCREEN = MAIN.registerS2C("open_screen", OpenScreen::new);
    MessageType UPDATE_DMX_FIXTURE = MAIN.registerC2S("update_dmx_fixture", UpdateDMXFixture::new);
}
