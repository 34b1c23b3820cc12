// Stand-in for the parent lighting mod's BaseLightBlockEntity: a fixture's light state (intensity, colour, focus, pan, tilt, ...) and its previous values.
package dev.imabad.theatrical.blockentities.light;

import java.util.Optional;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blocks.HangableBlock;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseLightBlockEntity extends BlockEntity {
    /** Longest beam, in blocks, that getDistance reports. */
    public static final double MAX_DISTANCE = 32;
    private static final double STEP = 0.25;

    protected int intensity, red, green, blue, focus, pan, tilt, zoom, gobo, goboSpin;
    protected float goboRotation;
    protected int prevIntensity, prevRed, prevGreen, prevBlue, prevFocus, prevPan, prevTilt, prevZoom;

    public BaseLightBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract Fixture getFixture();

    /** Ticker for every light block entity: runs its tick(). */
    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        ((BaseLightBlockEntity) blockEntity).tick();
    }

    /** Each tick the previous values catch up with the current ones, so renderers ease between them. */
    public void tick() {
        storePrev();
    }

    /** Copies the current values into the previous ones; true when any of them changed. */
    public boolean storePrev() {
        boolean changed = prevIntensity != intensity || prevRed != red || prevGreen != green || prevBlue != blue
                || prevFocus != focus || prevPan != pan || prevTilt != tilt || prevZoom != zoom;
        prevIntensity = intensity;
        prevRed = red;
        prevGreen = green;
        prevBlue = blue;
        prevFocus = focus;
        prevPan = pan;
        prevTilt = tilt;
        prevZoom = zoom;
        return changed;
    }

    public int getIntensity() { return intensity; }
    public int getRed() { return red; }
    public int getGreen() { return green; }
    public int getBlue() { return blue; }
    public int getFocus() { return focus; }
    public int getPan() { return pan; }
    public int getTilt() { return tilt; }
    public int getZoom() { return zoom; }
    public int getGobo() { return gobo; }
    public int getGoboSpin() { return goboSpin; }
    public float getGoboRotation() { return goboRotation; }

    public int getPrevIntensity() { return prevIntensity; }
    public int getPrevFocus() { return prevFocus; }
    public int getPrevPan() { return prevPan; }
    public int getPrevTilt() { return prevTilt; }
    public int getPrevZoom() { return prevZoom; }

    /** The colour packed as 0xRRGGBB. */
    public int getColour() {
        return (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
    }

    /** Pan the fixture rests at before DMX moves it. */
    public int getBasePan() {
        return 0;
    }

    /** Hung under a ceiling: the fixture is drawn upside down. */
    public boolean isUpsideDown() {
        BlockState state = m_58900_();
        return state.m_61143_(BaseLightBlock.HANGING) && state.m_61143_(HangableBlock.HANG_DIRECTION) == Direction.UP;
    }

    /** The block state of the support a hanging fixture hangs from; empty when it stands or has no level. */
    public Optional<BlockState> getSupportingStructure() {
        BlockState state = m_58900_();
        if (f_58857_ == null || !state.m_61143_(BaseLightBlock.HANGING)) {
            return Optional.empty();
        }
        return Optional.of(f_58857_.m_8055_(f_58858_.m_121945_(state.m_61143_(HangableBlock.HANG_DIRECTION))));
    }

    /**
     * How far the beam reaches: from the block centre the way FixtureRenderer draws it, the facing turned
     * by pan (about the vertical) and tilt (positive down), both reversed when the fixture hangs upside
     * down, to the first block that is not air, at most MAX_DISTANCE.
     */
    public double getDistance() {
        if (f_58857_ == null) {
            return MAX_DISTANCE;
        }
        int flip = isUpsideDown() ? -1 : 1;
        double yaw = Math.toRadians(m_58900_().m_61143_(BaseLightBlock.FACING).m_122435_() + flip * pan);
        double pitch = Math.toRadians(flip * tilt);
        double dx = Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        for (double d = STEP; d < MAX_DISTANCE; d += STEP) {
            BlockPos at = new BlockPos((int) Math.floor(f_58858_.m_123341_() + 0.5 + dx * d),
                    (int) Math.floor(f_58858_.m_123342_() + 0.5 + dy * d),
                    (int) Math.floor(f_58858_.m_123343_() + 0.5 + dz * d));
            if (!at.equals(f_58858_) && !f_58857_.m_8055_(at).m_60795_()) {
                return d;
            }
        }
        return MAX_DISTANCE;
    }

    /** Translation key of the fixture's block, "block.<namespace>.<path>". */
    public String getTranslationKey() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(m_58900_().m_60734_());
        return "block." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("intensity", intensity);
        tag.m_128405_("red", red);
        tag.m_128405_("green", green);
        tag.m_128405_("blue", blue);
        tag.m_128405_("focus", focus);
        tag.m_128405_("pan", pan);
        tag.m_128405_("tilt", tilt);
        tag.m_128405_("zoom", zoom);
        tag.m_128405_("gobo", gobo);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        intensity = tag.m_128451_("intensity");
        red = tag.m_128451_("red");
        green = tag.m_128451_("green");
        blue = tag.m_128451_("blue");
        focus = tag.m_128451_("focus");
        pan = tag.m_128451_("pan");
        tilt = tag.m_128451_("tilt");
        zoom = tag.m_128451_("zoom");
        gobo = tag.m_128451_("gobo");
    }

    /** What the client gets when the block is sent: the saved values. */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }
}
