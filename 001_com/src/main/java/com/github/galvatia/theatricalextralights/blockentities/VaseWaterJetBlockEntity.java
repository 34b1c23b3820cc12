/*
 * Holds one DMX channel of intensity for a vase fountain and turns it into water-jet particles.
 * consume stores the incoming level in intensity. tick then eases smoothedHeight toward that level
 * scaled by jetHeight and, every eighteenth tick, spawns a WaterJetParticleOptions particle at
 * that height above the block centre. jetHeight and jetThickness are clamped by their setters and
 * saved under the JetHeight and JetThickness keys, and the thickness is passed to each particle.
 * tick only does this work while the f_58857_.f_46443_ guard passes and m_91104_ is false.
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

public class VaseWaterJetBlockEntity extends ExtraLightsLightBlockEntity implements HasJetHeight, HasJetThickness {

    // We keep a smoothed value used for interpolation
    public double smoothedHeight = 0.0;

    private float jetHeight = 9.0f;
    private float jetThickness = 0.1f;
    /**
     * Counts only the ticks that pass the guard in tick, and it sets the spawn rhythm.
     */
    private int tickCounter = 0;

    public static final float MIN_THICKNESS = 0.05f;
    public static final float MAX_THICKNESS = 9.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    public VaseWaterJetBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.VASE_WATER_JET.get(), pos, state);
        setChannelCount(1);
    }

    @Override
    public float getJetThickness() {
        return jetThickness;
    }

    @Override
    public void setJetThickness(float thickness) {
        // Clamped to 0.05 to 9.5, so 20.0 is stored as 9.5; the stored value is handed to every
        // particle spawned in tick.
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
        // Clamped to 0.1 to 99.0; this is the height reached at full intensity, so 150 becomes 99.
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
        // copyOfRange pads with zeros past the end of dmxValues, so a start beyond the frame
        // yields 0.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, channelStart, channelStart + getChannelCount());
        if (ourValues.length < 1) {
            return;
        }
        this.intensity = convertByteToInt(ourValues[0]);
        if (storePrev()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 2);
        }
        m_6596_();
    }

    public int convertByteToInt(byte val) {
        // Unsigned conversion, so byte -1 becomes 255 and the full 0 to 255 DMX range is
        // available.
        return Byte.toUnsignedInt(val);
    }

    public void tick() {

        // Continues only when f_58857_.f_46443_ is true and Minecraft.m_91087_().m_91104_() is
        // false; otherwise the counter and smoothing do not advance.
        if (!f_58857_.f_46443_ || Minecraft.m_91087_().m_91104_()) return;

        tickCounter++;

        // Offsets of 0.5 put the particle over the centre of the block, while y stays at the
        // block's base.
        double x = f_58858_.m_123341_() + 0.5;
        double y = f_58858_.m_123342_();
        double z = f_58858_.m_123343_() + 0.5;

        // Determine target height based on DMX
        double targetHeight = (intensity / 255.0) * jetHeight;
        // Smooth transition
        smoothedHeight += (targetHeight - smoothedHeight) * 0.1; // interpolation factor

        // Spawns on counts 18, 36, 54 and so on, while the height is still eased on every tick
        // that passes the guard.
        if (tickCounter % 18 == 0) { // every X ticks spawn particle
            // Scaled to 0.0 to 1.0, so a level of 128 becomes about 0.502.
            float intensityNorm = intensity / 255.0f;

            // The particle sits smoothedHeight blocks above the base, with zero velocity, using
            // variant JET3 and the current jetThickness.
            f_58857_.m_6485_(
                    new WaterJetParticleOptions(intensityNorm, jetThickness, JetVariant.JET3),
                    true,
                    x, y + smoothedHeight, z,
                    0.0, 0.0, 0.0
            );
        }
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.VASE_WATER_JET.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    public int getDeviceTypeId() {
        return 2;
    }

    public String getModelName() {
        return "Vase Water Jet";
    }

    public ResourceLocation getFixtureId() {
        return Fixtures.VASE_WATER_JET.getId();
    }

    public int getActivePersonality() {
        return 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key keeps the current value, which is the 9.0 height and 0.1 thickness
        // defaults on a new entity.
        if (tag.m_128441_("JetHeight")) jetHeight = tag.m_128457_("JetHeight");
        if (tag.m_128441_("JetThickness")) jetThickness = tag.m_128457_("JetThickness");
    }

    @Override
    public CompoundTag m_5995_() {
        // The jet settings are added to the tag from super.m_5995_(), using the same keys as
        // m_183515_.
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        return tag;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.VaseWaterJet";
    }

}
