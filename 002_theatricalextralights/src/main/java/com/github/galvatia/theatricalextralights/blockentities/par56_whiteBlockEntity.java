/*
 * A one-channel DMX light block entity that copies a single channel into intensity, red, green and
 * blue alike. The beam therefore stays white and only its brightness changes. consume cuts the
 * light's channel from the DMX frame, stores the values, then calls method_8413 and method_5431.
 * The fixture, id and translation key come from the PAR56_WHITE entries.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class par56_whiteBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public par56_whiteBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.PAR56_WHITE.get(), pos, state);

        this.setChannelCount(1);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.PAR56_WHITE.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }


    @Override
    public void consume(byte[] dmxValues) {
        var ourStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        // The copy has getChannelCount() entries and is zero-filled when the frame is shorter. It
        // throws if the start index lies past the end of the frame.
        dmxValues = Arrays.copyOfRange(dmxValues, ourStart, ourStart + this.getChannelCount());

        if(dmxValues.length < 1)
            return;

        if(this.storePrev()) {
            //Mark current as previous for interpolation
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }

        this.intensity = convertByteToInt(dmxValues[0]);
        // Byte.toUnsignedInt turns a channel byte of 0xC8 into 200 for each colour, not the signed
        // value -56.
        this.red = convertByteToInt(dmxValues[0]);
        this.green = convertByteToInt(dmxValues[0]);
        this.blue = convertByteToInt(dmxValues[0]);

        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Par56 White";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.PAR56_WHITE.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.par56_white";
    }


}
