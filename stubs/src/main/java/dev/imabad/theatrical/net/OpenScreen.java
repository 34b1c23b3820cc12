// Stand-in for the parent lighting mod's OpenScreen: server tells the client to open one of the parent's fixture screens at a position.
package dev.imabad.theatrical.net;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.simple.BaseS2CMessage;
import dev.architectury.networking.simple.MessageType;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.client.gui.screen.GenericDMXScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

public class OpenScreen extends BaseS2CMessage {
    private final BlockPos pos;
    private final TheatricalScreen screen;

    public OpenScreen(BlockPos pos, TheatricalScreen screen) {
        this.pos = pos;
        this.screen = screen;
    }

    public OpenScreen(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.screen = buf.m_130066_(TheatricalScreen.class);
    }

    @Override
    public MessageType getType() {
        return TheatricalNet.OPEN_SCREEN;
    }

    @Override
    public void write(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130068_(screen);
    }

    /** On the client: opens the screen for the light block entity at pos in the client level (nothing if there is none). */
    @Override
    public void handle(NetworkManager.PacketContext context) {
        context.queue(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null && mc.f_91073_.m_7702_(pos) instanceof BaseDMXConsumerLightBlockEntity fixture) {
                mc.m_91152_(new GenericDMXScreen(fixture, pos, screen));
            }
        });
    }
}
