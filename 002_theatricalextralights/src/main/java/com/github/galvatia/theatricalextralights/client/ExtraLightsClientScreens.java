/*
 * Opens a client-side settings or water-jet screen for the light fixture at a block position,
 * picking the screen class from a TheatricalExtraLightsScreens value. open() does nothing when
 * mc.f_91073_ is null or when the block entity at pos is not a BaseDMXConsumerLightBlockEntity, so
 * callers need no checks of their own.
 */
package com.github.galvatia.theatricalextralights.client;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.client.gui.ExtraLightsConfigScreen;
import com.github.galvatia.theatricalextralights.client.gui.GenericPanTiltExtraLightsConfigScreen;
import com.github.galvatia.theatricalextralights.client.gui.WaterJetConeScreen;
import com.github.galvatia.theatricalextralights.client.gui.WaterJetGenericScreen;
import com.github.galvatia.theatricalextralights.client.gui.WaterJetPanTiltScreen;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ExtraLightsClientScreens {

  public static void open(TheatricalExtraLightsScreens screenType, BlockPos pos) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91073_ == null) return;

    BlockEntity be = mc.f_91073_.m_7702_(pos);
    // The pattern binding yields lightBE, which the generic, channel-menu and channel-pantilt
    // screens receive; WATER_MANUAL and WATER_CONE screens get only pos and a fixed title.
    if (!(be instanceof BaseDMXConsumerLightBlockEntity lightBE)) return;

    // The switch expression has no default, so a constant added to TheatricalExtraLightsScreens
    // without a case here stops the class from compiling.
    Screen gui =
        switch (screenType) {
          case WATER_GENERIC -> new WaterJetGenericScreen(lightBE, pos, "Water Generic");
          case WATER_MANUAL -> new WaterJetPanTiltScreen(pos, "Water Manual");
          case WATER_CONE -> new WaterJetConeScreen(pos, "Water Cone");
          // Channel screens take the block entity's translation key as title, while the water
          // screens use fixed English titles.
          case CHANNEL_MENU ->
              new ExtraLightsConfigScreen(lightBE, pos, lightBE.getTranslationKey());
          case CHANNEL_PANTILT ->
              new GenericPanTiltExtraLightsConfigScreen(lightBE, pos, lightBE.getTranslationKey());
        };

    mc.m_91152_(gui);
  }
}
