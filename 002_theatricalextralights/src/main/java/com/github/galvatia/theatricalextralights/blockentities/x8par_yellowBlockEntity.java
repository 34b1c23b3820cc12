/*
 * Turns one DMX channel into a yellow light. consume stores the channel's unsigned byte as
 * intensity and red, and sets green to three quarters of it. It then calls field_11863.method_8413
 * and method_5431, and blue is never written here. The other methods return fixed fixture, model,
 * id and translation data.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class x8par_yellowBlockEntity extends BaseDMXConsumerLightBlockEntity{

    public x8par_yellowBlockEntity(class_2338 pPos, class_2680 pBlockState) {
        super(BlockEntities.x8PAR_YELLOW.get(), pPos, pBlockState);
        setChannelCount(1);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.x8PAR_YELLOW.get();
    }
    @Override
    public int getFocus() {
        return 0xFF;
    }
    @Override
    public void consume(byte[] dmxValues) {
        // The 1-based start channel becomes an array index, and a start of 0 or below reads index
        // 0.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if (ourValues.length < 1) {
            return;
        }
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
        intensity = convertByteToInt(ourValues[0]);
        red = intensity;
        // The value is truncated toward zero: 255 gives green 191 (from 191.25) and 200 gives
        // green 150, which keeps red above green.
        green = (int)(intensity * 0.75);
        // Called on every consumed frame after the colour fields are set, and followed by
        // method_5431.
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }
    public int getDeviceTypeId() {
        return 2;
    }
    public String getModelName() {
        return "x8 Par Yellow";
    }
    public class_2960 getFixtureId() {
        return Fixtures.x8PAR_YELLOW.getId();
    }

    public int getActivePersonality() {
        return 0;
    }
    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }
    public String getTranslationKey(){
        return "block.theatricalextralights.x8par_yellow";
    }

}
