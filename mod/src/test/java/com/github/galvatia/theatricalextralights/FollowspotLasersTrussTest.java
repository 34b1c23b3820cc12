/*
 * Tests the laser, the laser mirror, the invisible light and the truss joint as a player places
 * them on a floor block: which DMX channels each one reads, which screen opens on the client when
 * it is used, when the invisible light spawns marker particles, and which way the joint faces and
 * what shape it takes. The helpers standing and universe set up the floor and a 512-address frame
 * that both DMX devices share. The previous values returned by the getPrev methods are checked
 * only after a level tick.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.github.galvatia.theatricalextralights.blockentities.InvisiblelightBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.LaserBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.LaserMirrorBlockEntity;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.client.gui.screen.GenericDMXScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import org.junit.jupiter.api.Test;

class FollowspotLasersTrussTest {
    private final Level level = new Level(false);
    /**
     * One block instance serves as every floor in these tests.
     */
    private final Block stone = new Block(BlockBehaviour.Properties.m_284310_());

    /** The player places the block standing on a stone floor block at floor. */
    private <T extends BlockEntity> T standing(Player player, String id, BlockPos floor) {
        // The floor goes into the player's own level, so the same helper builds both the server
        // world and the client world; the block is then placed on top of it.
        player.m_9236_().m_46597_(floor, stone.m_49966_());
        return Game.place(player, id, floor, Direction.UP);
    }

    private static byte[] universe(int from, int... values) {
        // from is a 1-based DMX address: universe(5, 255, 0) writes indices 4 and 5, which are
        // addresses 5 and 6.
        byte[] data = new byte[512];
        for (int i = 0; i < values.length; i++) data[from - 1 + i] = (byte) values[i];
        return data;
    }

    @Test
    void theLaserTakesColourAndTheMirrorPanAndTiltAndBothTick() {
        Player player = Game.player(level, 0);
        BaseDMXConsumerLightBlockEntity laser = standing(player, "laser", new BlockPos(0, 0, 0));
        BaseDMXConsumerLightBlockEntity mirror = standing(player, "laser_mirror", new BlockPos(4, 0, 0));
        assertInstanceOf(LaserBlockEntity.class, laser);
        assertInstanceOf(LaserMirrorBlockEntity.class, mirror);
        laser.setChannelStart(1);
        mirror.setChannelStart(5);

        // Addresses 1 to 6 hold 255, 10, 20, 30, 255, 0. The laser at 1 reads intensity 255 and
        // colour 10, 20, 30, giving 0x0A141E. The mirror at 5 reads 255 and 0 as pan 180 and tilt
        // -90 and leaves its intensity at 0.
        byte[] frame = universe(1, 255, 10, 20, 30, 255, 0);
        laser.consume(frame);
        mirror.consume(frame);
        // The values are checked through getPrev after one tick, which shows that both block
        // entities were ticked.
        level.tick();

        assertEquals(255, laser.getPrevIntensity());
        assertEquals(0x0A141E, laser.getColour());
        assertEquals(180, mirror.getPrevPan());
        assertEquals(-90, mirror.getPrevTilt());
        assertEquals(0, mirror.getIntensity());
    }

    @Test
    void usingTheLaserOrTheMirrorOnTheServerOpensItsScreenOnTheClient() {
        // The screen needs a client Minecraft with a level and a local player to open in, while
        // the server player acts in the test's level.
        Minecraft mc = Minecraft.reset();
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer(mc.f_91073_);
        ServerPlayer player = new ServerPlayer(level);
        String[] ids = {"laser", "laser_mirror"};
        TheatricalScreen[] screens = {TheatricalScreen.GENERIC_DMX, TheatricalScreen.GENERIC_PAN_TILT};
        // Each device is placed twice, once by the server player in the test level and once by the
        // local player in the client level, on the same floor, 4 blocks apart per device, so the
        // client has a block entity at the pos the screen is opened for.
        for (int i = 0; i < 2; i++) {
            BlockPos floor = new BlockPos(4 * i, 0, 0);
            BlockEntity onServer = standing(player, ids[i], floor);
            standing(mc.f_91074_, ids[i], floor);
            BlockPos pos = onServer.m_58899_();
            BlockState state = level.m_8055_(pos);

            // Uses the block from the server side, aiming at its centre; the screen that results
            // is read from the client's current screen.
            state.m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));

            GenericDMXScreen screen = assertInstanceOf(GenericDMXScreen.class, mc.f_91080_);
            assertEquals(screens[i], screen.getType());
            assertEquals(pos, screen.getPos());
        }
    }

    @Test
    void theInvisibleLightShowsItsMarkersOnlyWhileItsItemIsHeldOnTheClient() {
        Minecraft mc = Minecraft.reset();
        ClientLevel client = new ClientLevel();
        mc.f_91073_ = client;
        mc.f_91074_ = new LocalPlayer(client);
        BlockPos pos = assertInstanceOf(InvisiblelightBlockEntity.class, standing(mc.f_91074_, "invisible_light", new BlockPos(2, 0, 4))).m_58899_();
        BlockState state = client.m_8055_(pos);
        Block light = state.m_60734_();
        // A fixed random source returns 0.75 for doubles and floats, 0 for ints, false for
        // booleans and 0 for gaussians, so particle counts and positions repeat from run to run.
        RandomSource threeQuarters = new RandomSource() {
            public double m_188500_() { return 0.75; }
            public float m_188501_() { return 0.75f; }
            public int m_188503_(int bound) { return 0; }
            public boolean m_188499_() { return false; }
            public double m_188583_() { return 0; }
        };

        // Called on the client while the local player holds nothing, it spawns no markers.
        light.m_214162_(state, client, pos, threeQuarters);
        assertEquals(0, client.particles.size());

        mc.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(light.m_5456_()));
        // Even with the item held, calling it on the test level adds no particles; only the client
        // level gets them.
        light.m_214162_(state, level, pos, threeQuarters);
        assertEquals(0, level.particles.size());
        light.m_214162_(state, client, pos, threeQuarters);
        // With the item in the main hand the client gets 5 markers, each at the block position (2,
        // 1, 4) offset by 0.6, 0.8 and 0.6.
        assertEquals(5, client.particles.size());
        for (Level.AddedParticle p : client.particles) {
            assertEquals(ParticleTypes.f_123810_, p.options());
            assertArrayEquals(new double[]{2.6, 1.8, 4.6}, new double[]{p.x(), p.y(), p.z()}, 1e-9);
        }
    }

    @Test
    void theTrussJointFacesAwayFromWhereThePlayerLooksAndTakesThatAxisShape() {
        Player down = Game.player(level, 0);
        // Pitch 90 makes this player look straight down, so the joint is expected to face up; the
        // player at yaw 270 looks east and gets a joint facing west.
        down.m_146926_(90);
        Player east = Game.player(level, 270);
        standing(down, "truss_joint", new BlockPos(0, 0, 0));
        standing(east, "truss_joint", new BlockPos(4, 0, 0));
        BlockState up = level.m_8055_(new BlockPos(0, 1, 0));
        BlockState west = level.m_8055_(new BlockPos(4, 1, 0));

        assertEquals(Direction.UP, up.m_61143_(DirectionalBlock.f_52588_));
        // Facing up, the shape is a post from 0.1875 to 0.8125 across x and z and a full block
        // tall; facing west it spans the whole x length instead.
        assertArrayEquals(new double[]{0.1875, 0, 0.1875, 0.8125, 1, 0.8125}, box(up));
        assertEquals(Direction.WEST, west.m_61143_(DirectionalBlock.f_52588_));
        assertArrayEquals(new double[]{0, 0, 0.1875, 1, 1, 0.8125}, box(west));
    }

    private double[] box(BlockState state) {
        // Only the first box of the shape at the origin is read, in the order min x, y, z then max
        // x, y, z; any further boxes in the shape are ignored.
        AABB b = state.m_60734_().m_5940_(state, level, BlockPos.f_121853_, CollisionContext.m_82749_()).m_83299_().get(0);
        return new double[]{b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_};
    }
}
