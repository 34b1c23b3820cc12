/*
 * Block entity for a single-channel light-blue fixture. consume reads one DMX byte at its start as
 * intensity, gives blue the full level and gives green a fixed fraction of it. It then signals the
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

public class par56_lightblueBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public par56_lightblueBlockEntity(class_2338 pos, class_2680 blockState) {
        super(BlockEntities.PAR56_LIGHTBLUE.get(), pos, blockState);
        setChannelCount(1);
    }

    public Fixture getFixture() {
        return Fixtures.PAR56_LIGHTBLUE.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public void consume(byte[] dmxValues) {
        int start = 0;
        // Starts count from 1, so a start of 7 reads index 6. A non-positive start reads index 0.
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

        // Green is 65% of intensity, cut down by the cast: 255 gives 165 and 100 gives 65. Blue
        // keeps the full level, so green never exceeds blue.
        green = (int)(intensity*0.65);
        // Reading the same byte again yields exactly the value already stored in intensity.
        blue = convertByteToInt(ourValues[0]);
         
        
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    public int getDeviceTypeId() {
        return 0x02;
    }

    public String getModelName() {
        return "Par56 Lightblue";
    }

    public class_2960 getFixtureId() {
        return Fixtures.PAR56_LIGHTBLUE.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    public String getTranslationKey(){
        return "block.theatricalextralights.par56_lightblue";
    }
}
