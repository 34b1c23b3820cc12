/*
 * A four-channel DMX light block entity that reads intensity, red, green and blue from consecutive
 * channels starting at its 1-based address. After storing them, consume calls method_8413 with the
 * same state as both old and new, then method_5431. Focus is fixed at 255, and the fixture, id and
 * translation key come from the VERTICALSCROLLER entries.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class verticalscrollerBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public verticalscrollerBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.VERTICALSCROLLER.get(), pos, state);

        this.setChannelCount(4);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.VERTICALSCROLLER.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }


    @Override
    public void consume(byte[] dmxValues) {
        var ourStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        dmxValues = Arrays.copyOfRange(dmxValues, ourStart, ourStart + this.getChannelCount());

        // A frame that ends inside this light's channels still reaches here, because the copy is
        // zero-padded to four bytes. Missing channels therefore read as 0.
        if(dmxValues.length < 4)
            return;

        if(this.storePrev()) {
            //Mark current as previous for interpolation
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }

        // Byte.toUnsignedInt keeps every value in 0 to 255, so byte 0xFF gives 255, not -1.
        this.intensity = convertByteToInt(dmxValues[0]);
        this.red = convertByteToInt(dmxValues[1]);
        this.green = convertByteToInt(dmxValues[2]);
        this.blue = convertByteToInt(dmxValues[3]);

        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    /**
     * Returns 2, the same id the par56 and truss lights report.
     */
    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Vertical Scroller";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.VERTICALSCROLLER.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.verticalscroller";
    }


}
