/*
 * Drives two client screens against blocks in a test client level: the followspot console's
 * preview, and the LED facade, whose frames and start channel pass between a server copy and a
 * client copy of the block. The constructor gives a freshly reset Minecraft this level and a local
 * player before any test runs. drawn reads what the open screen renders at that moment, so each
 * assertion sees the state left by the steps before it.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.galvatia.theatricalextralights.blockentities.FollowspotBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.FollowspotConsoleBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.LedFacadeBlockEntity;
import com.github.galvatia.theatricalextralights.client.ExtraLightsClientScreens;
import com.github.galvatia.theatricalextralights.client.gui.LedFacadeScreen;
import dev.architectury.networking.NetworkManager;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.Test;

class FollowspotConsoleLedFacadeTest {
    private final Minecraft mc = Minecraft.reset();
    private final ClientLevel client = new ClientLevel();
    private final BlockPos floor = new BlockPos(0, 0, 0);

    FollowspotConsoleLedFacadeTest() {
        // Screens and Game.place look up the level and player on this Minecraft, so both are set
        // before any block is placed or any screen is opened.
        mc.f_91073_ = client;
        mc.f_91074_ = new LocalPlayer(client);
        client.m_46597_(floor, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
    }

    /** What the current screen draws now: its texts and the colours of its fills. */
    private List<String> drawn() {
        // Text entries are kept as their strings and fills as lowercase hex colours without
        // leading zeros; for example, 0xff010203 becomes "ff010203".
        GuiGraphics graphics = new GuiGraphics();
        mc.f_91080_.m_88315_(graphics, 0, 0, 0);
        return graphics.drawn.stream().map(d -> d.kind().equals("text") ? d.text() : Integer.toHexString(d.color())).toList();
    }

    @Test
    void theConsolePreviewShowsTheBlockItsFollowspotsBeamHitsAndItsDistanceOrTheOpenLabel() {
        // Placed by a player looking south, the followspot faces north: its beam runs from z -0.414 towards -z.
        FollowspotBlockEntity spot = Game.place(Game.player(client, 0), "followspot", floor, Direction.UP);
        // The console is given the same start channel 7 as the followspot, and the preview below
        // is expected to follow that spot's beam.
        spot.setChannelStart(7);
        BlockPos pos = new BlockPos(3, 1, 2);
        // The console is built directly with an air state rather than placed, so the test gives it
        // the level and puts it into the client's block entity map by hand, where the screen can
        // find it at pos.
        FollowspotConsoleBlockEntity console = new FollowspotConsoleBlockEntity(pos, Blocks.f_50016_.m_49966_());
        console.m_142339_(client);
        client.blockEntities().put(pos, console);
        console.setChannelStart(7);
        ExtraLightsClientScreens.open(TheatricalExtraLightsScreens.FOLLOWSPOT_CONSOLE, pos);

        List<String> open = drawn();
        // With nothing in the beam, the last thing drawn is the open label.
        assertEquals("screen.followspot_console.preview_open", open.get(open.size() - 1));
        Block joint = Game.block("truss_joint");
        // A truss joint placed north of the spot is expected to be reported as the block hit,
        // followed by its distance to one decimal.
        client.m_46597_(new BlockPos(0, 2, -10), joint.m_49966_());
        List<String> hit = drawn();
        assertEquals(List.of(joint.m_49954_().getString(), "screen.followspot_console.preview_distance[8.6]"), hit.subList(hit.size() - 2, hit.size()));
    }

    @Test
    void framesAndTheStartChannelSetOnTheServersFacadeReachTheClientsFacadeAndItsScreen() {
        ServerLevel server = new ServerLevel();
        ServerPlayer player = new ServerPlayer(server);
        // The server floor copies the client's block state, so both sides place the facade on the
        // same kind of block.
        server.m_46597_(floor, client.m_8055_(floor));
        LedFacadeBlockEntity onServer = Game.place(player, "led_facade", floor, Direction.UP);
        LedFacadeBlockEntity onClient = Game.place(mc.f_91074_, "led_facade", floor, Direction.UP);
        // Connecting the server player is what lets the server's updates reach the client facade.
        NetworkManager.connect(player);

        // Each frame is a run of RGB triples: frame 3 holds two colours and frame 0 holds one;
        // nothing reaches the client until the server ticks.
        onServer.setFrame(3, new byte[]{(byte) 255, 0, 9, 4, 5, 6});
        onServer.setFrame(0, new byte[]{1, 2, 3});
        assertTrue(onClient.getFrames().isEmpty());
        server.tick();

        assertEquals(Set.of(0, 3), onClient.getFrames().keySet());
        assertArrayEquals(new byte[]{1, 2, 3}, onClient.getFrames().get(0));
        assertArrayEquals(new byte[]{(byte) 255, 0, 9, 4, 5, 6}, onClient.getFrames().get(3));
        ExtraLightsClientScreens.open(TheatricalExtraLightsScreens.LED_FACADE, onClient.m_58899_());
        ((LedFacadeScreen) mc.f_91080_).setChannelStart(33);
        assertEquals(33, onServer.getChannelStart());
        Game.deliverLastBlockUpdate(server, client);
        // After the first drawn item come the start channel label and one fill per triple, with
        // frames in key order 0 then 3 even though frame 3 was set first; each colour is made
        // opaque with a leading ff, so 255, 0, 9 becomes ffff0009.
        assertEquals(List.of("screen.theatricalextralights.channel_start[33]", "ff010203", "ffff0009", "ff040506"), drawn().subList(1, 5));
    }
}
