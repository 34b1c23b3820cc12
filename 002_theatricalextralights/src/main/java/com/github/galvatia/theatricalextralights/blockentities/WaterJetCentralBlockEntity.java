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
 * Represents a BlockEntity for a central water jet effect, extending DMX consumption and jet height control.
 * This class manages the height of the jet and converts DMX data into visual particle effects in the Minecraft world.
 *
 */
public class WaterJetCentralBlockEntity extends BaseDMXConsumerLightBlockEntity implements HasJetHeight, HasJetThickness {

    /** Tracks the smoothed jet height for animation purposes. */
    public double smoothedHeight = 0;
    /** The current jet height, can be adjusted via method setJetHeight. */
    private float jetHeight = 15.0f;
    /**
     * Default 0.4 lies inside MIN_THICKNESS..MAX_THICKNESS.
     */
    private float jetThickness = 0.4f;
    /** Tracks ticks for periodic particle emission. */
    private int tickCounter = 0;


    /**
     * Setters clamp thickness to 0.05..55.5 and height to 0.1..99.
     */
    public static final float MIN_THICKNESS = 0.05f;
    public static final float MAX_THICKNESS = 55.5f;

    public static final float MIN_JET_HEIGHT = 0.1f; // Mindesthöhe der Jetquelle
    public static final float MAX_JET_HEIGHT = 99.0f;

    @Override
    public float getJetThickness() {
        return this.jetThickness;
    }

    /**
     * Sets the JetThickness.
     * @param thickness The desired JetThickness.
     */
    @Override
    public void setJetThickness(float thickness) {
        // Validierung (Clamping) der Halbdicke
        this.jetThickness = class_3532.method_15363(thickness, MIN_THICKNESS, MAX_THICKNESS); // Erzwingt Wert im gültigen Bereich

        // Nach Änderung BlockEntity als geändert markieren
        // und ggf. Updates an Clients senden.
        this.method_5431(); // Markiert für spätere Speicherung
        // Only the server sends the block update; on the client the change is only marked dirty.
        if (this.field_11863 != null && !this.field_11863.field_9236) { // Auf Serverseite
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2); // Block-Update
        }
    }

    /**
     * Retrieves the current jet height.
     *
     * @return The jet height as a float value.
     */
    @Override
    public float getJetHeight(){
        return this.jetHeight;
    }

    /**
     * Sets the jet height and marks the BlockEntity for saving and synchronization.
     *
     * @param h The new jet height.
     */
    @Override
    public void setJetHeight(float h) {
        // Out-of-range input is clamped, e.g. 120 becomes 99 and 0 becomes 0.1.
        this.jetHeight = class_3532.method_15363(h, MIN_JET_HEIGHT, MAX_JET_HEIGHT);

        this.method_5431(); // Marks the BlockEntity as changed.

        // Sends block update to clients if the level is server-side.
        if (this.field_11863 != null && !this.field_11863.field_9236) {
            // Flag 2 sends the unchanged state so clients receive the new height through the
            // update tag.
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
        }
    }

    /**
     * Constructor that initializes the BlockEntity for the central water jet.
     *
     * @param pos   The position of the block.
     * @param state The initial block state.
     */
    public WaterJetCentralBlockEntity(class_2338 pos, class_2680 state) {
        super(BlockEntities.WATER_JET_CENTRAL.get(), pos, state);
        this.setChannelCount(1);
    }

    /**
     * Consumes DMX data and updates the intensity of the jet based on the first channel.
     *
     * @param dmxValues The DMX channel data.
     */
    @Override
    public void consume(byte[] dmxValues) {
        // DMX start addresses are 1-based; a start of 0 or below reads from the first slot.
        int start = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        var ourValues = Arrays.copyOfRange(dmxValues, start, start + this.getChannelCount());

        if (ourValues.length < 1) {
            return;
        }

        // Intensity is set before storePrev() here, and no block update is sent when storePrev()
        // is false; the client reads intensity in tick().
        this.intensity = convertByteToInt(ourValues[0]);

        if (storePrev()) {
            super.field_11863.method_8413(super.method_11016(), super.method_11010(), super.method_11010(), 2);
        }

        this.method_5431();
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WATER_JET_CENTRAL.get();
    }


    @Override
    public int getFocus() {
        // Focus is fixed at full, whatever the DMX data says.
        return 255;
    }
    /**
     * Converts a signed byte to an unsigned integer.
     *
     * @param val The byte value.
     * @return The integer value of the unsigned byte.
     */
    @Override
    public int convertByteToInt(byte val) {
        return Byte.toUnsignedInt(val);
    }


    /**
     * Updates the jet particle effects based on the intensity and current height.
     * Spawns water particles every sixth tick.
     */
    @Override
    public void tick() {

        // Runs only on the client and not while method_1493 reports true; server ticks do nothing.
        if (field_11863.field_9236 && !class_310.method_1551().method_1493()) {
            this.tickCounter++;
            double x = field_11867.method_10263() + 0.5;
            double y = field_11867.method_10264();
            double z = field_11867.method_10260() + 0.5;

            // Jet height scales with intensity, e.g. 255 with the default 15.0 gives 15 blocks,
            // 128 gives about 7.53.
            double targetHeight = (intensity / 255.0) * jetHeight;

            // Smooth transition for the height to avoid abrupt movement.
            this.smoothedHeight += (targetHeight - smoothedHeight) * 0.1;

            // Emits one particle every 6th client tick, carrying normalized intensity and the
            // current thickness.
            if (tickCounter % 6 == 0) {
                float intensityNorm = intensity/(float) 255;
                field_11863.method_17452(
                        new WaterJetParticleOptions(intensityNorm, this.jetThickness, JetVariant.JET4),
                        true,
                        x, y + this.smoothedHeight, z,
                        0, 0, 0);
            }
        }

    }

    /**
     * Returns the device type ID for this fixture.
     *
     * @return The device type ID.
     */
    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    /**
     * Returns the model name of the fixture.
     *
     * @return The model name as a String.
     */
    @Override
    public String getModelName() {
        return "Water Jet Central";
    }

    /**
     * Retrieves the unique ResourceLocation for the fixture.
     *
     * @return The ResourceLocation of the fixture.
     */
    @Override
    public class_2960 getFixtureId() {
        return Fixtures.WATER_JET_CENTRAL.getId();
    }

    /**
     * Returns the active personality, which determines the behavior of the fixture.
     *
     * @return The personality ID.
     */
    @Override
    public int getActivePersonality() {
        return 0;
    }

    /**
     * Saves the jet height and other NBT data.
     *
     * @param tag The NBT tag to save the data into.
     */
    @Override
    protected void method_11007(class_2487 tag) {
        super.method_11007(tag);
        // Both keys must match the names read in method_11014 and method_16887.
        tag.method_10548("JetHeight", this.jetHeight);
        tag.method_10548("JetThickness", this.jetThickness);
    }

    /**
     * Loads the jet height and other NBT data.
     *
     * @param tag The NBT tag containing saved data.
     */
    @Override
    public void method_11014(class_2487 tag) {
        super.method_11014(tag);
        // Missing keys keep the current values, so data saved without them loads with the defaults
        // 15.0 and 0.4.
        if (tag.method_10545("JetHeight")) {
            this.jetHeight = tag.method_10583("JetHeight");
        }

        if (tag.method_10545("JetThickness")) {
            this.jetThickness = tag.method_10583("JetThickness");
        }
    }

    /**
     * Creates and returns an NBT tag with the current jet height and thickness for network synchronization.
     *
     * @return The NBT tag with the jet data.
     */
    @Override
    public class_2487 method_16887() {
        // Adding both fields to the update tag lets clients render the same height and thickness
        // the server holds.
        class_2487 tag = super.method_16887();
        tag.method_10548("JetHeight", jetHeight);
        tag.method_10548("JetThickness", this.jetThickness);
        return tag;
    }
    /**
     * Returns the translation key for this block.
     *
     * @return The translation key as a String.
     */
    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.water_jet_central";
    }

}
