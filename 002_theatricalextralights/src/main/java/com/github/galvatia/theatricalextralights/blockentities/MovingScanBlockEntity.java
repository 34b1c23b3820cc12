/*
 * Maps seven DMX channels onto the Moving Scan's inherited intensity, RGB colour, focus, pan and
 * tilt fields. consume() copies this fixture's slice of the universe and converts each byte to
 * 0..255. It scales pan to -90..90 degrees and tilt to roughly -80..80. isUpsideDown() reads the
 * block's HANGING and HANG_DIRECTION state.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.MovingScanBlock;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

public class MovingScanBlockEntity extends BaseDMXConsumerLightBlockEntity {

    public MovingScanBlockEntity(class_2591<?> blockEntityType, class_2338 blockPos,
                                 class_2680 blockState) {
        super(blockEntityType, blockPos, blockState);
        // Seven channels set how many bytes consume() copies, starting at the 1-based channel
        // start, where 0 is treated like 1.
        setChannelCount(7);
    }

    public MovingScanBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.MOVING_SCAN.get(), pos, state);
    }

    @Override public Fixture getFixture() {
        return Fixtures.MOVING_SCAN.get();
    }

    @Override
    public void consume(byte[] channels) {
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] values = Arrays.copyOfRange(channels, start, start + getChannelCount());
        if (values.length < 7) return;

        // This update depends on storePrev(), while the one after the fields are set is sent on
        // every call.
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
        // Ch6: Horizontal (Pan) — 0-255 mapped to -90°..+90°
        pan = (int)((float)(convertByteToInt(values[5]) * 180) / 255.0f) - 90;
        // Ch7: Vertical (Tilt) — 0-255, 127=zero, 0=+80°, 255=-80°
        //      Formula: -((raw - 127) * 80) / 127
        int rawTilt = convertByteToInt(values[6]);
        // Integer division truncates toward zero. Raw 0 gives 80, raw 127 and raw 128 give 0, and
        // raw 255 gives -10240/127 = -80.
        tilt = -((rawTilt - 127) * 80) / 127;

        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    @Override public int     getDeviceTypeId()      { return 0x1; }
    @Override public String  getModelName()         { return "Moving Scan"; }
    @Override public class_2960 getFixtureId()      { return Fixtures.MOVING_SCAN.getId(); }
    @Override public int     getActivePersonality() { return 0; }
    @Override public String  getTranslationKey()    { return "block.theatricalextralights.moving_scan"; }
    public int     convertByteToInt(byte val) { return Byte.toUnsignedInt(val); }

    /** Whether the block is hanging with its hang direction pointing up. */
    public boolean isUpsideDown() {
        // True only when HANGING is set and HANG_DIRECTION equals class_2350.field_11036, so a
        // block that is not hanging is never upside down.
        return method_11010().method_11654(MovingScanBlock.HANGING)
                && method_11010().method_11654(MovingScanBlock.HANG_DIRECTION) == class_2350.field_11036;
    }

    /** Base pan offset; always 0. */
    public int getBasePan() { return 0; }
}
