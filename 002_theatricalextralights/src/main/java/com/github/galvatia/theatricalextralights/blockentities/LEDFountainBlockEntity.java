package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Three-channel fountain lamp reading red, green and blue, as its fixture's personality lists. There
 * is no intensity channel.
 */
public class LEDFountainBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /**
     * The channel count is fixed here; this class has no constructor that takes a block entity
     * type.
     */
    public LEDFountainBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.LED_FOUNTAIN.get(), pos, state);
        // Must stay at least 3, because consume reads ourValues[0] to ourValues[2].
        setChannelCount(3);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.LED_FOUNTAIN.get();
    }

    @Override
    public int getFocus() {
        // No channel feeds focus, so 255 is reported whatever DMX values arrive.
        return 255;
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The start address is 1-based; a start of 0 or less reads from index 0.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // copyOfRange pads channels past the end of the universe with zero.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        // The copy always has getChannelCount() elements, zero-padded, so this returns only when
        // the count is set below 3, and then no field changes.
        if (ourValues.length < 3)
            return;

        // Checked before the colours and intensity change; when true, method_8413 runs here as
        // well as after the update.
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        red = convertByteToInt(ourValues[0]);
        green = convertByteToInt(ourValues[1]);
        blue = convertByteToInt(ourValues[2]);
        // With no intensity channel the brightest colour sets the level, so the lamp is dark only
        // when all three are 0; e.g. 0, 128, 255 gives intensity 255.
        intensity = Math.max(red, Math.max(green, blue));

        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        // Same id as the other fixtures here that have no pan or tilt.
        return 2;
    }

    @Override
    public String getModelName() {
        return "LED Fountain";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.LED_FOUNTAIN.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    public int convertByteToInt(byte val) {
        // The max() for intensity needs unsigned values: -1 becomes 255, not a number below 0.
        return Byte.toUnsignedInt(val);
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.led_fountain";
    }
}
