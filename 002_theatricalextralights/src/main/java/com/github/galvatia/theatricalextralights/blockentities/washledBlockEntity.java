/*
 * A seven-channel moving DMX light block entity. consume reads intensity, red, green, blue, focus,
 * pan and tilt from consecutive channels, rescales the pan and tilt bytes into degree ranges, then
 * calls method_8413 and method_5431. Unlike the fixed lights, it sets focus from DMX rather than
 * overriding getFocus, and it reports device type 1. Whether it hangs upside down is worked out
 * from its block state.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.washledBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class washledBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /**
     * Takes the block entity type as a parameter, so the same seven-channel setup serves any type
     * passed in. The two-argument constructor supplies WASHLED.
     */
    public washledBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);

        this.setChannelCount(7);
    }

    public washledBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.WASHLED.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WASHLED.get();
    }


    @Override
    public void consume(byte[] dmxValues) {
        var ourStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        dmxValues = Arrays.copyOfRange(dmxValues, ourStart, ourStart + this.getChannelCount());

        if(dmxValues.length < 7)
            return;

        if(this.storePrev()) {
            //Mark current as previous for interpolation
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }

        this.intensity = convertByteToInt(dmxValues[0]);
        this.red = convertByteToInt(dmxValues[1]);
        this.green = convertByteToInt(dmxValues[2]);
        this.blue = convertByteToInt(dmxValues[3]);
        this.focus = convertByteToInt(dmxValues[4]);
        // Pan spans -180 to 180. Byte 0 gives -180. Byte 128 gives 46080 / 255 = 180.7, truncated
        // to 180, so 0. Byte 255 gives 180.
        this.pan = (int)((float)(convertByteToInt(dmxValues[5]) * 360) / 255f) - 180;
        // Tilt spans -225 to 45. Byte 0 gives -225, byte 128 gives 135 - 225 = -90, and byte 255
        // gives 45.
        this.tilt = (int)((float)(convertByteToInt(dmxValues[6]) * 270) / 255f) - 225;

        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 1;
    }

    @Override
    public String getModelName() {
        return "Washled";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.WASHLED.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public boolean isUpsideDown() {
        // True only when the block state's HANGING property is set and HANG_DIRECTION equals
        // class_2350.field_11036. A light that is not hanging is never upside down, whatever its
        // direction.
        return this.method_11010().method_11654(washledBlock.HANGING) && this.method_11010().method_11654(washledBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public int getBasePan() {
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.washled";
    }
}
