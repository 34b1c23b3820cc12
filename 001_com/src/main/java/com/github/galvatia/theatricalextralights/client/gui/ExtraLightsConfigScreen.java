package com.github.galvatia.theatricalextralights.client.gui;

import java.util.ArrayList;
import java.util.List;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.net.UpdateDMXFixture;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Channel menu of a light: shows its DMX start channel and channel count (the pan/tilt menu also
 * its pan and tilt) and sets the start channel on the server through the parent mod's UpdateDMXFixture.
 */
public class ExtraLightsConfigScreen extends Screen {
    protected final BaseDMXConsumerLightBlockEntity fixture;
    protected final BlockPos pos;
    private final boolean panTilt;

    public ExtraLightsConfigScreen(BaseDMXConsumerLightBlockEntity fixture, BlockPos pos, String translationKey, boolean panTilt) {
        super(Component.m_237115_(translationKey));
        this.fixture = fixture;
        this.pos = pos;
        // panTilt only adds the pan and tilt line in lines().
        this.panTilt = panTilt;
    }

    public BaseDMXConsumerLightBlockEntity getFixture() {
        return fixture;
    }

    public boolean isPanTilt() {
        return panTilt;
    }

    /** The lines under the title. */
    protected List<Component> lines() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237110_("screen.theatricalextralights.channels", fixture.getChannelStart(), fixture.getChannelCount()));
        if (panTilt) {
            lines.add(Component.m_237110_("screen.theatricalextralights.pan_tilt", fixture.getPan(), fixture.getTilt()));
        }
        return lines;
    }

    /** The title, then one centred line each, 12 px apart. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The title sits at y 20, then each line goes 12 px lower (32, 44, …), centred on the
        // screen's middle.
        int x = f_96543_ / 2;
        int y = 20;
        graphics.m_280653_(f_96547_, f_96539_, x, y, 0xFFFFFF);
        for (Component line : lines()) {
            y += 12;
            graphics.m_280653_(f_96547_, line, x, y, 0xE0E0E0);
        }
    }

    /** Sends the new start channel (universe kept) to the server. */
    public void setChannelStart(int channelStart) {
        // The current universe is sent back unchanged. Nothing is set locally, so the shown start
        // changes only when the block entity's own value does.
        new UpdateDMXFixture(pos, channelStart, fixture.getUniverse()).sendToServer();
    }
}
