/*
 * A four-channel DMX light block entity. consume maps consecutive channels from the light's start
 * address to intensity, red, green and blue. It then calls method_8413 with the unchanged block
 * state as both old and new state, and calls method_5431. Focus is fixed at 255, and the fixture,
 * id and translation key come from the TRUSS_3LIGHTS entries.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class truss3lightsBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public truss3lightsBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.TRUSS_3LIGHTS.get(), pos, state);

        // consume reads exactly this many bytes, so the index mapping in consume must change along
        // with this count.
        this.setChannelCount(4);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.TRUSS_3LIGHTS.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }


    @Override
    public void consume(byte[] dmxValues) {
        // With a channel start of 5 the copy covers indices 4 to 7: channel 5 is intensity, 6 red,
        // 7 green and 8 blue.
        var ourStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        dmxValues = Arrays.copyOfRange(dmxValues, ourStart, ourStart + this.getChannelCount());

        if(dmxValues.length < 4)
            return;

        // When storePrev() is true, the same update call runs once before the fields change as
        // well as after.
        if(this.storePrev()) {
            //Mark current as previous for interpolation
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }

        this.intensity = convertByteToInt(dmxValues[0]);
        this.red = convertByteToInt(dmxValues[1]);
        this.green = convertByteToInt(dmxValues[2]);
        this.blue = convertByteToInt(dmxValues[3]);

        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Truss x3 Lights";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.TRUSS_3LIGHTS.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.truss_3lights";
    }


}
