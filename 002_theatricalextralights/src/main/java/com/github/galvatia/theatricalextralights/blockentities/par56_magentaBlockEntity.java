/*
 * Block entity for a single-channel magenta fixture. consume reads one DMX byte at its start as
 * intensity, gives red the full level and gives blue a fixed fraction of it. It then signals the
 * change through field_11863 and method_5431. The constructor's one-channel count sizes the slice
 * taken from the frame.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class par56_magentaBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public par56_magentaBlockEntity(class_2338 pos, class_2680 blockState) {
        super(BlockEntities.PAR56_MAGENTA.get(), pos, blockState);
        setChannelCount(1);
    }

    public Fixture getFixture() {
        return Fixtures.PAR56_MAGENTA.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public void consume(byte[] dmxValues) {
        int start = 0;
        // Starts count from 1, so a start of 12 reads index 11. Zero or below reads index 0.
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

        red = convertByteToInt(ourValues[0]);
        // Blue is three quarters of intensity, cut down by the cast. At 255, red is 255 and blue
        // is 191, so red always stays at or above blue.
        blue = (int)(intensity*0.75);
        
        
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    public int getDeviceTypeId() {
        return 0x02;
    }

    public String getModelName() {
        return "Par56 Magenta";
    }

    public class_2960 getFixtureId() {
        return Fixtures.PAR56_MAGENTA.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    public String getTranslationKey(){
        return "block.theatricalextralights.par56_magenta";
    }
}
