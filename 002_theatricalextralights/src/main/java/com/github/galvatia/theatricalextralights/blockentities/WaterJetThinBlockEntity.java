/*
 * Drives a single-channel water jet. consume stores one unsigned byte from the incoming frame as
 * intensity. tick runs only where field_11863.field_9236 is true; it turns intensity and jetHeight
 * into a smoothed height and emits a WaterJetParticleOptions particle there every eighth tick. Jet
 * height and thickness change through the interface setters, which pass the value through
 * class_3532.method_15363 with the class limits, call method_5431 and send a method_8413 update
 * where field_9236 is false. Both values are kept in NBT under JetHeight and JetThickness.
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

public class WaterJetThinBlockEntity extends BaseDMXConsumerLightBlockEntity implements HasJetHeight, HasJetThickness {
    /**
     * Starts at 0 and moves a tenth of the way toward the target each tick, so the jet rises and
     * falls gradually rather than jumping.
     */
    public double smoothedHeight = 0.0;
    /**
     * These defaults stay in place when a loaded tag has no JetHeight or JetThickness key.
     */
    private float jetHeight = 15.0f;
    private float jetThickness = 0.2f;
    /**
     * Used only to space out particles; 2^31 is a multiple of 8, so the every-eighth-tick rhythm
     * holds even after the int wraps negative.
     */
    private int tickCounter = 0;

    public static final float MIN_THICKNESS = 0.05f;
    public static final float MAX_THICKNESS = 25.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    public WaterJetThinBlockEntity(class_2338 pPos, class_2680 pBlockState) {
        super(BlockEntities.WATER_JET_THIN.get(), pPos, pBlockState);
        setChannelCount(1);
    }

    @Override
    public float getJetThickness() {
        return jetThickness;
    }

    @Override
    public void setJetThickness(float v) {
        // With no field_11863 the value is still stored and marked with method_5431, just not
        // sent.
        this.jetThickness = class_3532.method_15363(v, MIN_THICKNESS, MAX_THICKNESS);
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
        }
    }


    @Override
    public float getJetHeight() {
        return jetHeight;
    }

    @Override
    public void setJetHeight(float v) {
        // Same sequence as setJetThickness, using MIN_JET_HEIGHT and MAX_JET_HEIGHT as the limits.
        this.jetHeight = class_3532.method_15363(v, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
        }
    }

    public void consume(byte[] bytes) {
        // Channel start is 1-based: starts 0 and 1 both read index 0, and start 5 reads index 4;
        // Arrays.copyOfRange zero-pads a range that runs past the end of bytes.
        int startChannel = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(bytes, startChannel, startChannel + getChannelCount());

        // The copy always has getChannelCount() bytes, so this returns only when that count is 0.
        if (ourValues.length < 1) {
            return;
        }

        this.intensity = convertByteToInt(ourValues[0]);

        if (storePrev()) {
            this.field_11863.method_8413(this.method_11016(), this.method_11010(), this.method_11010(), 2);
        }

        method_5431();
    }

    public int convertByteToInt(byte i) {
        return (Byte.toUnsignedInt(i));
    }

    public void tick() {
        // While class_310.method_1551().method_1493() returns true nothing advances, neither the
        // counter nor the smoothing.
        if (!this.field_11863.field_9236 || class_310.method_1551().method_1493()) return;

        ++tickCounter;

        double baseX = field_11867.method_10263() + 0.5;
        double baseY = field_11867.method_10264();
        double baseZ = field_11867.method_10260() + 0.5;

        // Example: intensity 255 with jetHeight 15 gives a target of 15, and starting from 0 the
        // smoothed height reads 1.5, then 2.85; intensity 128 gives a target of about 7.53.
        double targetHeight = (intensity / 255.0) * jetHeight;
        smoothedHeight += (targetHeight - smoothedHeight) * 0.1;

        if (tickCounter % 8 == 0) {
            float intensityNorm = intensity / 255.0f;

            WaterJetParticleOptions jetParticle = new WaterJetParticleOptions(
                    intensityNorm,
                    jetThickness,
                    JetVariant.JET3
            );

            field_11863.method_17452(
                    jetParticle,
                    true,
                    baseX,
                    baseY + smoothedHeight,
                    baseZ,
                    0, 0, 0
            );
        }
    }

    public Fixture getFixture() {
        return Fixtures.WATER_JET_THIN.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public int getDeviceTypeId() {
        return 0x0002;
    }

    public String getModelName() {
        return "Water Jet Thin";
    }

    public class_2960 getFixtureId() {
        return Fixtures.WATER_JET_THIN.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        tag.method_10548("JetHeight", jetHeight);
        tag.method_10548("JetThickness", jetThickness);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        if (tag.method_10545("JetHeight")) jetHeight = tag.method_10583("JetHeight");
        if (tag.method_10545("JetThickness")) jetThickness = tag.method_10583("JetThickness");
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = super.method_16887();
        tag.method_10548("JetHeight", jetHeight);
        tag.method_10548("JetThickness", jetThickness);
        return tag;
    }

    public String getTranslationKey() {
        return "block.theatricalextralights.water_jet_thin";
    }
}
