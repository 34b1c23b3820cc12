/*
 * Drives a water-jet fixture from one DMX channel. consume stores the byte at the configured start
 * channel in intensity. On the client, tick eases smoothedHeight toward intensity/255 of jetHeight
 * and spawns a jet particle at that height every 18 ticks. Jet height and thickness are clamped in
 * their setters, saved and loaded under the JetHeight and JetThickness keys, and added to the
 * update tag. intensity is the state the two paths share, so tick can only show what the last
 * consume call stored.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetHeight;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetThickness;
import com.github.galvatia.theatricalextralights.client.particle.JetVariant;
import com.github.galvatia.theatricalextralights.client.particle.WaterJetParticleOptions;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public class CakeWaterJetBlockEntity extends ExtraLightsLightBlockEntity implements HasJetHeight, HasJetThickness {

    /**
     * Eased jet height in blocks above the block's base; it is updated each client tick and used
     * as the particle's vertical offset.
     */
    public double smoothedHeight = 0;
    private float jetHeight = 9f;
    private float jetThickness = 0.1f;
    /**
     * Advances only on unpaused client ticks, so the 18-tick particle rhythm stops during a pause.
     */
    private int tickCounter = 0;

    public static final float MIN_THICKNESS = 0.05f;
    public static final float MAX_THICKNESS = 9.5f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;

    public CakeWaterJetBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.CAKE_WATER_JET.get(), pos, state);
        // consume reads exactly this many bytes, starting at the start channel.
        setChannelCount(1);
    }

    @Override
    public float getJetThickness() { return jetThickness; }
    @Override
    public void setJetThickness(float thickness) {
        // Out-of-range values are clamped, e.g. 0.01 becomes 0.05 and 20 becomes 9.5; the block
        // update is sent only when the level is not client-side.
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
    public void setJetHeight(float height) {
        this.jetHeight = Mth.m_14036_(height, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    public void consume(byte[] data) {
        // Channel numbers are one-based: a start of 5 reads data[4], and a start of 0 or less
        // reads data[0]. copyOfRange pads with zero bytes past the end of data, so a short frame
        // gives intensity 0.
        int initialChannel = (getChannelStart() > 0) ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(data, initialChannel, initialChannel + getChannelCount());
        // The slice is empty only when the channel count is zero.
        if(ourValues.length < 1) return;

        intensity = convertByteToInt(ourValues[0]);

        if(storePrev()){
            f_58857_.m_7260_(m_58899_(),m_58900_(),m_58900_(),2);
        }

        m_6596_();
    }

    public int convertByteToInt(byte dmxVal) {
        // Reads the byte as unsigned, so -1 gives 255 and -128 gives 128.
        return Byte.toUnsignedInt(dmxVal);
    }

    public void tick() {
        // Returns at once on the server side and while the game is paused.
        if (!f_58857_.f_46443_ || Minecraft.m_91087_().m_91104_()) return;

        tickCounter++;
        double centerX = f_58858_.m_123341_() + 0.5;
        double centerY = f_58858_.m_123342_();
        double centerZ = f_58858_.m_123343_() + 0.5;

        // Ease the jet toward the height given by the current intensity
        double targetHeight = (intensity / 255.0) * jetHeight;
        // Closes 10% of the remaining gap each tick: with intensity 255 and jetHeight 9 the target
        // is 9, so from rest the height goes 0.9, then 1.71.
        smoothedHeight = smoothedHeight + (targetHeight - smoothedHeight) * 0.1;

        if (tickCounter % 18 == 0) {
            // Normalises intensity to the range 0 to 1, e.g. 128 gives about 0.502.
            float intensityValue = intensity / 255.0f;
            f_58857_.m_6485_(
                    new WaterJetParticleOptions(intensityValue, jetThickness, JetVariant.JET3),
                    true, centerX, centerY + smoothedHeight, centerZ, 0, 0, 0
            );
        }
    }

    @Override
    public dev.imabad.theatrical.api.Fixture getFixture() { return Fixtures.CAKE_WATER_JET.get(); }
    @Override
    public int getFocus() { return 255; }
    public int getDeviceTypeId() { return 2; }
    public String getModelName() { return "Cake Water Jet"; }
    public net.minecraft.resources.ResourceLocation getFixtureId() { return Fixtures.CAKE_WATER_JET.getId(); }
    public int getActivePersonality() { return 0; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("JetHeight", this.jetHeight);
        tag.m_128350_("JetThickness", this.jetThickness);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without these keys leaves the defaults of 9 and 0.1 in place.
        if (tag.m_128441_("JetHeight")) {
            this.jetHeight = tag.m_128457_("JetHeight");
        }
        if (tag.m_128441_("JetThickness")) {
            this.jetThickness = tag.m_128457_("JetThickness");
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Adds both jet settings to the superclass's update tag under the same keys used when
        // saving.
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight", this.jetHeight);
        tag.m_128350_("JetThickness", this.jetThickness);
        return tag;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.CakeWaterJet";
    }
}
