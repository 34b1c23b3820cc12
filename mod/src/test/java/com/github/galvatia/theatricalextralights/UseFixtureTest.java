/*
 * Tests fixture use through a server Level and a ClientLevel held by Minecraft. Each test checks
 * what ends up in mc.f_91080_, in the server's block entity or in TheatricalClient.DEBUG_BLOCKS.
 * place puts each fixture into both levels. use then acts on the server side and useOnClient on
 * the client side. useOnClient reads the player that the constructor must first wire into mc.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.galvatia.theatricalextralights.client.gui.ExtraLightsConfigScreen;
import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.client.gui.screen.GenericDMXScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class UseFixtureTest {
    private final Level server = new Level(false);
    private final ServerPlayer player = new ServerPlayer(server);
    private final Minecraft mc = Minecraft.reset();
    private final ClientLevel client = new ClientLevel();
    /**
     * Raised by 2 before each placement, so floors sit at x 2, 4, 6 and so on, and no two fixtures
     * share a column.
     */
    private int x;

    /**
     * Points mc's f_91073_ and f_91074_ at the client level and at a LocalPlayer in it, which
     * useOnClient then passes as the acting player.
     */
    UseFixtureTest() {
        mc.f_91073_ = client;
        mc.f_91074_ = new LocalPlayer(client);
    }

    /** Places the fixture on a floor in the server's level and in the client's; returns its position. */
    private BlockPos place(String id) {
        BlockPos floor = new BlockPos(x += 2, 0, 0);
        Block stone = new Block(BlockBehaviour.Properties.m_284310_());
        server.m_46597_(floor, stone.m_49966_());
        client.m_46597_(floor, stone.m_49966_());
        // The fixture is placed separately in each level, so the client holds its own block
        // entity. The first test expects the screen to point at that client copy, not at the
        // server's.
        Game.place(player, id, floor, Direction.UP);
        Game.place(Game.player(client, 0), id, floor, Direction.UP);
        return floor.m_7494_();
    }

    /** The player uses the fixture on the server side. */
    private void use(BlockPos pos) {
        server.m_8055_(pos).m_60664_(server, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** The client's player uses the fixture in the client's level. */
    private void useOnClient(BlockPos pos) {
        client.m_8055_(pos).m_60664_(client, mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    @Test
    void usingAFixtureOpensOnTheClientTheScreenItsBlockNames() {
        BlockPos strobe = place("atomic_strobe"), par64 = place("a1x1par64"), par56 = place("par56_green");
        use(strobe);
        // use ran only on the server level, yet the screen is read from the client-side Minecraft.
        // Each later use replaces it.
        ExtraLightsConfigScreen menu = assertInstanceOf(ExtraLightsConfigScreen.class, mc.f_91080_);
        assertSame(client.m_7702_(strobe), menu.getFixture());
        assertFalse(menu.isPanTilt());
        use(par64);
        assertTrue(assertInstanceOf(ExtraLightsConfigScreen.class, mc.f_91080_).isPanTilt());
        use(par56);
        assertEquals(TheatricalScreen.GENERIC_PAN_TILT, assertInstanceOf(GenericDMXScreen.class, mc.f_91080_).getType());
    }

    @Test
    void theChannelMenuSetsTheStartChannelOfTheServerSideFixture() {
        BlockPos pos = place("moving_mini_bar");
        use(pos);
        ((ExtraLightsConfigScreen) mc.f_91080_).setChannelStart(17);
        // The value set through the screen is read back from the server's block entity at the same
        // position.
        assertEquals(17, ((BaseDMXConsumerLightBlockEntity) server.m_7702_(pos)).getChannelStart());
    }

    @Test
    void aSneakingUseTogglesTheDebugMarkOnTheClientOpensNoScreenAndBreakingTheBlockOnTheClientClearsIt() {
        BlockPos pos = place("a2x8par64"), washled = place("washled");
        player.setCrouching(true);
        mc.f_91074_.setCrouching(true);
        use(pos);
        // Both sneaking server-side uses leave pos unmarked and open no screen. washled only
        // serves the no-screen check; its mark is never asserted.
        use(washled);
        assertFalse(TheatricalClient.DEBUG_BLOCKS.contains(pos));
        assertNull(mc.f_91080_);
        useOnClient(pos);
        assertTrue(TheatricalClient.DEBUG_BLOCKS.contains(pos));
        useOnClient(pos);
        assertFalse(TheatricalClient.DEBUG_BLOCKS.contains(pos));
        // This third client use marks pos again. The check after the client destroys the block
        // therefore shows that breaking removes a mark that was set.
        useOnClient(pos);
        client.m_46961_(pos, false);
        assertFalse(TheatricalClient.DEBUG_BLOCKS.contains(pos));
    }
}
