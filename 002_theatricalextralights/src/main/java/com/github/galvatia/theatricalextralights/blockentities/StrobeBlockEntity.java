/*
 * Block entity for a four-channel DMX strobe. consume copies intensity, red, green and blue from
 * its slice of the universe into inherited fields, then calls method_8413 on field_11863 and
 * method_5431. Focus is fixed at 255, and orientation comes from the hanging properties of
 * StrobeBlock.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.StrobeBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class StrobeBlockEntity extends BaseDMXConsumerLightBlockEntity {

    public StrobeBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.STROBE.get(), pos, state);
        // Matches the four indexes that consume reads.
        setChannelCount(4);
    }

    private int strobeTick = 0;
    private boolean strobeOn = false;

    @Override
    public Fixture getFixture() {
        return Fixtures.STROBE.get();
    }

    @Override
    public int getFocus() {
        // Constant, because no DMX channel drives focus on this fixture.
        return 255;
    }

    @Override
    public void consume(byte[] dmxValues) {
        // A channel start of 0 or 1 selects index 0, and a start of 9 selects indexes 8 to 11.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // copyOfRange zero-pads, so trailing channels missing from dmxValues come back as 0.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if (ourValues.length < 4){
                return;
            }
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
            // Shares device type id 2 with Source4BlockEntity.
            return 2;
        }

    @Override
        public String getModelName() {
            return "Strobe";
        }

    @Override
    public class_2960 getFixtureId() {
            return Fixtures.STROBE.getId();
        }

    @Override
    public boolean isUpsideDown() {
            // True only when the block is hanging and its hang direction equals
            // class_2350.field_11036.
            return (method_11010().method_11654(StrobeBlock.HANGING) && method_11010().method_11654(StrobeBlock.HANG_DIRECTION) == class_2350.field_11036);
        }

    @Override
    public int getActivePersonality() {
            return 0;
        }

    @Override
    public int convertByteToInt(byte val) {
            return Byte.toUnsignedInt(val);
        }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.strobe";
    }
}
