// Stand-in for Architectury's BaseS2CMessage: a server-to-client message, delivered to this process's client side.
package dev.architectury.networking.simple;

import dev.architectury.networking.NetworkManager;
import net.minecraft.server.level.ServerPlayer;

public abstract class BaseS2CMessage extends Message {
    public void sendTo(ServerPlayer player) {
        NetworkManager.connect(player);
        deliver(NetworkManager.clientContext());
    }
}
