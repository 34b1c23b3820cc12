package com.github.galvatia.theatricalextralights.util;

import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Where a followspot's beam starts and which way it points, in world coordinates, for tracing it.
 */
public final class FollowspotBeamHelper {

    private FollowspotBeamHelper() {}

    /**
     * The fixture's beam start (given for a fixture facing north, in block units) turned about the block's
     * vertical centre line to the block's facing, at the block's position.
     */
    public static Vec3 getBeamOrigin(BaseLightBlockEntity fixture) {
        float[] start = fixture.getFixture().getBeamStartPosition();
        double yaw = Math.toRadians(fixture.m_58900_().m_61143_(BaseLightBlock.FACING).m_122435_());
        // The start is taken relative to the block's vertical centre line, so turning it keeps the
        // fixture in its block.
        double x = start[0] - 0.5;
        double z = start[2] - 0.5;
        BlockPos pos = fixture.m_58899_();
        // Yaw 180° keeps the start as given, since cos −1 and sin 0 leave x and z unchanged.
        return new Vec3(pos.m_123341_() + 0.5 - x * Math.cos(yaw) + z * Math.sin(yaw),
                pos.m_123342_() + start[1],
                pos.m_123343_() + 0.5 - x * Math.sin(yaw) - z * Math.cos(yaw));
    }

    /**
     * Unit vector of the beam: the block's facing turned by pan (degrees about the vertical) and tilted by
     * tilt (degrees, positive down), both reversed when the fixture hangs upside down, the way the light
     * measures its beam (BaseLightBlockEntity.getDistance).
     */
    public static Vec3 getBeamDirection(BaseLightBlockEntity fixture, int pan, int tilt) {
        // Upside down reverses both pan and tilt.
        int flip = fixture.isUpsideDown() ? -1 : 1;
        double yaw = Math.toRadians(fixture.m_58900_().m_61143_(BaseLightBlock.FACING).m_122435_() + flip * pan);
        double pitch = Math.toRadians(flip * tilt);
        // The result is always unit length. Tilt 0 is level, and tilt 90 gives (0, −1, 0),
        // straight down.
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
