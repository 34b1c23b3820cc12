/*
 * Turns four channels of a DMX universe into the strobe's light state. consume copies the slice at
 * the 1-based start address, reads intensity, red, green and blue unsigned, then calls method_8413
 * on field_11863 and then method_5431. The other overrides give the base class fixed answers:
 * focus 255, device type 2, personality 0, the Fixtures.ATOMIC_STROBE entry and id, and a hanging
 * check read from the block state.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.AtomicStrobeBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Four-channel strobe reading intensity, red, green and blue. Focus is fixed and there are no pan
 * or tilt channels.
 */
public class AtomicStrobeBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /**
     * The type always comes from BlockEntities.ATOMIC_STROBE, and the channel count is fixed at 4;
     * consume relies on both.
     */
    public AtomicStrobeBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.ATOMIC_STROBE.get(), pos, state);
        setChannelCount(4);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.ATOMIC_STROBE.get();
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
        // copyOfRange always returns exactly getChannelCount() bytes, so this guard only trips if
        // that count has been set below 4.
        if (ourValues.length < 4)
            return;

        // Checked before any field is overwritten, so this first method_8413 call happens while
        // the previous values are still held.
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        // Each value is read unsigned, 0 to 255.
        intensity = convertByteToInt(ourValues[0]);
        red = convertByteToInt(ourValues[1]);
        green = convertByteToInt(ourValues[2]);
        blue = convertByteToInt(ourValues[3]);

        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        // The two fixtures here with pan and tilt, Atomictilt and Beam7R, return 1 instead.
        return 2;
    }

    @Override
    public String getModelName() {
        return "Atomic Strobe";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.ATOMIC_STROBE.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    public int convertByteToInt(byte val) {
        // Maps signed bytes onto 0 to 255: byte -128 becomes 128 and -1 becomes 255.
        return Byte.toUnsignedInt(val);
    }

    @Override
    public boolean isUpsideDown() {
        // True only when HANGING is set and HANG_DIRECTION equals class_2350.field_11036; a block
        // that is not hanging is never upside down.
        return method_11010().method_11654(AtomicStrobeBlock.HANGING) && method_11010().method_11654(AtomicStrobeBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.atomic_strobe";
    }
}
