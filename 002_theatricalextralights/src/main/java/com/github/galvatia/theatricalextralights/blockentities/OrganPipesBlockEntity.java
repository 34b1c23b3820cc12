/*
 * Drives a single-channel jet. consume() takes one DMX byte as intensity, and tick() on the side
 * where field_9236 is set turns it into a particle whose height follows intensity/255 × jetHeight.
 * smoothedHeight closes a tenth of the gap to that target each tick, and a particle is spawned
 * every 18th counted tick. jetHeight and jetThickness are changed through the setters and stored
 * under the JetHeight and JetThickness keys in both the saved tag and the update tag. method_11014
 * restores them only when those keys exist.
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
 * Theatrical Extra Lights — OrganPipesBlockEntity (DMX consumer edition)
 *
 * <p>Listens to a live DMX channel from a lighting console.
 *
 * <p>DMX Layout (1 channel):
 * <ul>
 *   <li>Ch1: Intensity (0–255)
 * </ul>
 */
public class OrganPipesBlockEntity extends BaseDMXConsumerLightBlockEntity
        implements HasJetHeight, HasJetThickness {
    /**
     * Current particle height above the block base. It starts at 0, so the jet rises from the
     * block rather than appearing at full height.
     */
    public double smoothedHeight = 0;

    // -------------------------------------------------------------------------
    // Per-fixture jet rendering properties
    //
    // jetHeight  — maximum spray height in blocks.  Default: 9.00.
    //
    // jetThickness — spray column thickness passed to the particles.
    //              Default: 0.1.
    //
    // WaterJetParticleOptions uses JetVariant.JET3.
    // -------------------------------------------------------------------------

    /** Maximum spray height in blocks. Default: 9.0 */
    private float jetHeight    = 9.0f;

    /** Spray column thickness (0.05–9.5). Default: 0.1 */
    private float jetThickness = 0.1f;

    /**
     * Counts passes through tick() that get past its guard, and particles spawn when it is a
     * multiple of 18.
     */
    private int tickCounter = 0;

    // -------------------------------------------------------------------------
    // Jet property ranges
    // -------------------------------------------------------------------------
    public static final float MIN_THICKNESS  = 0.05f;
    /**
     * Bounds that both setters apply to every value before storing it.
     */
    public static final float MAX_THICKNESS  = 9.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public OrganPipesBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.ORGANPIPES.get(), pos, state);
        // One channel means consume() copies a single byte.
        setChannelCount(1);
    }

    // -------------------------------------------------------------------------
    // HasJetThickness
    // -------------------------------------------------------------------------

    @Override public float getJetThickness() { return jetThickness; }

    @Override
    public void setJetThickness(float thickness) {
        jetThickness = class_3532.method_15363(thickness, MIN_THICKNESS, MAX_THICKNESS);
        method_5431();
        // A null world skips the update. Otherwise only the side with field_9236 false sends it,
        // with flag 2.
        if (field_11863 != null && !field_11863.field_9236)
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
    }

    // -------------------------------------------------------------------------
    // HasJetHeight
    // -------------------------------------------------------------------------

    @Override public float getJetHeight() { return jetHeight; }

    @Override
    public void setJetHeight(float h) {
        // Marking and the block update follow the same pattern as setJetThickness.
        jetHeight = class_3532.method_15363(h, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        method_5431();
        if (field_11863 != null && !field_11863.field_9236)
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
    }

    // -------------------------------------------------------------------------
    // BaseDMXConsumerLightBlockEntity abstract methods
    // -------------------------------------------------------------------------

    @Override
    public void consume(byte[] dmxValues) {
        // A channel start of 5 reads index 4, and a start of 0 or below reads index 0.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // Past the end of dmxValues the copy is zero-padded, so intensity reads 0. A start beyond
        // the array length throws.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if (ourValues.length < 1) return; // Need Intensity

        intensity = convertByteToInt(ourValues[0]);
        // The block update depends on storePrev(), while method_5431 runs on every call.
        if (storePrev()) field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        method_5431();
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    // -------------------------------------------------------------------------
    // Client tick — spawns the jet spray at the fixture's world position
    // -------------------------------------------------------------------------

    public void tick() {
        // Both guards return before tickCounter advances, so the 18-tick spawn cycle does not move
        // while class_310.method_1551().method_1493() is true.
        if (!field_11863.field_9236 || class_310.method_1551().method_1493()) return;
        tickCounter++;

        // The spawn point is the block's centre column: x and z are offset by 0.5 and y is the
        // block base.
        double x = field_11867.method_10263() + 0.5;
        double y = field_11867.method_10264();
        double z = field_11867.method_10260() + 0.5;

        // With the default jetHeight of 9.0, intensity 255 gives 9 blocks and intensity 85 gives
        // 3.
        double targetHeight = ((double) intensity / 255.0) * jetHeight;
        // Moving from 0 toward 9, smoothedHeight goes 0.9, 1.71 and 2.439, and after 30 ticks it
        // is within about 4% of the target.
        smoothedHeight += (targetHeight - smoothedHeight) * 0.1;

        // One particle every 18 ticks, at the smoothed spray height
        if (tickCounter % 18 == 0) {

            // Intensity as 0..1, passed to the particle with jetThickness and JET3.
            float intensityNorm = (float) intensity / 255.0f;

            field_11863.method_17452(
                    new WaterJetParticleOptions(intensityNorm, jetThickness, JetVariant.JET3),
                    true, x, y + smoothedHeight, z, 0, 0, 0
            );
        }
    }

    // -------------------------------------------------------------------------
    // BaseBlockEntityGrandMA abstract methods
    //
    // Only intensity is used.
    // -------------------------------------------------------------------------

    @Override public Fixture getFixture()           { return Fixtures.ORGANPIPES.get(); }
    /**
     * Focus is a constant 255, and consume() reads no focus channel.
     */
    @Override public int     getFocus()             { return 255; }
    @Override public int     getDeviceTypeId()      { return 0x2; }
    @Override public int     getActivePersonality() { return 0; }
    @Override public String  getModelName()         { return "Organ Pipes"; }
    @Override public class_2960 getFixtureId()      { return Fixtures.ORGANPIPES.getId(); }
    @Override public String  getTranslationKey()     { return "block.theatricalextralights.organpipes"; }

    // -------------------------------------------------------------------------
    // NBT + sync
    // -------------------------------------------------------------------------

    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        // These key names must match the ones checked in method_11014 and written in method_16887.
        tag.method_10548("JetHeight",    jetHeight);
        tag.method_10548("JetThickness", jetThickness);
    }

    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // The keys are optional, so a tag without them keeps the defaults of 9.0 and 0.1.
        if (tag.method_10545("JetHeight"))    jetHeight    = tag.method_10583("JetHeight");
        if (tag.method_10545("JetThickness")) jetThickness = tag.method_10583("JetThickness");
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = super.method_16887();
        // The update tag repeats both keys, so it carries the jet settings as well.
        tag.method_10548("JetHeight",    jetHeight);
        tag.method_10548("JetThickness", jetThickness);
        return tag;
    }
}
