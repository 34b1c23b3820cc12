// Stand-in for Architectury's BaseS2CMessage: a server-to-client message, delivered to this process's client side.
package dev.architectury.networking.simple;

import dev.architectury.networking.NetworkManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public abstract class BaseS2CMessage extends Message {
    public void sendTo(ServerPlayer player) {
        NetworkManager.connect(player);
        deliver(NetworkManager.clientContext());
    }

    /** Sends to every player in the level: here the connected player, when it is in that level. */
    public void sendToLevel(ServerLevel level) {
        ServerPlayer player = NetworkManager.getServerPlayer();
        if (player != null && player.m_9236_() == level) {
            deliver(NetworkManager.clientContext());
        }
    }
}
