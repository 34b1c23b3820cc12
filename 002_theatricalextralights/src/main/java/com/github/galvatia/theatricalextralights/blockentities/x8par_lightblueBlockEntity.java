/*
 * A one-channel DMX light block entity that turns its single channel into a blue-green colour.
 * consume sets intensity and blue from the channel and derives green from intensity; red is never
 * assigned there. It then calls method_8413 and method_5431. Focus is fixed at 255, and the
 * fixture, id and translation key come from the x8PAR_LIGHTBLUE entries.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class x8par_lightblueBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public x8par_lightblueBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.x8PAR_LIGHTBLUE.get(), pos, state);

        this.setChannelCount(1);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.x8PAR_LIGHTBLUE.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }


    @Override
    public void consume(byte[] dmxValues) {
        var ourStart = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        dmxValues = Arrays.copyOfRange(dmxValues, ourStart, ourStart + this.getChannelCount());

        if(dmxValues.length < 1)
            return;

        if(this.storePrev()) {
            //Mark current as previous for interpolation
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }

        this.intensity = convertByteToInt(dmxValues[0]);
        // Blue follows the channel directly while green is 65 percent of intensity. Byte 200 gives
        // blue 200 and green 130, and byte 255 gives green 165.75, truncated to 165.
        this.blue = convertByteToInt(dmxValues[0]);
        // This reads the intensity assigned two lines up. It must stay after that assignment, or
        // green would be built from the previous frame's value.
        this.green = (int)((float)intensity * 0.65);
        
        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "x8 Par Lightblue";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.x8PAR_LIGHTBLUE.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.x8par_lightblue";
    }


}
