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
 * DMX flame projector. Channel 1 is the flame: zero is off, a higher level shoots the flame up
 * from the nozzle faster, so higher.
 */
public class FlameProjectorBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /** Upward speed of the flame at full level, blocks per tick. */
    public static final double MAX_SPEED = 0.6;
    /** Flame particles per tick, one above the other up the nozzle. */
    private static final int FLAMES = 3;

    public FlameProjectorBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.FLAME_PROJECTOR.get(), pos, state);
        setChannelCount(1);
    }

    public static <T extends class_2586> void tick(class_1937 level, class_2338 pos, class_2680 state, T blockEntity) {
        ((FlameProjectorBlockEntity) blockEntity).tick();
    }

    @Override
    public void tick() {
        // Flames are client particles.
        if (!field_11863.field_9236 || intensity == 0) {
            // On the server this returns at once, so nothing else is done there each tick.
            return;
        }
        // The speed scales linearly with the level: 128 gives about 0.30 blocks per tick, and 255
        // gives the full 0.6.
        double speed = intensity / 255.0 * MAX_SPEED;
        for (int i = 0; i < FLAMES; i++) {
            // The three flames start above the block's centre at heights 1, 1.1 and 1.2. All have
            // the same upward speed and no sideways drift.
            field_11863.method_17452(class_2398.field_11240, true, field_11867.method_10263() + 0.5,
                    field_11867.method_10264() + 1 + i * 0.1, field_11867.method_10260() + 0.5, 0, speed, 0);
        }
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The start address is 1-based; copyOfRange pads channels past the end of the universe with zero.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // With one channel, this array holds exactly one value, the level.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        intensity = convertByteToInt(ourValues[0]);
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
        method_5431();
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.FLAME_PROJECTOR.get();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Flame Projector";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.FLAME_PROJECTOR.getId();
    }
}
