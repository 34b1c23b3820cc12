/*
 * Feeds seven DMX channels into a moving head light entity. consume slices out this fixture's
 * bytes from the universe array, converts intensity, colour and focus to unsigned 0–255 values,
 * and scales pan and tilt to signed degrees in inherited fields. The constructor's channel count
 * decides the slice width, so it must be set to seven before consume is called or consume returns
 * without changing anything.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.MovingBeamBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Block entity logic for the Moving Beam moving head fixture.
 *
 * Channel layout: intensity, R, G, B, focus, pan, tilt.
 */
public class MovingBeamBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public MovingBeamBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        // The width of the slice consume copies comes from this value, and the length check there
        // expects at least 7.
        this.setChannelCount(7);
    }

    public MovingBeamBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.MOVING_BEAM.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.MOVING_BEAM.get();
    }

    // Consume channels: intensity, R, G, B, focus, pan, tilt.
    @Override
    public void consume(byte[] dmxValues) {
        // Channel start counts from 1: start 8 maps to index 7, and start 0 or 1 both give index
        // 0.
        int calculatedChannelStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        // When the range runs past dmxValues, copyOfRange fills the rest with zeros, so those
        // channels read as 0. A start beyond the array length throws.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, calculatedChannelStart, calculatedChannelStart + this.getChannelCount());
        if (ourValues.length < 7) {
            return;
        }

        if(this.storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }
        this.intensity = convertByteToInt(ourValues[0]);
        this.red       = convertByteToInt(ourValues[1]);
        this.green     = convertByteToInt(ourValues[2]);
        this.blue      = convertByteToInt(ourValues[3]);
        this.focus     = convertByteToInt(ourValues[4]);
        // Example: raw 0 gives -180, raw 128 gives 180.7, truncated to 180 and then 0, and raw 255
        // gives 180.
        this.pan       = (int) (convertByteToInt(ourValues[5]) * 360 / 255.0F) - 180; // center at 0°
        // Tilt spans 270 degrees: raw 0 gives -225, raw 128 gives 135 - 225 = -90, and raw 255
        // gives 45.
        this.tilt      = (int) (convertByteToInt(ourValues[6]) * 270 / 255.0F) - 225;
        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 1;
    }

    @Override
    public String getModelName() {
        return "Moving Beam";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.MOVING_BEAM.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val){
        // Unsigned conversion, so byte 0xFF, which Java reads as -1, becomes 255 and every result
        // lies in 0–255.
        return Byte.toUnsignedInt(val);
    }

    public boolean isUpsideDown(){
        // True only when the block is hanging and HANG_DIRECTION equals class_2350.field_11036. A
        // standing block or any other direction yields false.
        return this.method_11010().method_11654(MovingBeamBlock.HANGING) && this.method_11010().method_11654(MovingBeamBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public int getBasePan() {
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.moving_beam";
    }
}
