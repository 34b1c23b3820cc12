/*
 * Block entity for a single-channel green fixture. consume reads the one byte at its DMX start
 * into both intensity and green, without writing red or blue. It then signals the update through
 * field_11863 and method_5431. The constructor fixes the channel count at one, and that count
 * sizes the slice.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class par56_greenBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public par56_greenBlockEntity(class_2338 pos, class_2680 blockState) {
        super(BlockEntities.PAR56_GREEN.get(), pos, blockState);
        setChannelCount(1);
    }

    public Fixture getFixture() {
        return Fixtures.PAR56_GREEN.get();
    }

    @Override
    public int getFocus() {
        // Focus stays at the top of the 0–255 range whatever the DMX input.
        return 255;
    }

    public void consume(byte[] dmxValues) {
        // start stays 0 unless the channel start is positive. A start of 3 moves it to index 2
        // because starts count from 1.
        int start = 0;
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

        // Green follows the raw level one-for-one, so a byte of 0xFF gives 255 for both intensity
        // and green.
        green = convertByteToInt(ourValues[0]);
        
        
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    public int getDeviceTypeId() {
        return 0x02;
    }

    public String getModelName() {
        return "Par56 Green";
    }

    public class_2960 getFixtureId() {
        return Fixtures.PAR56_GREEN.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    public String getTranslationKey(){
        return "block.theatricalextralights.par56_green";
    }
}
