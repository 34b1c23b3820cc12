package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.firework.FireworkColorUtil;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Firework launcher whose burst colours come from DMX: channel 1 triggers as on the preset
 * launcher, channels 2 to 4 are red, green and blue.
 */
public class RgbFireworkLauncherBlockEntity extends FireworkLauncherBlockEntity {
    public RgbFireworkLauncherBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.RGB_FIREWORK_LAUNCHER.get(), pos, state);
        // Set after super(), so this replaces any count the launcher set: trigger, then red, green
        // and blue.
        setChannelCount(4);
    }

    /** A large ball in the palette of the DMX colour: the colour, then two lighter shades. */
    @Override
    protected CompoundTag explosion() {
        // Reads red, green and blue at the moment the burst is built.
        return explosion(1, FireworkColorUtil.paletteFromRgb(red, green, blue), new int[0], false, false);
    }

    @Override
    public void consume(byte[] data) {
        // The start address is 1-based; copyOfRange pads channels past the end of the universe with zero.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(data, start, start + getChannelCount());
        intensity = convertByteToInt(ourValues[0]);
        // The colours are updated on every DMX frame, whether or not channel 1 triggers.
        red = convertByteToInt(ourValues[1]);
        green = convertByteToInt(ourValues[2]);
        blue = convertByteToInt(ourValues[3]);
        if (storePrev()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 2);
        }
        m_6596_();
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.RGB_FIREWORK_LAUNCHER.get();
    }

    @Override
    public String getModelName() {
        return "RGB Firework Launcher";
    }

    @Override
    public ResourceLocation getFixtureId() {
        return Fixtures.RGB_FIREWORK_LAUNCHER.getId();
    }
}
