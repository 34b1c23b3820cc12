/*
 * Turns one DMX dimmer channel into a water-jet effect drawn with particles. consume() stores the
 * channel's byte as intensity. On the side where field_9236 is true, tick() eases smoothedHeight
 * toward intensity scaled by jetHeight and periodically spawns a WaterJetParticleOptions particle
 * at that height. The jetHeight and jetThickness setters bound their input and push a block update
 * when field_9236 is false. Both values are written in method_11007, read back in method_11014 and
 * added to the method_16887 tag so clients receive them.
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

public class OrganPipesInvBlockEntity extends BaseDMXConsumerLightBlockEntity implements HasJetHeight, HasJetThickness {

    /**
     * Carries the previous tick's eased height into the next tick and is read as the particle's
     * vertical offset; it starts at 0, so a new entity ramps up from the block's base.
     */
    public double smoothedHeight = 0.0;
    private float jetHeight = 9.0F;
    private float jetThickness = 0.1F;

    private int tickCounter = 0;


    // --- CONSTANTS ---
    public static final float MIN_THICKNESS = 0.05f;
    public static final float MAX_THICKNESS = 9.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;


    public OrganPipesInvBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.ORGANPIPES_INV.get(), pos, state);
        // Single channel: dimmer only
        setChannelCount(1);
    }

    @Override
    public float getJetThickness() { return jetThickness; }

    @Override
    public void setJetThickness(float thickness) {
        // Passes through class_3532.method_15363 with MIN_THICKNESS and MAX_THICKNESS as bounds
        // before storing, then sends the update so clients get the new thickness through the
        // method_16887 tag.
        jetThickness = class_3532.method_15363(thickness, MIN_THICKNESS, MAX_THICKNESS);
        method_5431();
        if (field_11863 != null && !field_11863.field_9236) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
        }
    }

    @Override
    public float getJetHeight() { return jetHeight; }

    @Override
    public void setJetHeight(float h) {
        // Same steps as setJetThickness, using MIN_JET_HEIGHT and MAX_JET_HEIGHT as the bounds.
        jetHeight = class_3532.method_15363(h, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        method_5431();
        if (field_11863 != null && !field_11863.field_9236)
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
    }


    public void consume(byte[] dmxValues) {
        // DMX channel start is 1-based; a start of 5 reads array index 4, and a start of 0 or less
        // falls back to index 0.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        if (ourValues.length < 1) {
            return;
        }
        // Byte.toUnsignedInt maps the signed byte to 0..255, so a raw -1 becomes full intensity
        // 255.
        this.intensity = convertByteToInt(ourValues[0]);
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
        method_5431();
    }

    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }

    public void tick() {
        // Stop rendering particles when paused
        if (field_11863.field_9236 && class_310.method_1551().method_1493()) {
            return;
        }


        // --- CLIENT LOGIC: Spawn particles ---
        if (field_11863.field_9236) {
            tickCounter++;

            double x = field_11867.method_10263() + 0.5;
            double y = field_11867.method_10264();
            double z = field_11867.method_10260() + 0.5;

            // Smooth animation of height based on brightness
            double targetHeight = (intensity / 255.0) * jetHeight;
            // Closes a tenth of the remaining gap each tick. With intensity 128 and jetHeight 9,
            // the target is about 4.52, so starting from 0 the value becomes about 0.45 after one
            // tick.
            smoothedHeight += (targetHeight - smoothedHeight) * 0.1;

            // Emit a new jet particle every 18 ticks
            if (tickCounter % 18 == 0) {
                float intensityNormalized = intensity / 255.0f; // 0.0 to 1.0
                // The particle receives intensity normalised to 0..1 plus the current thickness,
                // and is placed at the block's horizontal centre, raised by smoothedHeight.
                field_11863.method_17452(
                        new WaterJetParticleOptions(intensityNormalized, jetThickness,JetVariant.JET2 ),
                        true,
                        x,
                        y + smoothedHeight,
                        z,
                        0.0,
                        0.0,
                        0.0
                );
            }
            return;
        }
    }



    public Fixture getFixture() {
        return Fixtures.ORGANPIPES_INV.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public int getDeviceTypeId() {
        //Generic device
        return 2;
    }

    public String getModelName() {
        return "Organ Pipes Inv";
    }

    public class_2960 getFixtureId() {
        return Fixtures.ORGANPIPES_INV.getId();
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
        // Keys are read only when present, so older tags keep the defaults of 9.0 and 0.1; stored
        // values are not passed through the setters' bounds.
        if (tag.method_10545("JetHeight")) jetHeight = tag.method_10583("JetHeight");
        if (tag.method_10545("JetThickness")) jetThickness = tag.method_10583("JetThickness");
    }


    // Data sent to clients on chunk load / block updates
    @Override
    public class_2487 method_16887() {
        class_2487 tag = super.method_16887();
        tag.method_10548("JetHeight", jetHeight);
        tag.method_10548("JetThickness", jetThickness);
        return tag;
    }


    public String getTranslationKey() {
        return "block.theatricalextralights.organpipes_inv";
    }
}
