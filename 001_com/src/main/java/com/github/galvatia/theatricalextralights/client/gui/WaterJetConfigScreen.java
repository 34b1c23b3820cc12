/*
 * Adds the jet's values to the parent screen's info lines, reading each one only if the fixture
 * implements its interface. Each edit is sent to the server keyed by the block position. Shown
 * values come from the fixture, so an edit appears once the client's fixture has been updated.
 */
package com.github.galvatia.theatricalextralights.client.gui;

import java.util.List;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetConeAngle;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetHeight;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetThickness;
import com.github.galvatia.theatricalextralights.net.ExtraLightsChannel;
import com.github.galvatia.theatricalextralights.net.SetJetConeAnglePacket;
import com.github.galvatia.theatricalextralights.net.SetJetHeightPacket;
import com.github.galvatia.theatricalextralights.net.SetJetThicknessPacket;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Water-jet screen: the channel menu plus the jet's height and thickness, which it sets on the
 * server through SetJetHeightPacket / SetJetThicknessPacket; in CONE mode also the jet's cone
 * angle, set through SetJetConeAnglePacket.
 */
public class WaterJetConfigScreen extends ExtraLightsConfigScreen {
    /** Which water screen the block asked for (WATER_GENERIC, WATER_MANUAL, WATER_CONE). */
    public enum Mode { GENERIC, MANUAL, CONE }

    /**
     * Only CONE changes what is shown; GENERIC and MANUAL give the same lines.
     */
    private final Mode mode;

    public WaterJetConfigScreen(BaseDMXConsumerLightBlockEntity fixture, BlockPos pos, String translationKey, Mode mode) {
        super(fixture, pos, translationKey, false);
        this.mode = mode;
    }

    @Override
    protected List<Component> lines() {
        // The parent's list is appended to, so it must be mutable.
        List<Component> lines = super.lines();
        // A fixture with none of the jet interfaces shows just the parent's lines.
        if (fixture instanceof HasJetHeight jet) {
            lines.add(Component.m_237110_("screen.theatricalextralights.jet_height", jet.getJetHeight()));
        }
        if (fixture instanceof HasJetThickness jet) {
            lines.add(Component.m_237110_("screen.theatricalextralights.jet_thickness", jet.getJetThickness()));
        }
        // Outside CONE the angle stays hidden even when the fixture has one.
        if (mode == Mode.CONE && fixture instanceof HasJetConeAngle jet) {
            lines.add(Component.m_237110_("screen.theatricalextralights.jet_cone_angle", jet.getJetConeAngle()));
        }
        return lines;
    }

    public void setJetHeight(float height) {
        ExtraLightsChannel.CHANNEL.sendToServer(new SetJetHeightPacket(pos, height));
    }

    public void setJetThickness(float thickness) {
        ExtraLightsChannel.CHANNEL.sendToServer(new SetJetThicknessPacket(pos, thickness));
    }

    /** The cone control of CONE mode. */
    public void setJetConeAngle(float coneAngle) {
        // Sent whatever the mode; nothing here stops it outside CONE.
        ExtraLightsChannel.CHANNEL.sendToServer(new SetJetConeAnglePacket(pos, coneAngle));
    }
}
