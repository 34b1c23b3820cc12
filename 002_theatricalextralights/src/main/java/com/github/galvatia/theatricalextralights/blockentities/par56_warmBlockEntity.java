/*
 * A one-channel DMX light block entity whose single channel sets brightness together with a fixed
 * warm tint. consume cuts this light's channel out of the incoming DMX frame. It then scales the
 * constants 255, 219 and 122 by intensity over 255 to get red, green and blue, and finally calls
 * method_8413 and method_5431. The fixture, its id and the translation key come from the
 * PAR56_WARM entries.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class par56_warmBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public par56_warmBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.PAR56_WARM.get(), pos, state);

        this.setChannelCount(1);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.PAR56_WARM.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }


    @Override
    public void consume(byte[] dmxValues) {
        // The channel start is 1-based, so a start of 10 reads index 9, and a start of 0 or below
        // falls back to index 0. Arrays.copyOfRange pads with zeros past the end of the frame.
        var ourStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        dmxValues = Arrays.copyOfRange(dmxValues, ourStart, ourStart + this.getChannelCount());

        if(dmxValues.length < 1)
            return;

        if(this.storePrev()) {
            //Mark current as previous for interpolation
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }

        this.intensity = convertByteToInt(dmxValues[0]);
        // Intensity 51 gives a scale of 0.2, so after truncation red is 51, green 43 and blue 24.
        // Intensity 255 gives 255, 219 and 122.
        float scale = (float)this.intensity / 255f;
        this.red = (int)(255f * scale);
        this.green = (int)(219f * scale);
        this.blue = (int)(122f * scale);


        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Par56 Warm";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.PAR56_WARM.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.par56_warm";
    }


}
