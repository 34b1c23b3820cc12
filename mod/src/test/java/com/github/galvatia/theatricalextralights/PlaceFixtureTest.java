/*
 * Places the par56_green fixture on a ceiling and on a floor and checks the block state it gets:
 * whether it hangs or stands, which way it faces, its block entity type, and that it can stay only
 * while its supporting block is there.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.par56_greenBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class PlaceFixtureTest {
    private final Level level = new Level(false);
    private final Block stone = new Block(BlockBehaviour.Properties.m_284310_());

    @Test
    void underACeilingTheFixtureHangsFacingThePlayerAndFallsWithoutIt() {
        BlockPos ceiling = new BlockPos(0, 5, 0);
        level.m_46597_(ceiling, stone.m_49966_());
        // Placed against the bottom face of the ceiling, the fixture lands at (0, 4, 0); the
        // player has yaw 90 and looks west.
        par56_greenBlockEntity light = Game.place(Game.player(level, 90), "par56_green", ceiling, Direction.DOWN);

        BlockState state = light.m_58900_();
        // When hanging, it hangs toward UP and faces the way the player looks.
        assertTrue(state.m_61143_(BaseLightBlock.HANGING));
        assertEquals(Direction.UP, state.m_61143_(BaseLightBlock.HANG_DIRECTION));
        assertEquals(Direction.WEST, state.m_61143_(BaseLightBlock.FACING));
        assertEquals(BlockEntities.PAR56_GREEN.get(), light.m_58903_());
        // The survival check reads the level at the time of the call, so removing the ceiling
        // flips the result even though state is the same object.
        assertTrue(state.m_60710_(level, light.m_58899_()));

        level.m_46961_(ceiling, false);
        assertFalse(state.m_60710_(level, light.m_58899_()));
    }

    @Test
    void onAFloorTheFixtureStandsTurnedByItsOwnRuleAndNeedsTheFloor() {
        BlockPos floor = new BlockPos(0, 0, 0);
        level.m_46597_(floor, stone.m_49966_());
        assertInstanceOf(par56_greenBlockEntity.class, Game.place(Game.player(level, 90), "par56_green", floor, Direction.UP));
        // The standing fixture sits on top of the floor at (0, 1, 0).
        BlockPos pos = floor.m_7494_();
        BlockState state = level.m_8055_(pos);

        assertFalse(state.m_61143_(BaseLightBlock.HANGING));
        // Standing, a player looking west gets the fixture turned south (par56_greenBlock.getLightFacing).
        assertEquals(Direction.SOUTH, state.m_61143_(BaseLightBlock.FACING));
        assertTrue(state.m_60710_(level, pos));

        level.m_46961_(floor, false);
        assertFalse(state.m_60710_(level, pos));
    }
}
