/*
 * Turns three DMX channels into the Moving Jet's intensity, pan and tilt, and turns intensity into
 * a rising jet of particles on the side where field_9236 is set. consume() copies this fixture's
 * channels out of the universe and writes the inherited intensity, pan and tilt fields. tick()
 * reads intensity every tick and moves smoothedHeight toward intensity/255 × jetHeight, spawning a
 * particle at that height every eighth counted tick. jetHeight and jetThickness are changed
 * through the setters, written to both the saved tag and the update tag, and read back in
 * method_11014.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetHeight;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetSpread;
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
 * BlockEntity for the Moving Jet — 3 DMX channels (intensity, pan, tilt)
 * plus per-fixture jetHeight and jetThickness properties.
 *
 * jetHeight (0.1–99.0): maximum block height of the world-space spray at 100%
 *   DMX intensity.
 *   Default: 20.0
 *
 * jetThickness (0.05–9.5): thickness passed to the spray particles.
 *   Default: 0.2
 *
 * Particles use JetVariant.JET3.
 */
public class MovingJetBlockEntity extends BaseDMXConsumerLightBlockEntity
        implements HasJetHeight, HasJetThickness {
    /**
     * Height of the particle above the block base. It starts at 0 and each tick closes 10% of the
     * gap to the target, so a change in intensity eases in instead of jumping.
     */
    public double smoothedHeight = 0;

    /** Maximum world-space spray height in blocks. Default: 20.0 */
    private float jetHeight = 20.0f;
    /** Spray column thickness (0.05–9.5). Default: 0.2 */
    private float jetThickness = 0.2f;

    /**
     * Counts only ticks that get past the guard in tick(), and spawning happens only when it is a
     * multiple of 8.
     */
    private int tickCounter = 0;

    // -------------------------------------------------------------------------
    // Jet property ranges
    // -------------------------------------------------------------------------
    public static final float MIN_THICKNESS  = 0.05f;
    /**
     * Bounds used by setJetThickness and setJetHeight before a value is stored.
     */
    public static final float MAX_THICKNESS  = 9.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public MovingJetBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.MOVING_JET.get(), pos, state);
        // The three channels set here decide how many bytes consume() copies from the universe.
        setChannelCount(3);
    }

    // -------------------------------------------------------------------------
    // HasJetThickness
    // -------------------------------------------------------------------------

    @Override public float getJetThickness() { return jetThickness; }

    @Override
    public void setJetThickness(float thickness) {
        jetThickness = class_3532.method_15363(thickness, MIN_THICKNESS, MAX_THICKNESS);
        method_5431();
        // A null world skips the update. Otherwise only a world with field_9236 false sends it,
        // with flag 2, and the value stays stored either way.
        if (field_11863 != null && !field_11863.field_9236)
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
    }

    // -------------------------------------------------------------------------
    // HasJetHeight
    // -------------------------------------------------------------------------

    @Override public float getJetHeight() { return jetHeight; }

    @Override
    public void setJetHeight(float h) {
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
        // getChannelStart() is 1-based and a start of 0 or less reads from index 0. For example,
        // start 10 copies indices 9, 10 and 11.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // Arrays.copyOfRange pads with zero bytes when the range runs past dmxValues, so missing
        // channels read as 0. A start beyond the array length throws.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if (ourValues.length < 3) return; // Need Intensity, Pan, Tilt

        intensity = convertByteToInt(ourValues[0]);
        // Pan spans -180..180. Raw 0 gives -180, raw 128 gives (int)180.7 - 180 = 0, and raw 255
        // gives 180.
        pan  = (int)((float) convertByteToInt(ourValues[1]) * 360 / 255f) - 180;
        // Tilt spans -90..90. Raw 0 gives -90, raw 128 gives (int)0.35 = 0, and raw 255 gives 90,
        // with the cast truncating toward zero.
        tilt = (int)((float) convertByteToInt(ourValues[2]) / 255f * 180f - 90f);

        // The block update is sent only when storePrev() returns true, but method_5431 runs on
        // every call.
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
        // Runs only where field_9236 is set, and returns while
        // class_310.method_1551().method_1493() is true. In both cases tickCounter does not
        // advance.
        if (!field_11863.field_9236 || class_310.method_1551().method_1493()) return;
        tickCounter++;

        // x and z are offset by 0.5 to the block centre, while y stays at the block base.
        double x = field_11867.method_10263() + 0.5;
        double y = field_11867.method_10264();
        double z = field_11867.method_10260() + 0.5;

        // Target height scales linearly with intensity. With jetHeight 20, intensity 255 gives 20
        // blocks and intensity 128 gives about 10.04.
        double targetHeight = ((double) intensity / 255.0) * jetHeight;
        // Moving from 0 toward a target of 20, smoothedHeight goes 2.0, 3.8 and 5.42 over the
        // first three ticks.
        smoothedHeight += (targetHeight - smoothedHeight) * 0.1;

        if (tickCounter % 8 == 0) {
            // Intensity normalized to 0..1, passed to the particle together with jetThickness and
            // JET3.
            float intensityNorm = (float) intensity / 255.0f;
            float spread = 0.015f;
            if (this instanceof HasJetSpread js) spread = js.getJetSpreadX();

            // Spawns one particle in the block's centre column, smoothedHeight above the base,
            // with zero velocity.
            field_11863.method_17452(
                    new WaterJetParticleOptions(intensityNorm, jetThickness, JetVariant.JET3),
                    true, x, y + smoothedHeight, z, 0, 0, 0
            );
        }
    }

    // -------------------------------------------------------------------------
    // BaseBlockEntityGrandMA abstract methods
    // -------------------------------------------------------------------------

    @Override public Fixture getFixture()            { return Fixtures.MOVING_JET.get(); }
    /**
     * Focus is reported as a constant 255, and consume() reads no focus channel.
     */
    @Override public int     getFocus()              { return 255; }
    @Override public int     getDeviceTypeId()       { return 0x2; }
    @Override public int     getActivePersonality()  { return 0; }
    @Override public String  getModelName()          { return "Moving Jet"; }
    @Override public class_2960 getFixtureId()       { return Fixtures.MOVING_JET.getId(); }
    @Override public String getTranslationKey()      { return "block.theatricalextralights.moving_jet"; }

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
        // Each key is read only if present, so a tag without it keeps the field defaults of 20.0
        // and 0.2.
        if (tag.method_10545("JetHeight"))    jetHeight    = tag.method_10583("JetHeight");
        if (tag.method_10545("JetThickness")) jetThickness = tag.method_10583("JetThickness");
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = super.method_16887();
        // The update tag carries the same two keys as the saved tag, so both hold the jet
        // settings.
        tag.method_10548("JetHeight",    jetHeight);
        tag.method_10548("JetThickness", jetThickness);
        return tag;
    }
}
