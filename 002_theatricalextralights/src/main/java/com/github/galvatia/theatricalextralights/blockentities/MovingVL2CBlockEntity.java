package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.MovingVL2CBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Theatrical Extra Lights — MovingVL2CBlockEntity
 * <p>
 * Identical to MovingScanBlockEntity except:
 * - fixture
 * - PAN mapped to -180°..+180°
 * - TILT mapped to -225°..+45°
 * - blockState uses MovingVL2CBlock.HANGING
 * <p>
 * DMX-Layout:
 * Moving VL2C:
 *   7‑Channel:     Ch1:  Intensity
 *                  Ch2:  Color Red (R)
 *                  Ch3:  Color Green (G)
 *                  Ch4:  Color Blue (B)
 *                  Ch5:  Focus
 *                  Ch6:  Horizontal (PAN)
 *                  Ch7:  Vertical (TILT)
 */

public class MovingVL2CBlockEntity extends BaseDMXConsumerLightBlockEntity {

    /**
     * Seven channels must match the seven values read in consume.
     */
    public MovingVL2CBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos, class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        setChannelCount(7);
    }

    public MovingVL2CBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.MOVING_VL2C.get(), pos, state);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.MOVING_VL2C.get();
    }

    @Override
    public void consume(byte[] channels) {
        // Converts the 1-based DMX start address to a 0-based index; a start of 0 or less reads
        // from index 0.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] values = Arrays.copyOfRange(channels, start, start + getChannelCount());
        if (values.length < 7) return;

        // When storePrev reports a change a block update is sent here, and another is always sent
        // after parsing below.
        if (storePrev())
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);

        // Ch1: Intensity
        intensity = convertByteToInt(values[0]);
        // Ch2-4: Color RGB
        red   = convertByteToInt(values[1]);
        green = convertByteToInt(values[2]);
        blue  = convertByteToInt(values[3]);
        // Ch5: Focus
        focus = convertByteToInt(values[4]);
        // Ch6: Horizontal (Pan) — 0-255 mapped to -180°..+180°
        pan = (int) ((float)(convertByteToInt(values[5]) * 360) / 255.0f) - 180;
        // Ch7: Vertical (Tilt) — 0-255 mapped to -225°..+45°
        tilt = (int) ((float)(convertByteToInt(values[6]) * 270) / 255.0f) - 225;

        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    @Override public int     getDeviceTypeId()      { return 0x1; }
    @Override public String  getModelName()         { return "Moving VL2C"; }
    @Override public class_2960 getFixtureId()      { return Fixtures.MOVING_VL2C.getId(); }
    @Override public int     getActivePersonality() { return 0; }
    @Override public String  getTranslationKey()    { return "block.theatricalextralights.moving_vl2c"; }

    public int convertByteToInt(byte val) { return Byte.toUnsignedInt(val); }

    /** Whether the block is hanging with its hang direction pointing up. */
    public boolean isUpsideDown() {
        // Reads both properties from the current block state, so the state must belong to
        // MovingVL2CBlock.
        return method_11010().method_11654(MovingVL2CBlock.HANGING)
                && method_11010().method_11654(MovingVL2CBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    /** Base pan offset; always 0. */
    public int getBasePan() { return 0; }
}
