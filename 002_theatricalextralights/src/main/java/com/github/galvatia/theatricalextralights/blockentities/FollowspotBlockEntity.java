package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Block entity of the followspot, a seven-channel spot like the moving heads.
 *
 * Channel layout (FollowspotFixture's 7-Channel Mode): intensity, R, G, B, focus, pan, tilt.
 */
public class FollowspotBlockEntity extends BaseDMXConsumerLightBlockEntity {
    public FollowspotBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.FOLLOWSPOT.get(), pos, state);
        this.setChannelCount(7);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.FOLLOWSPOT.get();
    }

    @Override
    public void consume(byte[] dmxValues) {
        // Channel start is 1-based; a start of 0 or below reads from index 0.
        int start = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        // copyOfRange returns getChannelCount() values and pads anything past the end of the
        // universe with zero.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + this.getChannelCount());
        // Fewer than 7 configured channels leave every value unchanged.
        if (ourValues.length < 7) {
            return;
        }

        // This is called before any field is overwritten, so it sees the values of the previous
        // frame.
        if (this.storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }
        this.intensity = convertByteToInt(ourValues[0]);
        this.red       = convertByteToInt(ourValues[1]);
        this.green     = convertByteToInt(ourValues[2]);
        this.blue      = convertByteToInt(ourValues[3]);
        this.focus     = convertByteToInt(ourValues[4]);
        // As on the moving heads: DMX 0 gives -180, 255 gives 180.
        this.pan       = (int) (convertByteToInt(ourValues[5]) * 360 / 255.0F) - 180;
        // As on the moving heads: DMX 0 gives -225, 255 gives 45.
        this.tilt      = (int) (convertByteToInt(ourValues[6]) * 270 / 255.0F) - 225;
        // The update is sent on every frame, whether or not storePrev returned true.
        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        // This differs from the other fixtures here, which give 2.
        return 1;
    }

    @Override
    public String getModelName() {
        return "Followspot";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.FOLLOWSPOT.getId();
    }
}
