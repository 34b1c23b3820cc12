/*
 * Maps seven DMX channels onto a moving head light entity. consume takes this fixture's bytes from
 * the universe array starting at its 1-based channel start, stores intensity, colour and focus as
 * unsigned 0–255 values, and converts pan and tilt to signed degrees in inherited fields. The
 * channel count set in the constructor fixes how many bytes consume reads, so it has to be in
 * place before any DMX frame arrives.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.MiniwashBlock;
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
 * Block entity logic for the Miniwash moving head fixture.
 *
 * Channel layout: intensity, R, G, B, focus, pan, tilt.
 */
public class MiniwashBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public MiniwashBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        // This sets the slice width consume copies. A count below 7 makes consume return without
        // updating anything.
        this.setChannelCount(7);
    }

    public MiniwashBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.MINIWASH.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.MINIWASH.get();
    }

    // Consume channels: intensity, R, G, B, focus, pan, tilt.
    @Override
    public void consume(byte[] dmxValues) {
        // Converts the 1-based channel start to an array index: start 5 gives index 4, and start 0
        // or 1 both give index 0.
        int calculatedChannelStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        // Past the end of dmxValues, copyOfRange fills with zeros, so missing channels read as 0.
        // A start beyond the array length throws instead.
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
        // Tilt covers 270 degrees: raw 0 gives -225, raw 128 gives 135 - 225 = -90, and raw 255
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
        return "Mini Wash";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.MINIWASH.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val){
        // Unsigned read, so byte 0xFF (Java value -1) becomes 255 instead of -1.
        return Byte.toUnsignedInt(val);
    }

    public boolean isUpsideDown(){
        // Returns true only when HANGING is set and HANG_DIRECTION equals class_2350.field_11036.
        // Every other state returns false.
        return this.method_11010().method_11654(MiniwashBlock.HANGING) && this.method_11010().method_11654(MiniwashBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public int getBasePan() {
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.miniwash";
    }
}
