/*
 * Each frame draws the title, the console's start channel and then either a 160 by 90 aim preview
 * of the followspot the console finds or a line saying there is none. Changing the channel only
 * sends a packet to the server; the screen keeps no state beyond the console and its position.
 */
package com.github.galvatia.theatricalextralights.client.gui;

import com.github.galvatia.theatricalextralights.blockentities.FollowspotBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.FollowspotConsoleBlockEntity;
import com.github.galvatia.theatricalextralights.client.preview.FollowspotConsolePreview;
import com.github.galvatia.theatricalextralights.net.ExtraLightsChannel;
import com.github.galvatia.theatricalextralights.net.SetChannelStartPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Screen of the followspot console: shows its DMX start channel and sets it on the server, and the
 * aim preview of its followspot (where the beam lands), or that it has none.
 */
public class FollowspotConsoleScreen extends Screen {
    private final FollowspotConsoleBlockEntity console;
    private final BlockPos pos;

    public FollowspotConsoleScreen(FollowspotConsoleBlockEntity console, BlockPos pos) {
        super(Component.m_237115_("screen.followspot_console.title"));
        this.console = console;
        this.pos = pos;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        graphics.m_280653_(f_96547_, Component.m_237110_("screen.theatricalextralights.channel_start", console.getChannelStart()), f_96543_ / 2, 32, 0xE0E0E0);
        // findFollowspot scans up to 35,937 positions around the console on every frame, so the
        // preview follows a followspot that is placed or repatched while the screen is open.
        FollowspotBlockEntity followspot = console.findFollowspot();
        if (followspot == null) {
            graphics.m_280653_(f_96547_, Component.m_237115_("screen.followspot_console.no_followspot"), f_96543_ / 2, 60, 0xFF707080);
            return;
        }
        FollowspotConsolePreview.render(graphics, f_96543_ / 2 - 80, 48, 160, 90, followspot);
    }

    public void setChannelStart(int channelStart) {
        // This leaves the local console unchanged and only tells the server the new start channel.
        ExtraLightsChannel.CHANNEL.sendToServer(new SetChannelStartPacket(pos, channelStart));
    }
}
