/*
 * Block entity for a four-channel colour fixture. consume copies four consecutive DMX bytes
 * starting at the configured channel and maps them in order to intensity, red, green and blue. It
 * then signals the change through field_11863 and method_5431. The constructor's channel count of
 * four decides how many bytes are copied.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class bigscrollerBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public bigscrollerBlockEntity(class_2338 pos, class_2680 blockState) {
        super(BlockEntities.BIGSCROLLER.get(), pos, blockState);
        setChannelCount(4);
    }

   public Fixture getFixture() {
        return Fixtures.BIGSCROLLER.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public void consume(byte[] dmxValues) {
        int start = 0;
        if(getChannelStart() > 0) {
         start = getChannelStart() -1;
        }
        // copyOfRange returns exactly four bytes here. If the frame ends early, the missing
        // channels come back as zero instead of throwing, provided start itself lies within the
        // array.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if(ourValues.length < 4)
            return;

        if(storePrev()){
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        intensity = convertByteToInt(ourValues[0]);

        // With a channel start of 10, start is 9, so red comes from frame index 10.
        red = convertByteToInt(ourValues[1]);
        green = convertByteToInt(ourValues[2]);
        blue =  convertByteToInt(ourValues[3]);
        
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    public int getDeviceTypeId() {
        return 0x02;
    }

    public String getModelName() {
        return "Big Scroller";
    }

    public class_2960 getFixtureId() {
        return Fixtures.BIGSCROLLER.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    public String getTranslationKey(){
        return "block.theatricalextralights.bigscroller";
    }
}
