/*
 * Turns one DMX channel into a client-side water spray using the widest particle variant. consume
 * stores the unsigned channel value as intensity. tick eases smoothedHeight toward that fraction
 * of jetHeight and spawns a JET4 particle there every sixth tick. The setters clamp jet height and
 * thickness, mark the entity changed and push a block update from the server. Both settings travel
 * in the saved tag and the tag from method_16887, and are read back in method_11014.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetHeight;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetThickness;
import com.github.galvatia.theatricalextralights.client.particle.JetVariant;
import com.github.galvatia.theatricalextralights.client.particle.WaterJetParticleOptions;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Big water jet on one DMX channel: like the central jet, the channel value scales how high the
 * widest (JET4) spray rises, up to the stored jet height.
 */
public class WaterJetBigBlockEntity extends BaseDMXConsumerLightBlockEntity implements HasJetHeight, HasJetThickness {
    /**
     * Eased spray height above the base, moved 10% of the way to the target each client tick.
     */
    public double smoothedHeight = 0.0;
    /**
     * Full-intensity spray height in blocks; setJetHeight keeps later values within 0.1 to 99.
     */
    private float jetHeight = 15.0f;
    /**
     * Particle thickness; setJetThickness keeps later values within 0.05 to 55.5.
     */
    private float jetThickness = 0.4f;
    /**
     * Counts client ticks to pace particle spawning.
     */
    private int tickCounter = 0;

    public static final float MIN_THICKNESS = 0.05f;
    public static final float MAX_THICKNESS = 55.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    public WaterJetBigBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.WATER_JET_BIG.get(), pos, state);
        setChannelCount(1);
    }

    @Override
    public float getJetThickness() {
        return jetThickness;
    }

    @Override
    public void setJetThickness(float thickness) {
        // Input outside the bounds is pinned: 60 becomes 55.5 and 0 becomes 0.05.
        this.jetThickness = class_3532.method_15363(thickness, MIN_THICKNESS, MAX_THICKNESS);
        this.method_5431();
        // Only a server-side world sends the block update; on the client the value is just stored.
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
        }
    }

    @Override
    public float getJetHeight() {
        return jetHeight;
    }

    @Override
    public void setJetHeight(float height) {
        this.jetHeight = class_3532.method_15363(height, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
        }
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The start address is 1-based, so start 1 reads dmxValues[0]. Addresses past the universe
        // end read as zero, and a start past the array's end makes copyOfRange throw.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if (ourValues.length < 1) {
            return;
        }

        // The single channel, read as 0 to 255, is the only value taken from DMX.
        this.intensity = convertByteToInt(ourValues[0]);

        // A block update goes out only when storePrev() returns true; method_5431 runs on every
        // call.
        if (storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }
        method_5431();
    }

    @Override
    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public void tick() {
        // Runs only on the client and not while the game is paused; field_11863 must be set.
        if (!this.field_11863.field_9236 || class_310.method_1551().method_1493()) return;

        ++tickCounter;

        // The spray is centred in the block in x and z and starts at the block's base y.
        double x = field_11867.method_10263() + 0.5;
        double y = field_11867.method_10264();
        double z = field_11867.method_10260() + 0.5;

        // Intensity 255 with the default height 15 gives a target of 15. From 0 the eased height
        // reaches 1.5 after one tick and 2.85 after two.
        double targetHeight = (intensity / 255.0) * jetHeight;
        smoothedHeight += (targetHeight - smoothedHeight) * 0.1;

        // One particle every 6 ticks.
        if (tickCounter % 6 == 0) {
            // Scaled to 0..1, so 128 gives about 0.502.
            float intensityNorm = intensity / 255.0f;
            field_11863.method_17452(
                    new WaterJetParticleOptions(intensityNorm, jetThickness, JetVariant.JET4),
                    true, x, y + smoothedHeight, z, 0, 0, 0);
        }
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WATER_JET_BIG.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Water Jet Big";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.WATER_JET_BIG.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        // Saved under the keys that method_11014 reads back.
        tag.method_10548("JetHeight", jetHeight);
        tag.method_10548("JetThickness", jetThickness);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // Keys missing from the tag leave the current values in place.
        if (tag.method_10545("JetHeight")) jetHeight = tag.method_10583("JetHeight");
        if (tag.method_10545("JetThickness")) jetThickness = tag.method_10583("JetThickness");
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = super.method_16887();
        // The same settings are added to this tag, so it carries them as well as the saved one.
        tag.method_10548("JetHeight", jetHeight);
        tag.method_10548("JetThickness", jetThickness);
        return tag;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.water_jet_big";
    }
}
