/*
 * Turns a seven-value DMX slice into the state of a moving head light entity. consume locates this
 * fixture's bytes using the 1-based channel start, converts them as unsigned values, and scales
 * pan and tilt into signed angles stored in fields from the base light class. Because the slice
 * length comes from getChannelCount, the constructor sets it to seven before any call to consume.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.Moving500Block;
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
 * Block entity logic for the Moving 500 moving head fixture.
 *
 * Channel layout: intensity, R, G, B, focus, pan, tilt.
 */
public class Moving500BlockEntity extends BaseDMXConsumerLightBlockEntity {
    public Moving500BlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        // consume copies this many bytes, and a count under 7 makes it return early without
        // changing any field.
        this.setChannelCount(7);
    }

    public Moving500BlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.MOVING500.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.MOVING500.get();
    }

    // Consume channels: intensity, R, G, B, focus, pan, tilt.
    @Override
    public void consume(byte[] dmxValues) {
        // The channel start is 1-based: start 20 maps to index 19, and start 0 and start 1 both
        // map to index 0.
        int calculatedChannelStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        // copyOfRange pads with zeros when the range runs past dmxValues, so out-of-range channels
        // read as 0. A start beyond the array length throws.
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
        // Tilt uses a 270-degree span: raw 0 gives -225, raw 128 gives 135 - 225 = -90, and raw
        // 255 gives 45.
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
        return "Moving 500";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.MOVING500.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val){
        // Treats the byte as unsigned, so 0x80 becomes 128 and 0xFF becomes 255 rather than
        // negative values.
        return Byte.toUnsignedInt(val);
    }

    public boolean isUpsideDown(){
        // True only if the block state is hanging and its hang direction equals
        // class_2350.field_11036. Standing blocks and other directions give false.
        return this.method_11010().method_11654(Moving500Block.HANGING) && this.method_11010().method_11654(Moving500Block.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public int getBasePan() {
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.moving500";
    }
}
