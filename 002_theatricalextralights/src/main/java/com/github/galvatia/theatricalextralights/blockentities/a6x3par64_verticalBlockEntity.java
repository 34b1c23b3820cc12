package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * One-channel vertical 6x3 PAR64 array (warm lamps) fixture: the level drives the intensity and its fixed colour.
 */
public class a6x3par64_verticalBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public a6x3par64_verticalBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.A6X3PAR64_VERTICAL.get(), pos, state);
        // One intensity channel; the colour is derived from it.
        setChannelCount(1);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.A6X3PAR64_VERTICAL.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The start address is 1-based; a start of 0 or less reads from index 0.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // copyOfRange pads channels past the end of the universe with zero.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        // Empty only when the channel count is 0; one channel always yields one padded byte.
        if (ourValues.length < 1)
            return;

        // storePrev runs before the new level and tint are written, so it sees the previous
        // frame's values.
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        intensity = convertByteToInt(ourValues[0]);
        // The warm tint 255, 219, 122 is scaled by the level: 128 gives about 0.502, so red 128,
        // green 109 and blue 61 after truncation.
        float scale = intensity / 255f;
        // Level 255 gives a scale of exactly 1.0 and so 255, 219, 122; level 0 gives 0 on all
        // three. The cast truncates rather than rounds.
        red = (int)(255f * scale);
        green = (int)(219f * scale);
        blue = (int)(122f * scale);

        // Sent whatever storePrev returned. When storePrev is true, the block is sent twice in one
        // call.
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "6x3 Par64 Vertical";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.A6X3PAR64_VERTICAL.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.a6x3par64_vertical";
    }
}
