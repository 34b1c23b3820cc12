/*
 * Drives a one-channel DMX water jet. consume() stores the channel as intensity and calls the
 * world's update method. tick() turns intensity into an eased jet height and spawns a particle at
 * the top of that height on a fixed tick interval. smoothedHeight and tickCounter carry over
 * between ticks, and focus is always reported as 255.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;
import com.github.galvatia.theatricalextralights.particle.ModParticle;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public class WaterJetBlockEntity extends BaseDMXConsumerLightBlockEntity {

    /**
     * Eased jet height in blocks above the block's base, carried from one tick to the next.
     */
    public double smoothedHeight = 0;
    private int tickCounter = 0;

    public WaterJetBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.WATER_JET.get(), pos, state);
        this.setChannelCount(1);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WATER_JET.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    @Override
    public void consume(byte[] dmxValues) {
        // Converts the 1-based channel start to an array index, treating 0 like 1.
        int start = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        var ourValues = Arrays.copyOfRange(dmxValues, start, start + this.getChannelCount());
        if (ourValues.length < 1) {
            return;
        }

        if (storePrev()) {
            super.field_11863.method_8413(super.method_11016(), super.method_11010(), super.method_11010(), 2);
        }

        this.intensity = convertByteToInt(ourValues[0]);

        super.field_11863.method_8413(super.method_11016(), super.method_11010(), super.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Water Jet";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.WATER_JET.getId();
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
    public void tick() {
        // Returns early unless field_9236 is set and the class_310 method_1493 check is false, so
        // counting and particles run only under those conditions.
        if (!field_11863.field_9236 || class_310.method_1551().method_1493()) return;
        this.tickCounter++;
        // Centres the emitter horizontally on the block, while y stays at the block's bottom face.
        double x = field_11867.method_10263() + 0.5;
        double y = field_11867.method_10264();
        double z = field_11867.method_10260() + 0.5;

        double maxHeight = 3.0;
        // Intensity 255 targets 3.0 blocks and intensity 0 targets 0.
        double targetHeight = (intensity / 255.0) * maxHeight;
        double normalizedIntensity = intensity / 255.0;

        // Closes 10% of the remaining gap each tick. Starting from 0 toward 3.0, this gives 0.3,
        // then 0.57, then 0.813.
        smoothedHeight += (targetHeight - smoothedHeight) * 0.1;

        // Spawns one particle every 8th tick at the current eased height, with an upward velocity
        // equal to intensity/255.
        if (tickCounter % 8 == 0) {
            field_11863.method_17452(
                    ModParticle.WATERJETPARTICLE.get(),
                    true,
                    x, y + smoothedHeight, z,
                    0, (intensity / 255.0), 0
            );
        }
    }



    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.water_jet";
    }
}
