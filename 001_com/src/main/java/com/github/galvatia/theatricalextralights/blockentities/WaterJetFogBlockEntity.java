/*
 * Keeps the state of a fixture driven by one DMX channel. DMX supplies only intensity; jet height,
 * thickness and cone angle come in through their setters. Each setter, and consume, stores its
 * value and then runs the same guarded pair of calls (markUpdated, or an inline copy of it in
 * setJetConeAngle). The three jet values are written under JetHeight, JetThickness and
 * JetConeAngle by both m_183515_ and m_5995_, and m_142466_ reads them back under the same keys.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetConeAngle;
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

/**
 * Block entity for the Water Jet Fog fixture.
 *
 * A Fog Water Fountain fires a wide-angle cone like a fog machine.
 * DMX channel 1 controls intensity (0-255).
 * Jet height, thickness and cone angle are set server-side on the block entity itself,
 * not via DMX.
 */
public class WaterJetFogBlockEntity extends ExtraLightsLightBlockEntity
        implements HasJetHeight, HasJetThickness, HasJetConeAngle {
    /**
     * Lower and upper bounds passed to Mth.m_14036_ by the setters and by m_142466_. Each default
     * below lies inside its pair: thickness 0.4 within 0.02–1.0, height 5.0 within 0.1–99.0, and
     * cone 45 within 1–180.
     */
    public static final float MIN_THICKNESS = 0.02f;
    public static final float MAX_THICKNESS = 1.0f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    public static final float MIN_CONE_ANGLE = 1.0f;
    public static final float MAX_CONE_ANGLE = 180.0f;
    public static final float DEFAULT_CONE_ANGLE = 45.0f;

    // Default thickness and height
    public static final float DEFAULT_THICKNESS = 0.4f;
    public static final float DEFAULT_HEIGHT = 5.0f;

    public double smoothedHeight = 0.0;

    /**
     * Each field starts at its default, which stays in place until a setter, consume or m_142466_
     * replaces it.
     */
    private float jetHeight = DEFAULT_HEIGHT;
    private float jetThickness = DEFAULT_THICKNESS;
    private float jetConeAngle = DEFAULT_CONE_ANGLE;
    private int tickCounter = 0;

    public WaterJetFogBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntities.WATER_JET_FOG.get(), pos, blockState);
        // 1 channel: intensity
        setChannelCount(1);
    }

    @Override
    public float getJetHeight() {
        return jetHeight;
    }

    @Override
    public void setJetHeight(float h) {
        this.jetHeight = Mth.m_14036_(h, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        markUpdated();
    }

    @Override
    public float getJetThickness() {
        return jetThickness;
    }

    @Override
    public void setJetThickness(float thickness) {
        this.jetThickness = Mth.m_14036_(thickness, MIN_THICKNESS, MAX_THICKNESS);
        markUpdated();
    }

    @Override
    public float getJetConeAngle() {
        return jetConeAngle;
    }

    @Override
    public void setJetConeAngle(float angle) {
        this.jetConeAngle = Mth.m_14036_(angle, MIN_CONE_ANGLE, MAX_CONE_ANGLE);
        // Runs the same two steps as markUpdated, written out inline rather than calling it.
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    /**
     * Shared by setJetHeight, setJetThickness and consume. m_6596_ always runs, but m_7260_ runs
     * only when f_58857_ is non-null and f_58857_.f_46443_ is false.
     */
    private void markUpdated() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    public void consume(byte[] dmxValues) {
        // Converts the 1-based channel start to an array index. A start of 1 gives index 0, a
        // start of 10 gives index 9, and a start of 0 or below also gives 0.
        int start = Math.max(getChannelStart() - 1, 0);
        // Arrays.copyOfRange pads with zeros when the range runs past the end of dmxValues, so a
        // short array yields intensity 0 rather than a shorter copy.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + this.getChannelCount());
        // The copy always has getChannelCount() entries, so this return guards only a channel
        // count of zero.
        if (ourValues.length < 1) return;
        // Channel 1: intensity only
        this.intensity = Byte.toUnsignedInt(ourValues[0]);
        markUpdated();
    }

    @Override public Fixture getFixture() { return Fixtures.WATER_JET_FOG.get(); }
    @Override public int getFocus() { return 255; }
    public int getDeviceTypeId() { return 2; }

    public String getModelName() { return "Water Jet Fog"; }

    public ResourceLocation getFixtureId() { return Fixtures.WATER_JET_FOG.getId(); }

    public int getActivePersonality() { return 0; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        tag.m_128350_("JetConeAngle", jetConeAngle);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key resets the field to its default rather than keeping the current value. A
        // present value goes through Mth.m_14036_ with the same bounds as its setter.
        this.jetHeight = tag.m_128441_("JetHeight") ? Mth.m_14036_(tag.m_128457_("JetHeight"), MIN_JET_HEIGHT, MAX_JET_HEIGHT) : DEFAULT_HEIGHT;
        this.jetThickness = tag.m_128441_("JetThickness") ? Mth.m_14036_(tag.m_128457_("JetThickness"), MIN_THICKNESS, MAX_THICKNESS) : DEFAULT_THICKNESS;
        this.jetConeAngle = tag.m_128441_("JetConeAngle") ? Mth.m_14036_(tag.m_128457_("JetConeAngle"), MIN_CONE_ANGLE, MAX_CONE_ANGLE) : DEFAULT_CONE_ANGLE;
    }

    @Override
    public net.minecraft.nbt.CompoundTag m_5995_() {
        // Adds the same three keys as m_183515_, so both tags carry the jet values that m_142466_
        // expects.
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        tag.m_128350_("JetConeAngle", jetConeAngle);
        return tag;
    }

    @Override public String getTranslationKey() { return "block.theatricalextralights.water_jet_fog"; }
}
