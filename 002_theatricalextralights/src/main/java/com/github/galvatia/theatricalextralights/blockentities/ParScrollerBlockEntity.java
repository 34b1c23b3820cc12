package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Two-channel PAR with a colour scroller: channel 1 is the intensity, channel 2 the scroll
 * position, which picks one gel of the string.
 */
public class ParScrollerBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /**
     * The gels on the scroll, in order, as red, green and blue at full level. They are the colours
     * of this mod's single-colour PARs: white, red, orange, yellow, green, light blue, blue,
     * purple and magenta.
     */
    private static final int[][] GELS = {
            {255, 255, 255}, {255, 0, 0}, {255, 114, 0}, {255, 191, 0}, {0, 255, 0},
            {0, 165, 255}, {0, 0, 255}, {140, 0, 255}, {255, 0, 191}
    };

    public ParScrollerBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.PARSCROLLER.get(), pos, state);
        // Must stay at least 2, because consume reads ourValues[0] and ourValues[1].
        setChannelCount(2);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.PARSCROLLER.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The start address is 1-based; a start of 0 or less reads from index 0.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // copyOfRange pads channels past the end of the universe with zero.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        // copyOfRange always returns getChannelCount() values, so this returns early only when the
        // channel count is below 2.
        if (ourValues.length < 2)
            return;

        // This runs while the fields below still hold their previous values.
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }

        // Integer division makes each gel cover 28 or 29 levels: 0-28 give white and 29-56 give
        // red. 255 gives 2295 / 256 = 8, so the index never reaches GELS.length, even if gels are
        // added or removed.
        intensity = convertByteToInt(ourValues[0]);
        // The 0-255 range is split evenly over the gels: 0 gives the first, 255 the last, and 128
        // gives 128 * 9 / 256 = index 4, green.
        int[] gel = GELS[convertByteToInt(ourValues[1]) * GELS.length / 256];
        // Gel values are written as stored, not scaled by intensity; intensity stays a separate
        // field.
        red = gel[0];
        green = gel[1];
        blue = gel[2];

        field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Par Scroller";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.PARSCROLLER.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    public int convertByteToInt(byte val) {
        // Java bytes are signed; reading unsigned turns byte -1 into 255, not -1.
        return Byte.toUnsignedInt(val);
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.parscroller";
    }
}
