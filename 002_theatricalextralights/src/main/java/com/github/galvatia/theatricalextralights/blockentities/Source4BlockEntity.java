/*
 * Block entity for a four-channel DMX light. It reads intensity, red, green and blue from its
 * slice of the universe and leaves focus fixed at 200 through getFocus. Orientation comes from the
 * hanging properties of Source4Block in the block state.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.Source4Block;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class Source4BlockEntity extends BaseDMXConsumerLightBlockEntity {

    public Source4BlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.SOURCE_FOUR.get(), pos, state);
        // Set to 4 because consume reads exactly indexes 0 to 3.
        setChannelCount(4);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.SOURCE_FOUR.get();
    }

    @Override
    public int getFocus() {
        // Focus is a constant because consume has no focus channel that could change it.
        return 200;
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The channel start is 1-based, so a start of 5 reads indexes 4 to 7.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if (ourValues.length < 4){
            return;
        }
        // When storePrev() returns true, method_8413 is called before the fields change as well as
        // after.
        if(this.storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }
        this.intensity = this.convertByteToInt(ourValues[0]);
        this.red = this.convertByteToInt(ourValues[1]);
        this.green = this.convertByteToInt(ourValues[2]);
        this.blue = this.convertByteToInt(ourValues[3]);
        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Source Four";
    }

    @Override
    public boolean isUpsideDown() {
        return (method_11010().method_11654(Source4Block.HANGING) && method_11010().method_11654(Source4Block.HANG_DIRECTION) == class_2350.field_11036);
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.SOURCE_FOUR.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    public int convertByteToInt(byte val) {
        // Reads the byte as unsigned so -1 becomes 255.
        return Byte.toUnsignedInt(val);
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.source_four";
    }
}
