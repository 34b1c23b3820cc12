/*
 * Block entity for a single-channel white fixture. consume takes its one channel out of the
 * incoming DMX frame and copies that level into intensity and into all three colour components. It
 * then signals the change through field_11863 and method_5431. The one-channel count set in the
 * constructor decides how many bytes consume copies from the frame.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class a2x2par64_whiteBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public a2x2par64_whiteBlockEntity(class_2338 pos, class_2680 blockState) {
        super(BlockEntities.A2X2PAR64_WHITE.get(), pos, blockState);
        setChannelCount(1);
    }

   public Fixture getFixture() {
        return Fixtures.A2X2PAR64_WHITE.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public void consume(byte[] dmxValues) {
        int start = 0;
        // Channel start counts from 1, so a start of 5 reads array index 4. A start of zero or
        // below falls back to index 0.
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

        // All three components equal the level, so a byte of 0x80 gives 128 for red, green and
        // blue alike.
        red = convertByteToInt(ourValues[0]);
        green = convertByteToInt(ourValues[0]);
        blue =  convertByteToInt(ourValues[0]);
        
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    public int getDeviceTypeId() {
        return 0x02;
    }

    public String getModelName() {
        return "2x2 Par64 White";
    }

    public class_2960 getFixtureId() {
        return Fixtures.A2X2PAR64_WHITE.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    public String getTranslationKey(){
        return "block.theatricalextralights.a2x2par64_white";
    }
}
