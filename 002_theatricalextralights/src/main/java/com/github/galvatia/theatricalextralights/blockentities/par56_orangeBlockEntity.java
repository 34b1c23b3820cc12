/*
 * Block entity for a single-channel orange fixture. consume reads one DMX byte at its start as
 * intensity, sets red to that level and sets green to a smaller fraction. It then signals the
 * change through field_11863 and method_5431. The constructor's channel count of one sizes the
 * slice.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class par56_orangeBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public par56_orangeBlockEntity(class_2338 pos, class_2680 blockState) {
        super(BlockEntities.PAR56_ORANGE.get(), pos, blockState);
        setChannelCount(1);
    }

    public Fixture getFixture() {
        return Fixtures.PAR56_ORANGE.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public void consume(byte[] dmxValues) {
        int start = 0;
        // Starts count from 1, so a start of 2 reads index 1. A non-positive start reads index 0.
        if(getChannelStart() > 0) {
         start = getChannelStart() -1;
        }
         byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if(ourValues.length < 1)
            return;

        if(storePrev()){
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        intensity = convertByteToInt(ourValues[0]);

        red = intensity;
        // Green is 45% of intensity, cut down by the cast: 255 gives 114 and 200 gives 90. That
        // keeps green well below red.
        green = (int)(intensity*0.45);
        
        
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    public int getDeviceTypeId() {
        return 0x02;
    }

    public String getModelName() {
        return "Par56 Orange";
    }

    public class_2960 getFixtureId() {
        return Fixtures.PAR56_ORANGE.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    public String getTranslationKey(){
        return "block.theatricalextralights.par56_orange";
    }
}
