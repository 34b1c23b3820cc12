package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * DMX gold gerb: a fountain of sparks. Channel 1 is the fountain: zero is off, a higher level throws
 * the sparks up faster, so higher.
 */
public class GerbBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /** Upward speed of the sparks at full level, blocks per tick. */
    public static final double MAX_SPEED = 0.8;
    /** Sparks per tick, thrown evenly round the fountain. */
    private static final int SPARKS = 6;
    /** How fast the sparks move outwards, blocks per tick. */
    private static final double SPREAD = 0.05;

    public GerbBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.GERB_GOLD.get(), pos, state);
        setChannelCount(1);
    }

    public static <T extends class_2586> void tick(class_1937 level, class_2338 pos, class_2680 state, T blockEntity) {
        ((GerbBlockEntity) blockEntity).tick();
    }

    @Override
    public void tick() {
        // Sparks are client particles.
        if (!field_11863.field_9236 || intensity == 0) {
            return;
        }
        // The speed is linear in the level: 128 gives about 0.40 blocks per tick, and 255 gives
        // the full 0.8.
        double speed = intensity / 255.0 * MAX_SPEED;
        for (int i = 0; i < SPARKS; i++) {
            // The six sparks are 60 degrees apart. The first goes along the positive x axis, and
            // later ones turn towards positive z.
            double angle = i * 2 * Math.PI / SPARKS;
            // All sparks start at the centre of the top face. Only the upward speed follows the
            // level; the outward speed stays at 0.05.
            field_11863.method_17452(class_2398.field_11207, true, field_11867.method_10263() + 0.5,
                    field_11867.method_10264() + 1, field_11867.method_10260() + 0.5,
                    Math.cos(angle) * SPREAD, speed, Math.sin(angle) * SPREAD);
        }
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The start address is 1-based; copyOfRange pads channels past the end of the universe with zero.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        // There is one channel, so only the level is read.
        intensity = convertByteToInt(ourValues[0]);
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
        method_5431();
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.GERB_GOLD.get();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Gold Gerb";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.GERB_GOLD.getId();
    }
}
