package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.Par1000AmberBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * One-channel amber PAR 1000 fixture: the level drives the intensity and its fixed colour.
 */
public class Par1000AmberBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public Par1000AmberBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.PAR1000_AMBER.get(), pos, state);
        // One intensity channel; the colour is derived from it.
        setChannelCount(1);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.PAR1000_AMBER.get();
    }

    @Override
    public int getFocus() {
        return 200;
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The start address is 1-based; a start of 0 or less reads from index 0.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // copyOfRange pads channels past the end of the universe with zero.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        // copyOfRange always returns getChannelCount() values, so this returns early only for a
        // channel count of 0. A start beyond the end of dmxValues makes copyOfRange throw before
        // this check.
        if (ourValues.length < 1)
            return;

        // This runs while the fields below still hold their previous values.
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        // Intensity must be set before green, because green is scaled from it.
        intensity = convertByteToInt(ourValues[0]);
        // Amber sits between orange (0.45) and yellow (0.75): full red with green at 0.6 of the
        // level, e.g. 200 gives green 120. Blue is never written here.
        red = intensity;
        // The cast truncates, so level 101 gives green 60, not 61.
        green = (int)(intensity * 0.6);

        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Par 1000 Amber";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.PAR1000_AMBER.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    public int convertByteToInt(byte val) {
        // Java bytes are signed; reading unsigned turns byte -1 into 255, not -1.
        return Byte.toUnsignedInt(val);
    }

    @Override
    public boolean isUpsideDown() {
        // True only when hanging and facing up.
        return method_11010().method_11654(Par1000AmberBlock.HANGING) && method_11010().method_11654(Par1000AmberBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.par1000_amber";
    }
}
