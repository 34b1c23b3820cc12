package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * One-channel blue PAR56 fixture: the level drives the intensity and its fixed colour.
 */
public class par56_blueBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public par56_blueBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.PAR56_BLUE.get(), pos, state);
        // One intensity channel; the colour is derived from it.
        setChannelCount(1);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.PAR56_BLUE.get();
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

        // storePrev runs before the new level and colour are written, so it sees the previous
        // frame's values.
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        // intensity and blue read the same byte, so they always match after this call.
        intensity = convertByteToInt(ourValues[0]);
        // Only blue follows the level; red and green are never written here, so they keep their
        // earlier values.
        blue = convertByteToInt(ourValues[0]);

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
        return "Par56 Blue";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.PAR56_BLUE.getId();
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
        return "block.theatricalextralights.par56_blue";
    }
}
