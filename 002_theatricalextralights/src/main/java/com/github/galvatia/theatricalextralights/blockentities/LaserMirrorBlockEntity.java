package com.github.galvatia.theatricalextralights.blockentities;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * Block entity of the laser mirror (LaserMirrorBlock): it casts no light of its own and is aimed by pan and tilt.
 *
 * Channel layout: pan, tilt.
 */
public class LaserMirrorBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /**
     * Only pan and tilt are read; consume never writes intensity, colour or focus.
     */
    private static final int CHANNELS = 2;

    public LaserMirrorBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.LASER_MIRROR.get(), pos, state);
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
        // Channels past the end of dmxValues are zero-filled; a start above dmxValues.length makes
        // copyOfRange throw.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + this.getChannelCount());
        // The copy always has getChannelCount() bytes, so this only returns when the count is
        // below 2.
        if (ourValues.length < CHANNELS) {
            return;
        }

        // Checked before pan and tilt change; when true, method_8413 runs here as well as below.
        if (this.storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }
        // DMX 0 gives -180, 255 gives 180 (as on the moving heads).
        this.pan  = (int) (convertByteToInt(ourValues[0]) * 360 / 255.0F) - 180;
        // DMX 0 gives -90, 255 gives 90.
        this.tilt = (int) (convertByteToInt(ourValues[1]) * 180 / 255.0F) - 90;
        // Runs only after both pan and tilt are set; for tilt, 128 gives 90.35, truncated to 90,
        // minus 90 is 0.
        this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        this.method_5431();
    }

    @Override
    public int getDeviceTypeId() {
        // Matches the moving fixtures; the Laser returns 2.
        return 1;
    }

    @Override
    public String getModelName() {
        return "Laser Mirror";
    }

    /**
     * No fixture is registered for this block, so there is no fixture id.
     */
    @Override
    public class_2960 getFixtureId() {
        return null;
    }
}
