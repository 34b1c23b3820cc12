package com.github.galvatia.theatricalextralights.blockentities;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Block entity of the invisible light (InvisiblelightBlock), a light with no model or outline.
 *
 * Channel layout: intensity, R, G, B.
 */
public class InvisiblelightBlockEntity extends BaseDMXConsumerLightBlockEntity {
    private static final int CHANNELS = 4;

    public InvisiblelightBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.INVISIBLELIGHT.get(), pos, state);
        this.setChannelCount(CHANNELS);
    }

    /**
     * No fixture kind exists for this block: nothing draws it from a fixture's models.
     */
    @Override
    public Fixture getFixture() {
        return null;
    }

    @Override
    public void consume(byte[] dmxValues) {
        // Channel start is 1-based; a start of 0 or below reads from index 0.
        int start = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + this.getChannelCount());
        // copyOfRange always returns getChannelCount() values, so this returns only when the count
        // has been set below four.
        if (ourValues.length < CHANNELS) {
            return;
        }

        // This is called before the fields change, so it sees the previous frame's values.
        if (this.storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }
        this.intensity = convertByteToInt(ourValues[0]);
        this.red       = convertByteToInt(ourValues[1]);
        this.green     = convertByteToInt(ourValues[2]);
        this.blue      = convertByteToInt(ourValues[3]);
        // The update is sent on every frame, whether or not storePrev returned true.
        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        // This matches the effect fixtures; the followspot gives 1.
        return 2;
    }

    @Override
    public String getModelName() {
        return "Invisible Light";
    }

    /**
     * No fixture is registered for this block, so there is no fixture id.
     */
    @Override
    public class_2960 getFixtureId() {
        return null;
    }
}
