// Stand-in for Architectury's BaseC2SMessage: a client-to-server message, handled with the connected server-side player.
package dev.architectury.networking.simple;

import dev.architectury.networking.NetworkManager;

public abstract class BaseC2SMessage extends Message {
    public void sendToServer() {
        deliver(NetworkManager.serverContext());
    }
}
