/*
 * Patches fixtures at different start channels on universe 0 of one network, then sends raw
 * universes and checks how each fixture maps its channels. A one-channel par reads its level as
 * intensity and as its own colour only. A four-channel strobe reads intensity, then red, green and
 * blue. Channels past the end of a short universe read as zero.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.dmx.DMXNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.Test;

class DmxControlTest {
    private final Level level = new Level(false);
    private final DMXNetwork network = DMXNetwork.create(UUID.randomUUID(), "stage", UUID.randomUUID());
    private int x;

    /** Places the fixture on its own floor block and patches it to the network at start on universe 0. */
    private BaseDMXConsumerLightBlockEntity patched(String id, int start) {
        // Each call moves two blocks along x, so the first fixture sits at x 2 and no two fixtures
        // share a floor.
        BlockPos floor = new BlockPos(x += 2, 0, 0);
        level.m_46597_(floor, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
        BaseDMXConsumerLightBlockEntity light = Game.place(Game.player(level, 0), id, floor, Direction.UP);
        light.setNetworkId(network.getId());
        light.setChannelStart(start);
        light.setUniverse(0);
        return light;
    }

    /**
     * Channels are 1-based: universe(512, 2, 99, 200, 77) puts 99 at channel 2 (index 1), 200 at
     * channel 3 and 77 at channel 4, with every other channel 0.
     */
    private static byte[] universe(int length, int from, int... values) {
        byte[] data = new byte[length];
        for (int i = 0; i < values.length; i++) data[from - 1 + i] = (byte) values[i];
        return data;
    }

    @Test
    void aOneChannelParTakesItsLevelAsIntensityAndItsOwnColourOnly() {
        BaseDMXConsumerLightBlockEntity par = patched("par56_green", 3);
        // With start 3, the par reads only channel 3, which holds 200; channels 2 and 4 must not
        // leak into it.
        network.sendUniverse(0, universe(512, 2, 99, 200, 77));

        assertEquals(200, par.getIntensity());
        assertEquals(200, par.getGreen());
        assertEquals(0, par.getRed());
        assertEquals(0, par.getBlue());
    }

    @Test
    void aFourChannelFixtureAboveAddressOneReadsIntensityThenRgb() {
        BaseDMXConsumerLightBlockEntity strobe = patched("strobe", 5);
        // Channels 5 to 8 hold 255, 10, 20 and 230, so the intensity is 255 and the colour packs
        // to 0x0A14E6; with one fixture patched, sendUniverse is expected to return 1.
        assertEquals(1, network.sendUniverse(0, universe(512, 4, 9, 255, 10, 20, 230, 9)));

        assertEquals(255, strobe.getIntensity());
        assertEquals(0x0A14E6, strobe.getColour());
    }

    @Test
    void channelsPastTheEndOfAShortUniverseReadAsZero() {
        BaseDMXConsumerLightBlockEntity strobe = patched("strobe", 5);
        network.sendUniverse(0, universe(512, 5, 255, 255, 255, 255));
        // This six-byte universe sets channel 5 to 128 and channel 6 to 64, and channels 7 and 8
        // fall past its end. The 255s from the earlier full universe must not survive there, so
        // the colour is red 64 only, 0x400000.
        network.sendUniverse(0, universe(6, 5, 128, 64));

        assertEquals(128, strobe.getIntensity());
        assertEquals(0x400000, strobe.getColour());
    }
}
