/*
 * Drives a seven-channel moving head light from DMX data. consume cuts this fixture's slice out of
 * the universe array, turns each byte into an unsigned 0–255 value, maps pan and tilt to signed
 * angles and writes them into fields inherited from the base light entity. The constructor must
 * set the channel count before consume runs, because the slice width comes from getChannelCount.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.MacVipBlock;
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
 * Block entity logic for the Mac Vip moving head fixture.
 *
 * Channel layout: intensity, R, G, B, focus, pan, tilt.
 */
public class MacVipBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public MacVipBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        // consume copies exactly getChannelCount() bytes, so this value sets the slice width that
        // the length check below relies on.
        this.setChannelCount(7);
    }

    public MacVipBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.MAC_VIP.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.MAC_VIP.get();
    }

    // Consume channels: intensity, R, G, B, focus, pan, tilt.
    @Override
    public void consume(byte[] dmxValues) {
        // Channel start is 1-based: start 10 maps to index 9, and both start 1 and start 0 map to
        // index 0.
        int calculatedChannelStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        // Arrays.copyOfRange pads with zeros past the end of dmxValues, so channels beyond the
        // universe read as 0. A start beyond the array length throws.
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
        // Example: raw 0 gives -180, raw 128 gives 180.7, which is truncated to 180 and so gives
        // 0, and raw 255 gives 180.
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
        return "Mac Vip";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.MAC_VIP.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val){
        // Reads the byte as unsigned, so 0xFF, which is -1 as a Java byte, becomes 255.
        return Byte.toUnsignedInt(val);
    }

    public boolean isUpsideDown(){
        // True only when the block is hanging and its hang direction equals
        // class_2350.field_11036. A standing block or any other direction gives false.
        return this.method_11010().method_11654(MacVipBlock.HANGING) && this.method_11010().method_11654(MacVipBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public int getBasePan() {
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.mac_vip";
    }
}
