/*
 * Holds the state of a one-channel DMX water jet whose only DMX input is intensity. Jet height and
 * thickness are set through the HasJetHeight/HasJetThickness setters, which apply the class
 * bounds. m_6596_ always runs after a change, and m_7260_ is sent only when a level exists and
 * f_46443_ is false. Height and thickness are written under matching keys by m_183515_ and
 * m_5995_, and m_142466_ reads them back only when present.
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

public class WaterJetCentralBlockEntity extends ExtraLightsLightBlockEntity
        implements HasJetHeight, HasJetThickness {

    public double smoothedHeight = 0.0;

    /**
     * Defaults used until a setter runs or a saved tag supplies values.
     */
    private float jetHeight = 15.0f;
    private float jetThickness = 0.4f;

    private int tickCounter = 0;

    public static final float MIN_THICKNESS  = 0.05f;
    /**
     * The thickness maximum here is much higher than in WaltzesWaterJetBlockEntity, while the
     * height bounds are the same.
     */
    public static final float MAX_THICKNESS  = 55.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    public WaterJetCentralBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntities.WATER_JET_CENTRAL.get(), pos, blockState);
        // A single channel, read by consume() as intensity.
        this.setChannelCount(1);
    }

    @Override
    public float getJetThickness() {
        return jetThickness;
    }

    @Override
    public void setJetThickness(float thickness) {
        // Mth.m_14036_ with MIN_THICKNESS and MAX_THICKNESS decides the stored value before the
        // change is marked.
        jetThickness = Mth.m_14036_(thickness, MIN_THICKNESS, MAX_THICKNESS);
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
        jetHeight = Mth.m_14036_(h, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    // =========================================================
    // DMX
    // =========================================================

    @Override
    public void consume(byte[] dmxValues) {
        // DMX channel numbers are 1-based, the array is 0-based
        int start = this.getChannelStart() > 0 ? this.getChannelStart() -1 : 0;

        // Arrays.copyOfRange zero-fills past the source end. With a 512-byte array and channel
        // start 513, start is 512, the copy is {0}, and intensity becomes 0.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start+this.getChannelCount());

        // The copy's length equals the channel count, so this return happens only when that count
        // is 0.
        if (ourValues.length < 1) return;

        this.intensity = convertByteToInt(ourValues[0]);

        // m_7260_ is sent only when storePrev() reports a change, but m_6596_ below runs on every
        // call.
        if (this.storePrev()) {
            this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);
        }

        m_6596_();
    }

    /** Converts a byte to an int, interpreting it as an unsigned value (0–255) */
    public int convertByteToInt(byte val)
    {
        return Byte.toUnsignedInt(val);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WATER_JET_CENTRAL.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public int getDeviceTypeId() { return 0x02; }

    public String getModelName() { return "Water Jet Central"; }

    public ResourceLocation getFixtureId() { return Fixtures.WATER_JET_CENTRAL.getId(); }

    public int getActivePersonality() { return 0; }

    // =========================================================
    // NBT / Network sync
    // =========================================================

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // These keys must match those read in m_142466_ and written in m_5995_, or values are lost
        // on reload or sync.
        tag.m_128350_("JetHeight",    jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Each value is assigned only when its key is present, and loaded values skip the setters'
        // bounds.
        if (tag.m_128441_("JetHeight"))    jetHeight    = tag.m_128457_("JetHeight");
        if (tag.m_128441_("JetThickness")) jetThickness = tag.m_128457_("JetThickness");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight",    jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        return tag;
    }

    @Override
    public String getTranslationKey()
    {
        return "block.theatricalextralights.water_jet_central";
    }
}
