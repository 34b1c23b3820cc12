/*
 * Turns one DMX channel into a water-jet fog effect. consume stores the channel byte as intensity,
 * and tick turns intensity and jetHeight into a smoothed height at which it emits
 * WaterJetParticleOptions built from intensity, jetThickness and jetConeAngle. Height, thickness
 * and cone angle pass through Mth.m_14036_ with their MIN and MAX constants whenever they are set
 * or loaded. They are also written under the same three tag keys both when saving and in the tag
 * from m_5995_.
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

public class WaterJetFogBlockEntity extends BaseDMXConsumerLightBlockEntity
        implements HasJetHeight, HasJetThickness, HasJetConeAngle {

    public static final float MIN_THICKNESS = 0.02f;
    public static final float MAX_THICKNESS = 1.0f;
    public static final float MIN_JET_HEIGHT = 0.1f;
    public static final float MAX_JET_HEIGHT = 99.0f;
    public static final float MIN_CONE_ANGLE = 1.0f;
    public static final float MAX_CONE_ANGLE = 180.0f;
    public static final float DEFAULT_CONE_ANGLE   = 45.0f;
    public static final float DEFAULT_THICKNESS    = 0.4f;
    public static final float DEFAULT_HEIGHT       =5.0f;

    /**
     * Changed only by tick, starting from 0, so the particle height rises gradually after the
     * block entity is created.
     */
    public double smoothedHeight = 0.0;

    private float jetHeight         = DEFAULT_HEIGHT;
    private float jetThickness      = DEFAULT_THICKNESS;
    private float jetConeAngle      = DEFAULT_CONE_ANGLE;

    /**
     * Counts only the tick calls that get past the guard, so the one-in-four particle rhythm skips
     * calls that return early.
     */
    private int tickCounter = 0;

    public WaterJetFogBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.WATER_JET_FOG.get(), pos, state);
        // This fixture reads a single channel, so consume copies exactly one byte.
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
        m_6596_();
        // Same guarded m_7260_ call as in markUpdated, with flag 2, written out inline here.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    private void markUpdated() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    /* ----------- DMX consume ----------- */

    @Override
    public void consume(byte[] dmxValues) {
        // The channel start is treated as 1-based and converted to an array index; a start of 0 or
        // less also maps to index 0.
        int start = Math.max(getChannelStart() - 1, 0);
        // copyOfRange fills with zero bytes past the end of dmxValues and throws if start is
        // beyond its length.
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        // Can only be empty when the channel count is 0.
        if (ourValues.length < 1) {
            return;
        }
        // Reads the byte as unsigned, so byte -1 gives 255 and intensity stays within 0 to 255.
        this.intensity = Byte.toUnsignedInt(ourValues[0]);
        markUpdated();
    }

    public void tick() {
        // Continues only when f_46443_ is true and Minecraft.m_91087_().m_91104_() is false;
        // otherwise nothing is counted or spawned.
        if (!(f_58857_.f_46443_ && !Minecraft.m_91087_().m_91104_())) {
            return;
        }
        tickCounter++;
        double x = f_58858_.m_123341_() + 0.5;
        double y = f_58858_.m_123342_();
        double z = f_58858_.m_123343_() + 0.5;

        // Full intensity gives the whole jetHeight; for example, intensity 128 with height 5 gives
        // about 2.51.
        double targetHeight = (intensity / 255.0) * jetHeight;
        // Moves a tenth of the remaining gap each counted tick: with target 5 and starting at 0,
        // it reaches 0.5 and then 0.95.
        smoothedHeight += (targetHeight - smoothedHeight) * 0.1;

        // Spawn particles every 4th tick.
        if (tickCounter % 4 == 0) {
            float intensityNorm = intensity / 255.0f;
            // The particle sits at the block's horizontal centre, raised by smoothedHeight, with
            // zero velocity.
            f_58857_.m_6485_(
                    new WaterJetParticleOptions(intensityNorm, jetThickness, jetConeAngle, JetVariant.JETFog),
                    true,
                    x, y + smoothedHeight, z,
                    0, 0, 0
            );
        }
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.WATER_JET_FOG.get();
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
        return "Water Jet Fog";
    }

    @Override
    public ResourceLocation getFixtureId() {
        return Fixtures.WATER_JET_FOG.getId();
    }

    @Override
    public int getActivePersonality() {
        return 0;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("JetHeight",     jetHeight);
        tag.m_128350_("JetThickness",  jetThickness);
        tag.m_128350_("JetConeAngle",  jetConeAngle);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // If a key is missing, the matching default is used instead of keeping the current value.
        this.jetHeight    = tag.m_128441_("JetHeight")    ? Mth.m_14036_(tag.m_128457_("JetHeight"), MIN_JET_HEIGHT, MAX_JET_HEIGHT) : DEFAULT_HEIGHT;
        this.jetThickness = tag.m_128441_("JetThickness") ? Mth.m_14036_(tag.m_128457_("JetThickness"), MIN_THICKNESS, MAX_THICKNESS)     : DEFAULT_THICKNESS;
        this.jetConeAngle = tag.m_128441_("JetConeAngle") ? Mth.m_14036_(tag.m_128457_("JetConeAngle"), MIN_CONE_ANGLE, MAX_CONE_ANGLE)  : DEFAULT_CONE_ANGLE;
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Uses the same keys as m_183515_, so m_142466_ can read this tag as well.
        tag.m_128350_("JetHeight",    jetHeight);
        tag.m_128350_("JetThickness", jetThickness);
        tag.m_128350_("JetConeAngle", jetConeAngle);
        return tag;
    }

    @Override
    public String getTranslationKey() {
        return "block.theatricalextralights.water_jet_fog";
    }
}
