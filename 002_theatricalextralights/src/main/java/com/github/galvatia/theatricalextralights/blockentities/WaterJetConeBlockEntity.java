/*
 * Drives a cone-shaped water spray from one DMX channel. consume stores the unsigned channel value
 * as intensity. tick runs only on the client side: it eases smoothedHeight toward that intensity's
 * share of jetHeight and emits a JETCone particle every fourth tick at the eased height. The three
 * setters and the tag methods carry jetHeight, jetThickness and jetConeAngle between saved data,
 * synced data and the spawned particle options, and each setter calls markUpdated so a change made
 * on the server is pushed out.
 */
package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetConeAngle;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetHeight;
import com.github.galvatia.theatricalextralights.blockentities.interfaces.HasJetThickness;
import com.github.galvatia.theatricalextralights.client.particle.JetVariant;
import com.github.galvatia.theatricalextralights.client.particle.WaterJetParticleOptions;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cone water jet on one DMX channel: the channel value sets the eased height and the speed of a
 * cone spray (JETCone) whose opening is the stored cone angle.
 */
public class WaterJetConeBlockEntity extends BaseDMXConsumerLightBlockEntity
        implements HasJetHeight, HasJetThickness, HasJetConeAngle {

    /**
     * These are the bounds the setters pass to Mth.m_14036_ with each new value.
     */
    public static final float MIN_THICKNESS = 0.02f;
    public static final float MAX_THICKNESS = 1.0f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;
    public static final float MIN_CONE_ANGLE = 1.0f;
    public static final float MAX_CONE_ANGLE = 180.0f;

    /** Eased spray height above the base, moved 10% of the way to the target each client tick. */
    public double smoothedHeight = 0.0;

    /**
     * Defaults held until a setter or a tag with the matching key replaces them.
     */
    private float jetHeight = 5.0f;
    private float jetThickness = 0.4f;
    private float jetConeAngle = 45.0f;

    /**
     * Counts client ticks only, so particles appear on every fourth one; it is neither saved nor
     * synced.
     */
    private int tickCounter = 0;

    public WaterJetConeBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.WATER_JET_CONE.get(), pos, state);
        // One channel, so consume reads exactly one byte at the start address.
        setChannelCount(1);
    }

    @Override
    public float getJetHeight() {
        return jetHeight;
    }

    @Override
    public void setJetHeight(float h) {
        jetHeight = Mth.m_14036_(h, MIN_JET_HEIGHT, MAX_JET_HEIGHT);
        markUpdated();
    }

    @Override
    public float getJetThickness() {
        return jetThickness;
    }

    @Override
    public void setJetThickness(float thickness) {
        jetThickness = Mth.m_14036_(thickness, MIN_THICKNESS, MAX_THICKNESS);
        markUpdated();
    }

    @Override
    public float getJetConeAngle() {
        return jetConeAngle;
    }

    @Override
    public void setJetConeAngle(float angle) {
        jetConeAngle = Mth.m_14036_(angle, MIN_CONE_ANGLE, MAX_CONE_ANGLE);
        markUpdated();
    }

    /** Marks the entity changed and, on the server, sends the block to clients. */
    private void markUpdated() {
        m_6596_();
        // f_58857_ is null before the entity joins a level, so this check lets the setters run
        // safely even then.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The start channel is 1-based: start 5 reads dmxValues[4], and a start of 0 or below
        // reads index 0.
        int start = Math.max(getChannelStart() - 1, 0);
        // copyOfRange pads indices past the end of dmxValues with zero, so a short universe yields
        // intensity 0. A start beyond the array length throws instead.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        // copyOfRange returns getChannelCount() elements, so this return is reached only when the
        // channel count is below one.
        if (ourValues.length < 1) {
            return;
        }
        // The unsigned conversion maps byte -1 to 255, keeping intensity in 0..255.
        this.intensity = Byte.toUnsignedInt(ourValues[0]);
        // A block update goes out only when storePrev() returns true; m_6596_ runs either way.
        if (storePrev()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 2);
        }
        m_6596_();
    }

    @Override
    public void tick() {
        if (!f_58857_.f_46443_ || Minecraft.m_91087_().m_91104_()) {
            return;
        }
        tickCounter++;
        double x = f_58858_.m_123341_() + 0.5;
        double y = f_58858_.m_123342_();
        double z = f_58858_.m_123343_() + 0.5;

        // The target is the channel's fraction of jetHeight: intensity 128 with jetHeight 5 gives
        // about 2.51 blocks.
        double targetHeight = (intensity / 255.0) * jetHeight;
        // Each tick closes 10% of the gap: rising from 0 toward 2.51 gives about 0.25, then about
        // 0.48.
        smoothedHeight += (targetHeight - smoothedHeight) * 0.1;

        // One particle every 4th tick.
        if (tickCounter % 4 == 0) {
            // Scaled to 0..1 for the particle options.
            float intensityNorm = intensity / 255.0f;
            // The particle sits at the block's horizontal centre, smoothedHeight above its base,
            // with zero velocity. Thickness and cone angle travel inside the options.
            f_58857_.m_6485_(
                    new WaterJetParticleOptions(intensityNorm, jetThickness, jetConeAngle, JetVariant.JETCone),
                    true,
                    x, y + smoothedHeight, z,
                    0, 0, 0);
        }
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WATER_JET_CONE.get();
    }

    @Override
    public int getFocus() {
        return 255;
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Water Jet Cone";
    }

    @Override
    public ResourceLocation getFixtureId() {
        return Fixtures.WATER_JET_CONE.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes the same three keys that m_142466_ reads back, so saved values round-trip.
        super.m_183515_(tag);
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        tag.m_128350_("JetConeAngle", jetConeAngle);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Keys missing from the tag leave the current values in place.
        if (tag.m_128441_("JetHeight")) jetHeight = tag.m_128457_("JetHeight");
        if (tag.m_128441_("JetThickness")) jetThickness = tag.m_128457_("JetThickness");
        // The loaded cone angle goes through the same bounds as setJetConeAngle.
        if (tag.m_128441_("JetConeAngle")) jetConeAngle = Mth.m_14036_(tag.m_128457_("JetConeAngle"), MIN_CONE_ANGLE, MAX_CONE_ANGLE);
    }

    @Override
    public CompoundTag m_5995_() {
        // Adds the three jet values to the tag from super.m_5995_() under the keys m_142466_
        // reads.
        CompoundTag tag = super.m_5995_();
        tag.m_128350_("JetHeight", jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        tag.m_128350_("JetConeAngle", jetConeAngle);
        return tag;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.water_jet_cone";
    }
}
