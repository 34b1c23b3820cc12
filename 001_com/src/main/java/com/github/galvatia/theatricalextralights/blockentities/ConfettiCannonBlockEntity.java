package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import org.joml.Vector3f;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * DMX confetti cannon, on its one intensity channel: zero is off, a higher level blows the
 * confetti up faster, so higher. Each tick it blows one piece of each colour.
 */
public class ConfettiCannonBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /** Upward speed of the confetti at full level, blocks per tick. */
    public static final double MAX_SPEED = 0.6;
    /**
     * One dust particle per entry is spawned each tick; the sideways spread in tick() is centred
     * for exactly four entries.
     */
    private static final DustParticleOptions[] CONFETTI = {
            new DustParticleOptions(new Vector3f(1f, 0.2f, 0.2f), 1f),
            new DustParticleOptions(new Vector3f(1f, 0.9f, 0.2f), 1f),
            new DustParticleOptions(new Vector3f(0.2f, 0.9f, 0.3f), 1f),
            new DustParticleOptions(new Vector3f(0.2f, 0.4f, 1f), 1f)
    };

    public ConfettiCannonBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.CONFETTI_CANNON.get(), pos, state);
        // One channel only: the level alone drives the cannon.
        setChannelCount(1);
    }

    /**
     * Ticker entry point; the cast throws unless the ticked entity is a ConfettiCannonBlockEntity.
     */
    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        ((ConfettiCannonBlockEntity) blockEntity).tick();
    }

    @Override
    public void tick() {
        // Confetti is client particles.
        if (!f_58857_.f_46443_ || intensity == 0) {
            return;
        }
        // Linear in the DMX level: 255 gives 0.6 and 128 gives about 0.30 blocks per tick.
        double speed = intensity / 255.0 * MAX_SPEED;
        // Sideways speed (i - 1.5) * 0.05 gives -0.075, -0.025, 0.025 and 0.075, so the spread is
        // centred on the block.
        for (int i = 0; i < CONFETTI.length; i++) {
            // The pieces fan out a little sideways, side by side.
            f_58857_.m_6485_(CONFETTI[i], true, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1,
                    f_58858_.m_123343_() + 0.5, (i - 1.5) * 0.05, speed, 0);
        }
    }

    @Override
    public void consume(byte[] data) {
        // The start address is 1-based; copyOfRange pads channels past the end of the universe with zero.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(data, start, start + getChannelCount());
        // Only the first channel is read; ourValues always has getChannelCount() entries, one
        // here.
        intensity = convertByteToInt(ourValues[0]);
        if (storePrev()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 2);
        }
        m_6596_();
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.CONFETTI_CANNON.get();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Confetti Cannon";
    }

    @Override
    public ResourceLocation getFixtureId() {
        return Fixtures.CONFETTI_CANNON.getId();
    }
}
