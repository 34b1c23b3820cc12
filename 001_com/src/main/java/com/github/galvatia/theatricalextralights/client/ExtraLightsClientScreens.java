/*
 * Opens the client screen for a block position according to the requested type, after looking up
 * the block entity in the client level. Followspot console and LED facade types need their own
 * block entity classes. Every other type needs a DMX consumer light block entity and maps to a
 * water jet screen in one of three modes or to a channel screen. A missing level, a missing block
 * entity or a mismatched type opens nothing.
 */
package com.github.galvatia.theatricalextralights.client;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.FollowspotConsoleBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.LedFacadeBlockEntity;
import com.github.galvatia.theatricalextralights.client.gui.ExtraLightsConfigScreen;
import com.github.galvatia.theatricalextralights.client.gui.FollowspotConsoleScreen;
import com.github.galvatia.theatricalextralights.client.gui.LedFacadeScreen;
import com.github.galvatia.theatricalextralights.client.gui.WaterJetConfigScreen;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Panel de configuración según {@link TheatricalExtraLightsScreens} (modos de agua o gestión de canales).
 */
@OnlyIn(Dist.CLIENT)
public class ExtraLightsClientScreens {

    public static void open(TheatricalExtraLightsScreens screenType, BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a client level there is no block entity to look up, so nothing opens.
        if (mc.f_91073_ == null) {
            return;
        }
        BlockEntity be = mc.f_91073_.m_7702_(pos);
        if (be == null) {
            return;
        }

        if (screenType == TheatricalExtraLightsScreens.FOLLOWSPOT_CONSOLE) {
            if (be instanceof FollowspotConsoleBlockEntity console) {
                mc.m_91152_(new FollowspotConsoleScreen(console, pos));
            }
            // This returns even when the block entity is of another type, so these screen types
            // never fall through to the DMX light screens.
            return;
        }
        if (screenType == TheatricalExtraLightsScreens.LED_FACADE) {
            if (be instanceof LedFacadeBlockEntity facade) {
                mc.m_91152_(new LedFacadeScreen(facade, pos));
            }
            return;
        }

        if (!(be instanceof BaseDMXConsumerLightBlockEntity lightBE)) {
            return;
        }

        Screen gui = switch (screenType) {
            case WATER_GENERIC -> new WaterJetConfigScreen(lightBE, pos, lightBE.getTranslationKey(), WaterJetConfigScreen.Mode.GENERIC);
            case WATER_MANUAL -> new WaterJetConfigScreen(lightBE, pos, lightBE.getTranslationKey(), WaterJetConfigScreen.Mode.MANUAL);
            case WATER_CONE -> new WaterJetConfigScreen(lightBE, pos, lightBE.getTranslationKey(), WaterJetConfigScreen.Mode.CONE);
            case CHANNEL_MENU -> new ExtraLightsConfigScreen(lightBE, pos, lightBE.getTranslationKey(), false);
            // The boolean is the only difference between the two channel screens: true for
            // CHANNEL_PANTILT, false for CHANNEL_MENU.
            case CHANNEL_PANTILT -> new ExtraLightsConfigScreen(lightBE, pos, lightBE.getTranslationKey(), true);
            // Both of these types have already returned above. These arms exist so that the switch
            // expression covers them, and they yield null.
            case FOLLOWSPOT_CONSOLE -> null;
            case LED_FACADE -> null;
        };
        if (gui != null) {
            mc.m_91152_(gui);
        }
    }
}
