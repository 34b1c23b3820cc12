/*
 * Block entity for a single-channel yellow fixture. consume reads one DMX byte at the configured
 * start, stores it as intensity, and derives red and green from it. It then signals the update
 * through field_11863 and method_5431. The one-channel count set in the constructor sizes the
 * slice taken from the frame.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class a2x2par64_yellowBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public a2x2par64_yellowBlockEntity(class_2338 pos, class_2680 blockState) {
        super(BlockEntities.A2X2PAR64_YELLOW.get(), pos, blockState);
        setChannelCount(1);
    }

   public Fixture getFixture() {
        return Fixtures.A2X2PAR64_YELLOW.get();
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
         byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if(ourValues.length < 1)
            return;

        if(storePrev()){
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        intensity = convertByteToInt(ourValues[0]);

        red = intensity;
        // Green is three quarters of intensity, cut down by the int cast: 200 gives 150 and 255
        // gives 191. Red therefore always stays at or above green.
        green = (int)(intensity*0.75);
        
        
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    public int getDeviceTypeId() {
        return 0x02;
    }

    public String getModelName() {
        return "2x2 Par64 YELLOW";
    }

    public class_2960 getFixtureId() {
        return Fixtures.A2X2PAR64_YELLOW.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        // Reads the byte as unsigned, so -1 becomes 255 and every level falls between 0 and 255.
        return Byte.toUnsignedInt(val);
    }

    public String getTranslationKey(){
        return "block.theatricalextralights.a2x2par64_yellow";
    }
}
