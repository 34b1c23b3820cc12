/*
 * Holds one DMX channel of intensity for a fixture that also carries a jet height and a jet
 * thickness, and stores those two settings alongside the state saved by the parent. consume picks
 * this entity's byte out of a DMX frame and writes it into intensity. The setters clamp their
 * input, call m_6596_ and, when f_58857_ is set and its f_46443_ flag is false, call m_7260_. The
 * two keys JetHeight and JetThickness are shared by the save, load and tag-building methods.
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

public class OrganPipesInvBlockEntity extends ExtraLightsLightBlockEntity implements HasJetHeight, HasJetThickness {

    // We keep a smoothed value used for interpolation
    public double smoothedHeight = 0.0;

    private float jetHeight = 9.0f;
    private float jetThickness = 0.1f;
    private int tickCounter = 0;

    public static final float MIN_THICKNESS = 0.05f;
    public static final float MAX_THICKNESS = 9.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    public OrganPipesInvBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.ORGANPIPES_INV.get(), pos, state);
        setChannelCount(1);
    }

    @Override
    public float getJetThickness() {
        return jetThickness;
    }

    @Override
    public void setJetThickness(float thickness) {
        // Clamped to 0.05 to 9.5, so 20.0 is stored as 9.5 and 0.0 as 0.05.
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
        // Clamped to 0.1 to 99.0, so 150 becomes 99 and a negative height becomes 0.1.
        jetHeight = Mth.m_14036_(h, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The channel start is 1-based, so start 5 reads array index 4; a start of 0 or below
        // reads from index 0.
        var channelStart = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        // copyOfRange pads with zeros past the end of dmxValues, so a start near the end of the
        // frame yields 0 rather than a shorter array.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, channelStart, channelStart + getChannelCount());
        // The result is shorter than one only when getChannelCount() is 0.
        if (ourValues.length < 1) {
            return;
        }
        this.intensity = convertByteToInt(ourValues[0]);
        // m_7260_ is called only when storePrev() reports true.
        if (storePrev()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 2);
        }
        m_6596_();
    }

    public int convertByteToInt(byte val) {
        // Reads the byte as unsigned, so -1 becomes 255 and -128 becomes 128, giving the 0 to 255
        // range of a DMX level.
        return Byte.toUnsignedInt(val);
    }


    @Override
    public Fixture getFixture() {
        return Fixtures.ORGANPIPES_INV.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public int getDeviceTypeId() {
        return 2;
    }

    public String getModelName() {
        return "Organ Pipes Inv";
    }

    public ResourceLocation getFixtureId() {
        return Fixtures.ORGANPIPES_INV.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Uses the same keys that m_142466_ reads back and m_5995_ writes.
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A key that is missing leaves the field as it was, which is the 9.0 height and 0.1
        // thickness defaults on a new entity.
        if (tag.m_128441_("JetHeight")) jetHeight = tag.m_128457_("JetHeight");
        if (tag.m_128441_("JetThickness")) jetThickness = tag.m_128457_("JetThickness");
    }

    @Override
    public CompoundTag m_5995_() {
        // The jet settings are written onto the tag built by super.m_5995_(), so this tag carries
        // them together with the parent's data.
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        return tag;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.organpipes_inv";
    }

}
