/*
 * Holds the state of a one-channel DMX fixture that has jet height and thickness but no cone
 * angle. DMX supplies intensity, and the two setters store a value through Mth.m_14036_ and then
 * run m_6596_ followed by the guarded m_7260_ call. m_183515_ and m_5995_ write JetHeight and
 * JetThickness, and m_142466_ reads each one back only when its key is present, so an absent key
 * leaves the field as it was.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetHeight;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetThickness;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public class WaterJetThinBlockEntity extends ExtraLightsLightBlockEntity implements HasJetHeight, HasJetThickness {

    public double smoothedHeight = 0.0;
    
    // Only intensity is controlled with DMX, other params are configured server-side
    private float jetHeight = 15.0f;        // Default jet height
    private float jetThickness = 0.2f;      // Default jet thickness

    private int tickCounter = 0;

    // Thickness and jet height limits
    public static final float MIN_THICKNESS = 0.05f;
    /**
     * Thickness may reach 25.5 here, compared with 1.0 for the fog fixture. Both fixtures share
     * the same height range of 0.1–99.0.
     */
    public static final float MAX_THICKNESS = 25.5f;

    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;


    public WaterJetThinBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.WATER_JET_THIN.get(), pos, state);
        // One channel means consume copies a single intensity byte.
        this.setChannelCount(1);

    }

    @Override
    public float getJetThickness() {
        return jetThickness;
    }

    @Override
    public void setJetThickness(float thickness) {
        this.jetThickness = Mth.m_14036_(thickness, MIN_THICKNESS, MAX_THICKNESS);
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    public float getJetHeight() {
        return jetHeight;
    }

    @Override
    public void setJetHeight(float h) {
        this.jetHeight = Mth.m_14036_(h, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }


    @Override
    public void consume(final byte[] dmxValues) {
        // Same 1-based to 0-based mapping as the fog fixture: start 1 maps to index 0, and a start
        // of 0 also maps to 0.
        int startingChannel = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, startingChannel, startingChannel + this.getChannelCount());
        // Not enough values
        if (ourValues.length < 1) return;

        // Only one channel: intensity
        this.intensity = convertByteToInt(ourValues[0]);
        // Send the change to the client
        if (storePrev()) {
            // Runs only when storePrev() returns true, and passes m_58899_() where the setters
            // pass f_58858_. The m_6596_ call below runs on every consume.
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 2);
        }
        m_6596_();
    }

    /**
     * Unsigned conversion: a byte of -1 gives 255, and a byte of 0 gives 0.
     */
    public int convertByteToInt(final byte val) {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WATER_JET_THIN.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public int getDeviceTypeId() {
        return 2;
    }

    public String getModelName() {
        return "Water Jet Thin";
    }

    public ResourceLocation getFixtureId() {
        return Fixtures.WATER_JET_THIN.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes only height and thickness; there is no cone-angle key for this fixture.
        super.m_183515_(tag);
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
    }


    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Missing values keep their defaults
        if (tag.m_128441_("JetHeight"))  this.jetHeight  = tag.m_128457_("JetHeight");
        if (tag.m_128441_("JetThickness"))  this.jetThickness  = tag.m_128457_("JetThickness");
    }

    @Override
    public CompoundTag m_5995_() {
        // Carries the same two keys as m_183515_, so both tags stay in line with what m_142466_
        // reads.
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        return tag;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.water_jet_thin";
    }
}
