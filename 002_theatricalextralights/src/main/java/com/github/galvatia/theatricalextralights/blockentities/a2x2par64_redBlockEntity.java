/*
 * Maps one incoming channel to a red light. consume copies a single byte and stores its unsigned
 * value as intensity and red. It then sends a method_8413 block update and calls method_5431, and
 * the other methods return fixed identity values for the fixture.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class a2x2par64_redBlockEntity extends BaseDMXConsumerLightBlockEntity {

    public a2x2par64_redBlockEntity(class_2338 pPos, class_2680 pBlockState) {
        super(BlockEntities.A2X2PAR64_RED.get(), pPos, pBlockState);
        setChannelCount(1);
    }


    public Fixture getFixture() {
        return Fixtures.A2X2PAR64_RED.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public void consume(byte[] data) {
        // Starts 0 and 1 both read index 0, and start 10 reads index 9; Arrays.copyOfRange
        // zero-pads a range past the end of data.
        int startChannel = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(data, startChannel, startChannel +
                getChannelCount());

        if (ourValues.length < 1)
            return;

        // This update depends on storePrev() and happens before the new values are set; the later
        // method_8413 call always runs.
        if (storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }

        this.intensity = convertByteToInt(ourValues[0]);
        // green and blue keep their previous values; byte -56 reads as 200 for both intensity and
        // red.
        this.red = convertByteToInt(ourValues[0]);
        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        method_5431();
    }

    public int getDeviceTypeId() {
        return 0x0002;
    }

    public String getModelName() {
        return "2x2 Par64 Red";
    }

    public class_2960 getFixtureId() {
        return Fixtures.A2X2PAR64_RED.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte i) {
        return (Byte.toUnsignedInt(i));
    }

    public String getTranslationKey() {
        return "block.theatricalextralights.a2x2par64_red";
    }
}
