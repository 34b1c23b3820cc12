/*
 * Models a single-channel DMX fixture whose one byte sets intensity, and which emits a water-jet
 * particle at a smoothly moving height from tick. consume stores the intensity. tick eases
 * smoothedHeight toward intensity times jetHeight, and on every 18th counted tick it spawns a
 * WaterJetParticleOptions at that height above the block centre, carrying the normalized intensity
 * and jetThickness. Height and thickness pass through bounds in the setters and are saved under
 * JetHeight and JetThickness.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetHeight;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetThickness;
import com.github.galvatia.theatricalextralights.client.particle.JetVariant;
import com.github.galvatia.theatricalextralights.client.particle.WaterJetParticleOptions;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public class OrganPipesBlockEntity extends ExtraLightsLightBlockEntity implements HasJetHeight, HasJetThickness {

    public double smoothedHeight = 0.0;
    /**
     * Defaults that stay in place when loaded NBT lacks the matching key.
     */
    private float jetHeight = 9.0f;
    private float jetThickness = 0.1f;

    private int tickCounter = 0;

    public OrganPipesBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.ORGANPIPES.get(), pos, state);
        // One channel, which carries intensity only.
        this.setChannelCount(1);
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
        // The channel start is 1-based, so a start of 0 or below and a start of 1 both read index
        // 0.
        int channelStartIndex = this.getChannelStart() > 0  ? this.getChannelStart() - 1: 0;
        // The copy is always getChannelCount() bytes long, and it is zero-padded if the range
        // passes the end of the frame.
        byte[] valuesForUs = Arrays.copyOfRange(dmxValues, channelStartIndex, channelStartIndex + this.getChannelCount());

        // Returns only if the channel count was set below 1.
        if(valuesForUs.length < 1) return;

        // Stored unsigned, from 0 to 255.
        this.intensity = this.convertByteToInt(valuesForUs[0]);
        if(storePrev()) {
            f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 2);
        }
        this.m_6596_();
    }

    public int convertByteToInt(byte b) {
        return Byte.toUnsignedInt(b);
    }

    public void tick() {
        // Returns at once when f_46443_ is false, so the counting and spawning below run only
        // where that flag is set.
        if (!this.f_58857_.f_46443_) return;
        // Counting, smoothing and spawning all pause while m_91104_ returns true.
        if (!Minecraft.m_91087_().m_91104_()) {
            tickCounter++;
            // Particles start at the horizontal centre of the block, at its base height.
            double x = this.f_58858_.m_123341_() + 0.5;
            double y = this.f_58858_.m_123342_();
            double z = this.f_58858_.m_123343_() + 0.5;

            // Ease the jet top towards the height given by the current intensity
            double targetHeight = (this.intensity / 255.0) * this.jetHeight;
            // Each tick closes 10% of the remaining gap: with intensity 255 and jetHeight 9 the
            // target is 9, and starting from 0 the height goes 0.9, then 1.71, then 2.439.
            double smoothFactor = 0.1;
            this.smoothedHeight += (targetHeight - this.smoothedHeight) * smoothFactor;

            // One particle per 18 counted ticks, while smoothing still runs every tick so the
            // height keeps easing between spawns.
            if (tickCounter % 18 == 0) {
                // Scaled to the range 0 to 1, so intensity 128 gives about 0.502.
                float intensityNormal = this.intensity / 255.0f;
                // Spawned at the smoothed height rather than the target, so the jet top lags
                // behind intensity changes; it is passed the true flag and zero velocity.
                f_58857_.m_6485_(new WaterJetParticleOptions(intensityNormal, this.jetThickness, JetVariant.JET3), true,
                        x, y + this.smoothedHeight, z, 0, 0, 0);
            }
        }
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.ORGANPIPES.get();
    }

    @Override
    public int getFocus() {
        // Fixed at 255.
        return 0xFF;
    }

    public int getDeviceTypeId() {
        return 2;
    }

    public String getModelName() {
        return "Organ Pipes";
    }

    public ResourceLocation getFixtureId() {
        return Fixtures.ORGANPIPES.getId();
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
        // Each key is read only when present, and the value is assigned without the setters'
        // bounds.
        if (nbt.m_128441_("JetHeight")) this.jetHeight = nbt.m_128457_("JetHeight");
        if (nbt.m_128441_("JetThickness")) this.jetThickness = nbt.m_128457_("JetThickness");
    }

    @Override
    public CompoundTag m_5995_() {
        // Adds the same two keys that m_183515_ writes on top of the parent's tag.
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        return tag;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.organpipes";
    }

}
