/*
 * Drives a seven-channel DMX light fixture. consume() reads this fixture's slice of the DMX frame
 * into intensity, colour, focus, pan and tilt, calls the world's update method and marks the
 * entity changed. The other overrides return the fixed identity data the base consumer class asks
 * for: the fixture, device type 1, the model name and the translation key.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.WashlightBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class WashlightBlockEntity extends BaseDMXConsumerLightBlockEntity {

    /**
     * Seven channels are reserved: intensity, red, green, blue, focus, pan and tilt, in the order
     * consume() reads them.
     */
    public WashlightBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        this.setChannelCount(7);
    }

    public WashlightBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.WASHLIGHT.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WASHLIGHT.get();
    }

    public void consume(byte[] dmxValues) {
        // The channel start is 1-based, so address 1 maps to index 0, and a start of 0 is treated
        // like 1. Arrays.copyOfRange fills channels past the end of dmxValues with zeros.
        int start = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        var ourValues = Arrays.copyOfRange(dmxValues, start, start + this.getChannelCount());
        if(ourValues.length < 7) {
            // Not big enough for this channel size.
            return;
        }
        // When storePrev() returns true, one update call runs before the new values are written,
        // and a second one runs after them.
        if(storePrev()) {
            super.field_11863.method_8413(super.method_11016(),
                    super.method_11010(),
                    super.method_11010(), 2);
        }
        this.intensity = convertByteToInt(ourValues[0]);
        this.red = convertByteToInt(ourValues[1]);
        this.green = convertByteToInt(ourValues[2]);
        this.blue = convertByteToInt(ourValues[3]);
        this.focus = convertByteToInt(ourValues[4]);
        // Maps 0..255 to -180..180 degrees. 0 gives -180, and 128 gives 46080/255f = 180.7, which
        // the cast turns into 180, so pan is 0.
        this.pan = (int) ((convertByteToInt(ourValues[5]) * 360) / 255f) - 180;
        // Maps 0..255 to -225..45 degrees. 255 gives 270 - 225 = 45, and 128 gives 135 - 225 =
        // -90.
        this.tilt = (int) ((convertByteToInt(ourValues[6]) * 270) / 255f) - 225;
        super.field_11863.method_8413(super.method_11016(),
                super.method_11010(),
                super.method_11010(), 2);

        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 1;
    }

    @Override
    public String getModelName() {
        return "Wash FX648";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.WASHLIGHT.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    public int convertByteToInt(byte val) {
        // DMX levels are unsigned, so the byte -1 becomes 255.
        return Byte.toUnsignedInt(val);
    }

    public boolean isUpsideDown() {
        // True only when the block is hanging and its hang direction equals
        // class_2350.field_11036.
        return method_11010().method_11654(WashlightBlock.HANGING) && method_11010().method_11654(WashlightBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    @Override
    public int getBasePan() {
        return 0;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.washlight";
    }
}
