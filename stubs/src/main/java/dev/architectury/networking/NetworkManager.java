// Stand-in for Architectury's NetworkManager: the in-process connection between this client and its server-side player.
package dev.architectury.networking;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private static ServerPlayer serverPlayer;

    private NetworkManager() {}

    /** What a message handler is given: the player on the receiving side and a way to run work on that side's thread. */
    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }

    /** Ties this process's client to its player on the server side (done by every server-to-client send as well). */
    public static void connect(ServerPlayer player) {
        serverPlayer = player;
    }

    public static ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /** The client side: the player is the client's own player; work runs at once (one thread here). */
    public static PacketContext clientContext() {
        return context(Minecraft.m_91087_().f_91074_);
    }

    /** The server side of this connection: the player is the connected server-side player. */
    public static PacketContext serverContext() {
        return context(serverPlayer);
    }

    private static PacketContext context(Player player) {
        return new PacketContext() {
            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable task) {
                task.run();
            }
        };
    }
}
