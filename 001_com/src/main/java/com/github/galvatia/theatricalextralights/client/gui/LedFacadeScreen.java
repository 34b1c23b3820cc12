/*
 * Everything drawn is read from the facade block entity on each frame. The start channel changes
 * only through a packet to the server, so a new value shows here once the client's block entity
 * has been updated.
 */
package com.github.galvatia.theatricalextralights.client.gui;

import com.github.galvatia.theatricalextralights.blockentities.LedFacadeBlockEntity;
import com.github.galvatia.theatricalextralights.net.ExtraLightsChannel;
import com.github.galvatia.theatricalextralights.net.SetChannelStartPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Screen of the LED facade: shows its DMX start channel and sets it on the server, and draws its
 * frames, one row per slot in slot order, one 4 by 4 swatch per pixel.
 */
public class LedFacadeScreen extends Screen {
    private final LedFacadeBlockEntity facade;
    private final BlockPos pos;

    public LedFacadeScreen(LedFacadeBlockEntity facade, BlockPos pos) {
        super(Component.m_237115_("screen.led_facade.title"));
        this.facade = facade;
        this.pos = pos;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        graphics.m_280653_(f_96547_, Component.m_237110_("screen.theatricalextralights.channel_start", facade.getChannelStart()), f_96543_ / 2, 32, 0xE0E0E0);
        // Rows begin at y 48 and step by 6, which is a 4-pixel swatch plus a 2-pixel gap.
        int y = 48;
        for (byte[] rgb : facade.getFrames().values()) {
            // Stops at the last whole triple: a 7-byte frame draws two pixels and ignores its last
            // byte.
            for (int i = 0; i + 2 < rgb.length; i += 3) {
                int x = 20 + i / 3 * 5;
                // Masking with 0xFF turns signed bytes into 0..255, and the top byte makes the
                // ARGB fill opaque; bytes -1, 0, -128 give 0xFFFF0080.
                graphics.m_280509_(x, y, x + 4, y + 4, 0xFF000000 | (rgb[i] & 0xFF) << 16 | (rgb[i + 1] & 0xFF) << 8 | (rgb[i + 2] & 0xFF));
            }
            y += 6;
        }
    }

    public void setChannelStart(int channelStart) {
        ExtraLightsChannel.CHANNEL.sendToServer(new SetChannelStartPacket(pos, channelStart));
    }
}
