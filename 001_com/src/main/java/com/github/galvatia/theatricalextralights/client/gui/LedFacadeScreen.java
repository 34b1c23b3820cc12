package com.github.galvatia.theatricalextralights.client.gui;

import com.github.galvatia.theatricalextralights.blockentities.LedFacadeBlockEntity;
import com.github.galvatia.theatricalextralights.net.ExtraLightsChannel;
import com.github.galvatia.theatricalextralights.net.SetChannelStartPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Screen of the LED facade: shows its DMX start channel and sets it on the server.
 */
public class LedFacadeScreen extends Screen {
    private final LedFacadeBlockEntity facade;
    private final BlockPos pos;

    public LedFacadeScreen(LedFacadeBlockEntity facade, BlockPos pos) {
        super(Component.m_237115_("screen.led_facade.title"));
        this.facade = facade;
        this.pos = pos;
    }

    public LedFacadeBlockEntity getFacade() {
        return facade;
    }

    public BlockPos getPos() {
        return pos;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        graphics.m_280653_(f_96547_, Component.m_237110_("screen.theatricalextralights.channel_start", facade.getChannelStart()), f_96543_ / 2, 32, 0xE0E0E0);
    }

    public void setChannelStart(int channelStart) {
        ExtraLightsChannel.CHANNEL.sendToServer(new SetChannelStartPacket(pos, channelStart));
    }
}
