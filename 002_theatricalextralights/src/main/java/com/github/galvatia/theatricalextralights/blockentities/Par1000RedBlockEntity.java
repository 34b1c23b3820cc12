/*
 * Drives a one-channel red light from DMX data: consume takes one byte from the incoming array at
 * this fixture's channel start and uses it as both intensity and red level. The constructor fixes
 * the channel count at one, which sets the size of the slice consume copies, and the other
 * overrides give the base DMX consumer fixed identity values.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.Par1000RedBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class Par1000RedBlockEntity extends BaseDMXConsumerLightBlockEntity
{
    public Par1000RedBlockEntity(class_2338 pos, class_2680 state) 
    {
        super((class_2591) BlockEntities.PAR1000_RED.get(), pos, state);
        this.setChannelCount(1);
    }

    @Override
    public Fixture getFixture()
    {
        return (Fixture) Fixtures.PAR1000_RED.get();
    }

    @Override
    public int getDeviceTypeId() 
    {
        return 2;
    }

    public boolean isUpsideDown()
    {
        // True only when HANGING is set and HANG_DIRECTION equals class_2350.field_11036.
        return ((Boolean) this.method_11010().method_11654(Par1000RedBlock.HANGING) && this.method_11010().method_11654(Par1000RedBlock.HANG_DIRECTION) == class_2350.field_11036);
    }

    @Override
    public int getActivePersonality()
    {
        return 0;
    }

    @Override
    public int getFocus()
    {
        return 200;
    }

    @Override
    public String getModelName()
    {
        return "Par 1000 Red";
    }
    
    @Override
    public int convertByteToInt(byte val)
    {
        // Reads the byte as unsigned, so -1 becomes 255 and results stay in 0..255.
        return Byte.toUnsignedInt(val);
    }
    
    @Override
    public class_2960 getFixtureId()
    {
        return Fixtures.PAR1000_RED.getId();
    } 
    
    @Override
    public void consume(byte[] dmxValues)
    {
        // Channel start is 1-based: start 5 gives index 4, and 0 or below falls back to index 0.
        int start = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        // copyOfRange pads with zeros past the array end, so a start at the last index still
        // yields one value.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + this.getChannelCount());
        if(ourValues.length < 1)
        {
            return;
        }
        if(this.storePrev())
        {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
        this.intensity = this.convertByteToInt(ourValues[0]);
        // One byte feeds both fields, so red always equals intensity.
        this.red = this.convertByteToInt(ourValues[0]);
        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        this.method_5431();
    }

	@Override
    public String getTranslationKey()
    {
    	return "block.theatricalextralights.par1000_red";
    }
}
