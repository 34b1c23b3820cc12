/*
 * Drives a single-channel DMX light whose one byte sets both intensity and colour: red equals the
 * value and blue is three quarters of it. The fixture reports a fixed focus of 200, and
 * isUpsideDown() reads the HANGING and HANG_DIRECTION block-state properties.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.Par1000MagentaBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class Par1000MagentaBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public Par1000MagentaBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.PAR1000_MAGENTA.get(), pos, state);
        setChannelCount(1);
    }

    public Fixture getFixture() {
        return Fixtures.PAR1000_MAGENTA.get();
    }

    @Override
    public int getFocus() {
        return 200;
    }

    public void consume(byte[] dmxValues) {
        // DMX channel start is 1-based, so a start of 1 reads index 0; a start of 0 or less also
        // reads index 0.
        int start = getChannelStart() > 0 ? getChannelStart()-1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if(ourValues.length < 1){
            return;
        }
        // storePrev() runs before the new intensity is assigned.
        if(storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
        this.intensity = convertByteToInt(ourValues[0]);
        this.red = convertByteToInt(ourValues[0]);
        // Blue is derived from intensity truncated to an int, so a byte value of 200 gives red 200
        // and blue 150.
        this.blue = (int) (intensity * 0.75);
        // The block update is sent on every consume call, whatever storePrev() returned, followed
        // by method_5431().
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    public int getDeviceTypeId() {
        //Generic device
        return 2;
    }

    public String getModelName() {
        return "Par 1000 Magenta";
    }

    public class_2960 getFixtureId() {
        return Fixtures.PAR1000_MAGENTA.getId();
    }

    public boolean isUpsideDown() {
        // If hanging AND pointing up, its upside down.
        return method_11010().method_11654(Par1000MagentaBlock.HANGING) &&
                method_11010().method_11654(Par1000MagentaBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    public int getActivePersonality() {
        return 0;
    }

    public int convertByteToInt(byte val) {
        // Byte.toUnsignedInt turns the signed byte into 0..255, so -1 becomes 255.
        return Byte.toUnsignedInt(val);
    }

    public String getTranslationKey() {
        return "block.theatricalextralights.par1000_magenta";
    }
}
