/*
 * Block entity for a four-channel colour fixture. Each consume call copies four consecutive bytes
 * from the DMX frame at the configured start and assigns them in order to intensity, red, green
 * and blue. Afterwards it signals the change through field_11863 and method_5431. The
 * constructor's count of four sets the slice width that consume uses.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class horizontalscrollerBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public horizontalscrollerBlockEntity(class_2338 pos, class_2680 blockState) {
        super(BlockEntities.HORIZONTALSCROLLER.get(), pos, blockState);
        setChannelCount(4);
    }

   public Fixture getFixture() {
        return Fixtures.HORIZONTALSCROLLER.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public void consume(byte[] dmxValues) {
        int start = 0;
        // Starts count from 1. A start of 1 and a start of 0 both begin at index 0, so both read
        // the first four bytes.
        if(getChannelStart() > 0) {
         start = getChannelStart() -1;
        }
         byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if(ourValues.length < 4)
            return;

        // When storePrev() returns true, the same update call runs before the new values are
        // written, so it can fire twice in one consume.
        if(storePrev()){
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        intensity = convertByteToInt(ourValues[0]);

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
        return "Horizontal Scroller";
    }

    public class_2960 getFixtureId() {
        return Fixtures.HORIZONTALSCROLLER.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    public String getTranslationKey(){
        return "block.theatricalextralights.horizontalscroller";
    }
}
