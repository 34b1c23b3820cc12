/*
 * Checks how a moving head and its scan variant turn seven DMX channels into intensity, colour,
 * focus, pan and tilt, that previous values hold until a level tick, and that a patch of fewer
 * than seven channels is ignored. Every head is patched at start 3, and frame fills addresses 3 to
 * 9 to match.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.Test;

class MovingHeadTest {
    private final Level level = new Level(false);

    private BaseDMXConsumerLightBlockEntity head(String id, int start) {
        BlockPos floor = new BlockPos(0, 0, 0);
        level.m_46597_(floor, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
        BaseDMXConsumerLightBlockEntity head = Game.place(Game.player(level, 0), id, floor, Direction.UP);
        head.setChannelStart(start);
        return head;
    }

    /** A universe carrying the seven values from address 3 on. */
    private static byte[] frame(int... values) {
        byte[] data = new byte[512];
        // Index 2 is address 3, the start channel that every head here is given.
        for (int i = 0; i < values.length; i++) data[2 + i] = (byte) values[i];
        return data;
    }

    @Test
    void aSevenChannelHeadTakesColourFocusAndPanTiltOverTheirRanges() {
        BaseDMXConsumerLightBlockEntity head = head("mac_vip", 3);
        // The seven values are intensity 200, colour 255, 128, 0 read as 0xFF8000, focus 64, pan 0
        // at the low end of -180 and tilt 255 at 45; the next frame swaps the ends, giving pan 180
        // and tilt -225.
        head.consume(frame(200, 255, 128, 0, 64, 0, 255));
        assertEquals(200, head.getIntensity());
        assertEquals(0xFF8000, head.getColour());
        assertEquals(64, head.getFocus());
        assertEquals(-180, head.getPan());
        assertEquals(45, head.getTilt());

        head.consume(frame(200, 255, 128, 0, 64, 255, 0));
        assertEquals(180, head.getPan());
        assertEquals(-225, head.getTilt());
    }

    @Test
    void theScanVariantPansAQuarterEachWayAndTiltsInverted() {
        BaseDMXConsumerLightBlockEntity scan = head("moving_scan", 3);
        // The scan pans from -90 at 0 to 90 at 255 and tilts inverted, from 80 at 0 to -80 at 254.
        scan.consume(frame(255, 0, 0, 0, 0, 0, 0));
        assertEquals(-90, scan.getPan());
        assertEquals(80, scan.getTilt());
        scan.consume(frame(255, 0, 0, 0, 0, 255, 254));
        assertEquals(90, scan.getPan());
        assertEquals(-80, scan.getTilt());
    }

    @Test
    void previousValuesStayForInterpolationUntilTheNextTick() {
        BaseDMXConsumerLightBlockEntity head = head("mac_vip", 3);
        head.consume(frame(100, 0, 0, 0, 0, 0, 0));
        level.tick();
        // consume alone changes only the current values; the previous ones still hold what the
        // last tick saw.
        head.consume(frame(250, 0, 0, 0, 0, 255, 0));

        assertEquals(100, head.getPrevIntensity());
        assertEquals(-180, head.getPrevPan());
        assertEquals(180, head.getPan());

        level.tick();
        assertEquals(250, head.getPrevIntensity());
    }

    @Test
    void aPatchShorterThanSevenChannelsChangesNothing() {
        BaseDMXConsumerLightBlockEntity head = head("mac_vip", 3);
        // With only 6 channels patched, the seven-value frame is ignored, so intensity and colour
        // stay at 0.
        head.setChannelCount(6);
        head.consume(frame(255, 255, 255, 255, 255, 255, 255));
        assertEquals(0, head.getIntensity());
        assertEquals(0, head.getColour());
    }
}
