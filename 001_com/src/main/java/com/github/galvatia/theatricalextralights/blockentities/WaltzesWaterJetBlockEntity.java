/*
 * Holds the state of a three-channel DMX water-jet fixture. Jet height and thickness come through
 * the HasJetHeight/HasJetThickness setters, while intensity, tilt and a swing value come from DMX.
 * consume() writes the three channel values and arms dmxTimeoutCounter. tick() counts that down
 * when f_46443_ is true and recentres tilt to 128 once it reaches zero. Height, thickness and
 * swing are written under matching tag keys by m_183515_ and m_5995_ and read back by m_142466_,
 * which skips any key that is absent.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetHeight;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetThickness;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public class WaltzesWaterJetBlockEntity extends ExtraLightsLightBlockEntity
        implements HasJetHeight, HasJetThickness {

    public double smoothedHeight = 0.0;

    /**
     * Defaults used until a setter runs or m_142466_ finds a saved value.
     */
    private float jetHeight = 9.0f;
    private float jetThickness = 0.1f;

    /**
     * Passed with the requested value to Mth.m_14036_ in the setters. The height bounds match
     * WaterJetCentralBlockEntity, but this thickness maximum is far lower.
     */
    public static final float MIN_THICKNESS = 0.05f;
    public static final float MAX_THICKNESS = 9.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    // Dynamic animation state
    public float currentAngle = 0.0f;
    public float swayTime = 0.0f;

    public WaltzesWaterJetBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntities.WALTZES_WATER_JET.get(), pos, blockState);
        // Three channels, in the order consume() reads them: intensity, tilt, swing.
        this.setChannelCount(3);
    }

    @Override
    public float getJetThickness() {
        return this.jetThickness;
    }

    @Override
    public void setJetThickness(float thickness) {
        // After Mth.m_14036_ with the class bounds, m_6596_ always runs, but m_7260_ is sent only
        // when a level exists and f_46443_ is false.
        this.jetThickness = Mth.m_14036_(thickness, MIN_THICKNESS, MAX_THICKNESS);
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
        }
    }

    // Animation state for smooth interpolation
    public float prevAngle = 0.0f;

    public float getRenderAngle(float partialTicks) {
        // Linear blend between ticks: prevAngle 10, currentAngle 20 and partialTicks 0.5 give 15.
        return prevAngle + (currentAngle - prevAngle) * partialTicks;
    }

    @Override
    public float getJetHeight() {
        return jetHeight;
    }

    @Override
    public void setJetHeight(float h) {
        this.jetHeight = Mth.m_14036_(h, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
        }
    }


    public int swingChannel = 0;

    @Override
    public void consume(byte[] dmxValues) {
        // Converts the 1-based channel start to an array index: start 10 reads indices 9, 10 and
        // 11, while 0 and 1 both map to index 0.
        int start = this.getChannelStart() > 0 ? this.getChannelStart() - 1 : 0;

        // Returning here skips the timeout reset, so tick() keeps counting toward the tilt
        // recentre.
        if (dmxValues == null || start >= dmxValues.length) return;

        // Captured before channel 2 is overwritten so a swing change can be detected below.
        int prevSwing = this.swingChannel;
        // Each accepted packet gives tick() 20 countdown calls before tilt is recentred.
        this.dmxTimeoutCounter = 20;

        // Channel 0 = intensity
        if (start < dmxValues.length) {
            this.intensity = convertByteToInt(dmxValues[start]);
        }
        // Channel 1 = tilt
        if (start + 1 < dmxValues.length) {
            this.tilt = convertByteToInt(dmxValues[start + 1]);
        }
        // Channel 2 = swing channel
        if (start + 2 < dmxValues.length) {
            this.swingChannel = convertByteToInt(dmxValues[start + 2]);
        }

        // Evaluated before the OR, so storePrev() always runs even when only the swing changed.
        boolean baseChanged = this.storePrev();
        boolean swingChanged = prevSwing != this.swingChannel;

        if (baseChanged || swingChanged) {
            if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
                this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);
            }
            this.m_6596_();
        }
    }

    public int convertByteToInt(byte val) {
        // Reads the byte as unsigned, so 0xFF, which is -1 as a Java byte, becomes 255.
        return Byte.toUnsignedInt(val);
    }

    public int dmxTimeoutCounter = 0;
    private static final int TIMEOUT_LIMIT = 20;

    public void tick() {
        // The countdown only runs when f_46443_ is true. At zero it stays there, because it is
        // only decremented while positive.
        if (this.f_58857_.f_46443_) {
            if (this.dmxTimeoutCounter > 0) {
                this.dmxTimeoutCounter--;
            } else if (this.dmxTimeoutCounter == 0) {
                // Only reset tilt if it's not already at center
                if (this.getTilt() != 128) {
                    this.setTilt(128); // Center tilt when the signal is lost
                }
            }
        }
    }

    public void onDmxReceived() {
        // Same value that consume() writes directly as the literal 20.
        this.dmxTimeoutCounter = TIMEOUT_LIMIT;
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WALTZES_WATER_JET.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public int getDeviceTypeId() { return 0x02; }

    public String getModelName() { return "Vase Water Jet"; }

    public ResourceLocation getFixtureId() { return Fixtures.WALTZES_WATER_JET.getId(); }

    public int getActivePersonality() { return 0; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        tag.m_128405_("SwingChannel", swingChannel);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Loaded values are assigned directly and do not pass through the setters' bounds.
        if (tag.m_128441_("JetHeight")) jetHeight = tag.m_128457_("JetHeight");
        if (tag.m_128441_("JetThickness")) jetThickness = tag.m_128457_("JetThickness");
        if (tag.m_128441_("SwingChannel")) swingChannel = tag.m_128451_("SwingChannel");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        tag.m_128405_("SwingChannel", swingChannel);
        return tag;
    }

    @Override
    public String getTranslationKey()
    {
        return "block.theatricalextralights.WaltzesWaterJet";
    }
}
