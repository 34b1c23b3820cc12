/*
 * Block entity for a seven-channel DMX light. consume takes this fixture's slice of the universe
 * and writes intensity, RGB, focus, pan and tilt into inherited fields, then calls method_8413 on
 * field_11863 and method_5431. The other overrides return fixed identity data, and isUpsideDown
 * reads orientation from the block state.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.SharplusBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class SharplusBlockEntity extends BaseDMXConsumerLightBlockEntity {

    public SharplusBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        // Must stay at 7, because consume reads indexes 0 to 6 of the slice.
        setChannelCount(7);
    }

    public SharplusBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.SHARPLUS.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.SHARPLUS.get();
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The channel start is 1-based, so a start of 1 maps to index 0; a start of 0 also maps to
        // index 0 rather than going negative.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // copyOfRange fills positions past the end of dmxValues with zeros, so channels beyond the
        // universe read as 0.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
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
        // Scales 0..255 to -180..180 degrees. The multiply is done in int before the float
        // division, so 128 gives (int)(46080 / 255f) = 180, minus 180 = 0.
        this.pan =  (int) (convertByteToInt(ourValues[5]) * 360 / (float) 255) - 180;
        // Scales 0..255 to -225..45, so 0 gives -225 and 255 gives 45.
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
        return "Sharplus";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.SHARPLUS.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    public int convertByteToInt(byte val) {
        // The unsigned read keeps a byte of 0xFF at 255 instead of -1.
        return Byte.toUnsignedInt(val);
    }

    @Override
    public boolean isUpsideDown() {
        return method_11010().method_11654(SharplusBlock.HANGING) && method_11010().method_11654(SharplusBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public int getBasePan(){
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.sharplus";
    }
}
