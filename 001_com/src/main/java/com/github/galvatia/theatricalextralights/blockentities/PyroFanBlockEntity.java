package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * DMX pyro fan: flame jets fanned out across its face. Channel 1 is the flame: zero is off, a
 * higher level shoots the jets faster, so further. Ticked by the base light ticker.
 */
public class PyroFanBlockEntity extends BaseDMXConsumerLightBlockEntity {
    /** Speed of each jet at full level, blocks per tick. */
    public static final double MAX_SPEED = 0.6;
    /** The jets, in degrees from straight up, across the fan's face. */
    private static final int[] JETS = {-40, -20, 0, 20, 40};

    public PyroFanBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntities.PYRO_FAN.get(), pos, state);
        // One channel only: the flame level.
        setChannelCount(1);
    }

    @Override
    public void tick() {
        // Flames are client particles.
        if (!f_58857_.f_46443_ || intensity == 0) {
            return;
        }
        // Linear in the DMX level: 255 gives 0.6 and 128 gives about 0.30 blocks per tick.
        double speed = intensity / 255.0 * MAX_SPEED;
        // The face of a fan facing north or south lies along x, otherwise along z.
        boolean alongX = m_58900_().m_61143_(BaseLightBlock.FACING).m_122434_() == Direction.Axis.Z;
        // Sine goes sideways and cosine upward, so every jet has the same total speed; at full
        // level the 40 degree jet moves 0.39 sideways and 0.46 up.
        for (int jet : JETS) {
            double side = Math.sin(Math.toRadians(jet)) * speed;
            f_58857_.m_6485_(ParticleTypes.f_123744_, true, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1,
                    f_58858_.m_123343_() + 0.5, alongX ? side : 0, Math.cos(Math.toRadians(jet)) * speed, alongX ? 0 : side);
        }
    }

    @Override
    public void consume(byte[] data) {
        // The start address is 1-based; copyOfRange pads channels past the end of the universe with zero.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(data, start, start + getChannelCount());
        // Only the first channel is read.
        intensity = convertByteToInt(ourValues[0]);
        if (storePrev()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 2);
        }
        m_6596_();
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.PYRO_FAN.get();
    }

    @Override
    public int getDeviceTypeId() {
        return 2;
    }

    @Override
    public String getModelName() {
        return "Pyro Fan";
    }

    @Override
    public ResourceLocation getFixtureId() {
        return Fixtures.PYRO_FAN.getId();
    }
}
