/*
 * Models a three-channel DMX fixture whose intensity, pan and tilt come from consecutive bytes of
 * a DMX frame, alongside a jet height and thickness that can be set and saved. consume slices the
 * frame at the fixture's channel start and maps each byte into its range. The setters pass their
 * input through bounds and mark the entity changed, and the three NBT methods carry height and
 * thickness under the keys JetHeight and JetThickness.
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

public class MovingJetBlockEntity extends ExtraLightsLightBlockEntity implements HasJetHeight, HasJetThickness {

    public double smoothedHeight = 0.0;
    /**
     * Default jet height and thickness, which stay in place when loaded NBT lacks the matching
     * key.
     */
    private float jetHeight = 20.0f;
    private float jetThickness = 0.2f;

    private int tickCounter = 0;

    public MovingJetBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.MOVING_JET.get(), pos, state);
        // Three channels, which consume reads as intensity, pan and tilt in that order.
        this.setChannelCount(3);
    }

    public static final float MIN_THICKNESS = 0.05f;
    public static final float MAX_THICKNESS = 9.5f;

    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    @Override
    public float getJetThickness() {
        return jetThickness;
    }
    @Override
    public void setJetThickness(float thickness) {
        // The input goes through Mth.m_14036_ with MIN_THICKNESS and MAX_THICKNESS before it is
        // stored, and setJetHeight follows the same pattern with the height bounds.
        this.jetThickness = Mth.m_14036_(thickness, MIN_THICKNESS, MAX_THICKNESS);
        this.m_6596_();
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
        this.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The channel start is 1-based: a start of 1 and a start of 0 or below both map to array
        // index 0, and a start of 5 maps to index 4.
        int channelStartIndex = this.getChannelStart() > 0  ? this.getChannelStart() - 1: 0;
        // The copy always has getChannelCount() bytes, because Arrays.copyOfRange pads with zeros
        // when the range runs past the end of the frame and throws when the start index is beyond
        // it.
        byte[] valuesForUs = Arrays.copyOfRange(dmxValues, channelStartIndex, channelStartIndex + this.getChannelCount());

        // The copy's length equals the channel count, so this returns only when the channel count
        // is below 3.
        if(valuesForUs.length < 3)
            return;

        // Channels: intensity, pan (-180..180), tilt (-90..90)
        this.intensity = this.convertByteToInt(valuesForUs[0]);
        // Pan is cast before subtracting: byte 0 gives -180, 128 gives 180 - 180 = 0, and 255
        // gives 180.
        this.pan = (int) (this.convertByteToInt(valuesForUs[1])*360f/255) - 180;
        // Tilt is cast after subtracting, so fractions truncate toward zero: byte 64 gives 45.18 -
        // 90 = -44.82, stored as -44, while bytes 0 and 255 give -90 and 90.
        this.tilt = (int) (this.convertByteToInt(valuesForUs[2])/255f*180 - 90);
        // The world update is sent only when storePrev() returns true.
        if(storePrev()) {
            f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);
        }
        this.m_6596_();
    }

    public int convertByteToInt(byte b) {
        // Reads the byte as unsigned, so -1 becomes 255 instead of staying negative.
        return Byte.toUnsignedInt(b);
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.MOVING_JET.get();
    }

    @Override
    public int getFocus() {
        return 0xFF;
    }

    public int getDeviceTypeId() {
        return 2;
    }

    public String getModelName() {
        return "Moving Jet";
    }

    public ResourceLocation getFixtureId() {
        return Fixtures.MOVING_JET.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        nbt.m_128350_("JetHeight", jetHeight);
        nbt.m_128350_("JetThickness", jetThickness);
    }

    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        // Each key is read only if present, and the read values are assigned directly rather than
        // through the setters' bounds.
        if (nbt.m_128441_("JetHeight")) this.jetHeight = nbt.m_128457_("JetHeight");
        if (nbt.m_128441_("JetThickness")) this.jetThickness = nbt.m_128457_("JetThickness");
    }

    @Override
    public CompoundTag m_5995_() {
        // Extends the parent's tag with the same two keys that m_183515_ writes.
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        return tag;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.moving_jet";
    }

}
