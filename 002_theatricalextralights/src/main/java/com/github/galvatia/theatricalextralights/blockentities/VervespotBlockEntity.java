/*
 * Block entity for a seven-channel DMX moving light with the same channel layout as
 * SharplusBlockEntity. consume sets intensity, RGB, focus, pan and tilt from its slice of the
 * universe, then calls method_8413 on field_11863 and method_5431. The remaining overrides return
 * fixed identity values and a base pan of 0, and derive orientation from the hanging state of
 * VervespotBlock.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.VervespotBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class VervespotBlockEntity extends BaseDMXConsumerLightBlockEntity {

    public VervespotBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        // Seven channels, read in consume as indexes 0 to 6.
        setChannelCount(7);
    }

    /**
     * Uses the registered VERVESPOT type, while the other constructor accepts any block entity
     * type.
     */
    public VervespotBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.VERVESPOT.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.VERVESPOT.get();
    }

    @Override
    public void consume(byte[] dmxValues) {
        // Converts the 1-based channel start to an array index.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        // copyOfRange returns exactly getChannelCount() entries, so this check only stops a
        // channel count below 7.
        if (ourValues.length < 7){
            return;
        }
        if(this.storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }
        this.intensity = this.convertByteToInt(ourValues[0]);
        this.red = this.convertByteToInt(ourValues[1]);
        this.green = this.convertByteToInt(ourValues[2]);
        this.blue = this.convertByteToInt(ourValues[3]);
        this.focus = this.convertByteToInt(ourValues[4]);
        // Pan 0..255 maps to -180..180, so 64 gives (int)(23040 / 255f) = 90, minus 180 = -90.
        this.pan =  (int) (convertByteToInt(ourValues[5]) * 360 / (float) 255) - 180;
        // Tilt 0..255 maps to -225..45, so 191 gives (int)(51570 / 255f) = 202, minus 225 = -23.
        this.tilt =  (int) (convertByteToInt(ourValues[6]) * 270 / (float) 255) - 225;
        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 1;
    }

    @Override
    public String getModelName() {
        return "Verve Spot";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.VERVESPOT.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    public int convertByteToInt(byte val) {
        // The unsigned conversion keeps every channel value in 0..255.
        return Byte.toUnsignedInt(val);
    }

    @Override
    public boolean isUpsideDown() {
        return method_11010().method_11654(VervespotBlock.HANGING) && method_11010().method_11654(VervespotBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public int getBasePan() {
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.vervespot";
    }
}
