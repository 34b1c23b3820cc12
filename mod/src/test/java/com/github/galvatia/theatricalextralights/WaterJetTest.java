/*
 * Tests the water jets end to end with a server Level and a ClientLevel held by Minecraft. DMX
 * frames and NBT drive intensity, pan and tilt. Client ticks and the lazy render queue emit
 * particles. The config screen edits values that must survive saving and the picked item. Helpers
 * place a block entity on a fresh floor, build a 512-byte DMX frame, open the screen through a
 * server-side use, and render a jet. The constructor runs before each test: it starts the game,
 * registers the client's particle providers and wires mc to the client level and player.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.MovingJetBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.WaltzesWaterJetBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.WaterJetBigBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.WaterJetBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.WaterJetConeBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.WaterJetThinBlockEntity;
import com.github.galvatia.theatricalextralights.client.ModParticleClient;
import com.github.galvatia.theatricalextralights.client.gui.WaterJetConfigScreen;
import com.github.galvatia.theatricalextralights.client.particle.JetVariant;
import com.github.galvatia.theatricalextralights.client.particle.WaterJetParticleOptions;
import com.github.galvatia.theatricalextralights.particle.ModParticle;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WaterJetTest {
    private final Minecraft mc = Minecraft.reset();
    private final ClientLevel client = new ClientLevel();
    private final Level server = new Level(false);
    private final ServerPlayer player = new ServerPlayer(server);
    private int x;

    WaterJetTest() {
        Game.start();
        // The fresh client gets its particle providers, as the client start registers them.
        ModParticleClient.registerProviders();
        mc.f_91073_ = client;
        mc.f_91074_ = new LocalPlayer(client);
    }

    /** A new floor block in the level, with the player's stack placed on top of it; the placed block entity. */
    private <T> T place(Level level, Player placer, ItemStack stack) {
        BlockPos floor = new BlockPos(x += 2, 0, 0);
        level.m_46597_(floor, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
        ((BlockItem) stack.m_41720_()).place(new BlockPlaceContext(level, placer, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
        // The cast is unchecked. A block entity of a type other than T only fails where the caller
        // assigns the result, with a ClassCastException.
        @SuppressWarnings("unchecked")
        T placed = (T) level.m_7702_(floor.m_7494_());
        return placed;
    }

    private <T> T place(Level level, String id) {
        // The placer is Game's player 0 of that level, not the test's player field.
        return place(level, Game.player(level, 0), new ItemStack(Game.block(id)));
    }

    private static byte[] dmx(int... values) {
        // One byte per channel, values from index 0 and the rest zero. The cast wraps values above
        // 127, so 204 is stored as -52; the 0.8 intensity asserted below shows the jet reads it
        // back as 204.
        byte[] data = new byte[512];
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        return data;
    }

    /** The block of the server's jet is put in the client's level too; the player uses it on the server side; the water screen opened. */
    private WaterJetConfigScreen use(BlockEntity jet) {
        BlockPos pos = jet.m_58899_();
        // Copies the server's block state at pos into the client level before the use, so the
        // client has the block there too.
        client.m_46597_(pos, server.m_8055_(pos));
        server.m_8055_(pos).m_60664_(server, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        return assertInstanceOf(WaterJetConfigScreen.class, mc.f_91080_);
    }

    private static void render(WaterJetBlockEntity jet) {
        // Builds the WATER_JET renderer from its registered provider and renders one frame at
        // partial tick 1, with packed light 0xF000F0 and overlay 0.
        BlockEntityRenderers.get(BlockEntities.WATER_JET.get()).m_173570_(new BlockEntityRendererProvider.Context())
                .m_6922_(jet, 1f, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0, 0);
    }

    @Test
    void dmxIntoAStaticJetSpraysParticlesOnClientTicksThatRiseAndFade() {
        WaterJetThinBlockEntity jet = place(client, "water_jet_thin");
        jet.setChannelStart(1);
        jet.consume(dmx(204));
        for (int i = 0; i < 8; i++) client.tick();

        // Eight ticks leave exactly one particle in the level's own list: the spray, whose options
        // carry intensity 204/255 = 0.8.
        assertEquals(1, client.particles.size());
        // The target is 204/255 × 15 = 12 blocks above the jet at y 1. After 8 ticks, 1 − 0.9^8 ≈
        // 0.569 of that distance is covered, so y ≈ 7.83.
        Level.AddedParticle spray = client.particles.get(0);
        WaterJetParticleOptions options = assertInstanceOf(WaterJetParticleOptions.class, spray.options());
        assertEquals(0.8f, options.intensity);
        assertEquals(0.2f, options.thickness);
        assertEquals(JetVariant.JET3, options.variant);
        // Eased 10% a tick towards 204/255 of the 15-block jet height.
        assertEquals(1 + 12 * (1 - Math.pow(0.9, 8)), spray.y(), 1e-6);

        // The first particle of the particle engine is held by reference, so the later ticks
        // follow that one particle. 34 more ticks (42 in all) halve its alpha, and by 78 ticks in
        // all it is gone.
        Particle drop = mc.f_91061_.particles.get(0);
        assertTrue(drop.y() > spray.y());
        for (int i = 0; i < 34; i++) client.tick();
        assertEquals(0.5f, drop.alpha(), 1e-6);
        for (int i = 0; i < 36; i++) client.tick();
        assertFalse(mc.f_91061_.particles.contains(drop));
    }

    @Test
    void atZeroIntensityNoWaterRisesAndTheDirectedJetEmitsNothing() {
        WaterJetThinBlockEntity jet = place(client, "water_jet_thin");
        // No DMX is consumed, so intensity stays 0. After 40 ticks drops exist, but none is above
        // the jet's own y.
        for (int i = 0; i < 40; i++) client.tick();
        assertFalse(mc.f_91061_.particles.isEmpty());
        for (Particle drop : mc.f_91061_.particles) assertTrue(drop.y() <= jet.m_58899_().m_123342_());

        // The queue size is compared with its size before the render rather than assumed to be
        // empty. Rendering a directed jet at zero intensity must add nothing to it.
        int queued = LazyRenderers.getQueue().size();
        render(place(client, "water_jet"));
        assertEquals(queued, LazyRenderers.getQueue().size());
    }

    @Test
    void theDirectedJetStreamsAlongItsPanAndTilt() {
        WaterJetBlockEntity jet = place(client, "water_jet");
        // Placed by Game's player 0, this jet faces WEST, and the expected stream direction below
        // is measured from that front.
        assertEquals(Direction.WEST, jet.m_58900_().m_61143_(BaseLightBlock.FACING));
        CompoundTag aim = new CompoundTag();
        aim.m_128405_("intensity", 255);
        aim.m_128405_("pan", 90);
        aim.m_128405_("tilt", 45);
        // The aim comes in through NBT loading, not DMX: full intensity, pan 90 and tilt 45.
        jet.m_142466_(aim);
        render(jet);
        // Draining the lazy queue runs the work that render queued. The stream is then the last
        // particle the level recorded.
        LazyRenderers.renderLazy(new MultiBufferSource.BufferSource(), new PoseStack(), new Camera(), 1f);

        Level.AddedParticle stream = client.particles.get(client.particles.size() - 1);
        assertSame(ModParticle.WATERJETPARTICLE.get(), stream.options());
        // One frame eases the stream to a tenth of its 37-block reach: speed 3.7 x 0.05. Tilted 45 degrees up
        // and panned a quarter turn from the west-facing jet's front, it streams north (-z).
        double speed = 0.185, half = Math.sqrt(0.5);
        // sqrt(0.5) ≈ 0.7071 is both the sine and the cosine of 45°. So 0.185 splits into ≈0.1308
        // upward and ≈0.1308 towards −z, with nothing along x.
        assertEquals(0, stream.vx(), 1e-6);
        assertEquals(speed * half, stream.vy(), 1e-6);
        assertEquals(-speed * half, stream.vz(), 1e-6);
    }

    @Test
    void theMovingJetFollowsDmxPanAndTilt() {
        MovingJetBlockEntity jet = place(server, "moving_jet");
        jet.setChannelStart(1);
        // With channel start 1, indices 0, 1 and 2 feed intensity, pan and tilt. Pan 128 gives 0,
        // and tilt 0 gives −90.
        jet.consume(dmx(255, 128, 0));
        assertEquals(List.of(255, 0, -90), List.of(jet.getIntensity(), jet.getPan(), jet.getTilt()));
        // The other ends of the range: pan 0 gives −180 and tilt 255 gives 90. Intensity is not
        // checked again.
        jet.consume(dmx(255, 0, 255));
        assertEquals(List.of(-180, 90), List.of(jet.getPan(), jet.getTilt()));
    }

    @Test
    void theWaterScreenSetsFiniteHeightAndThicknessWhichAreSavedAndRideOnThePickedItem() {
        WaterJetBigBlockEntity jet = place(server, player, new ItemStack(Game.block("water_jet_big")));
        WaterJetConfigScreen screen = use(jet);
        screen.setJetHeight(12f);
        screen.setJetThickness(120f);
        // Non-finite values must not stick: NaN leaves the height at 12. Thickness ends at 55.5
        // although both 120 and infinity exceed it, so the test does not tell which call produced
        // 55.5.
        screen.setJetHeight(Float.NaN);
        screen.setJetThickness(Float.POSITIVE_INFINITY);
        assertEquals(12f, jet.getJetHeight());
        assertEquals(55.5f, jet.getJetThickness());

        BlockPos pos = jet.m_58899_();
        BlockState state = server.m_8055_(pos);
        // A fresh entity at the same position loads the tag the jet saves, so both values must
        // survive a save and load.
        WaterJetBigBlockEntity loaded = new WaterJetBigBlockEntity(pos, state);
        loaded.m_142466_(jet.m_187482_());
        assertEquals(List.of(12f, 55.5f), List.of(loaded.getJetHeight(), loaded.getJetThickness()));

        // The item picked from the block is placed again on a new floor, so the height must travel
        // on the item.
        ItemStack picked = state.m_60734_().m_7397_(server, pos, state);
        WaterJetBigBlockEntity again = place(server, player, picked);
        assertEquals(12f, again.getJetHeight());
    }

    @Test
    void theConeScreenShowsAndSetsTheConeAngleThatTheJetThenSprays() {
        WaterJetConeBlockEntity jet = place(server, player, new ItemStack(Game.block("water_jet_cone")));
        WaterJetConfigScreen screen = use(jet);
        GuiGraphics graphics = new GuiGraphics();
        // Drawing the screen puts the angle text last among the drawn texts. 45.0 is the angle
        // before any change.
        screen.m_88315_(graphics, 0, 0, 0);
        assertEquals("screen.theatricalextralights.jet_cone_angle[45.0]", graphics.drawn.get(graphics.drawn.size() - 1).text());

        screen.setJetConeAngle(90f);
        assertEquals(90f, jet.getJetConeAngle());
        // The client's jet sprays the new 90 only after the server's last block update is
        // delivered and four client ticks have run.
        Game.deliverLastBlockUpdate(server, client);
        for (int i = 0; i < 4; i++) client.tick();
        WaterJetParticleOptions spray = (WaterJetParticleOptions) client.particles.get(client.particles.size() - 1).options();
        assertEquals(List.of(JetVariant.JETCone, 90f), List.of(spray.variant, spray.coneAngle));
    }

    @Test
    void theWaltzesJetRecentresItsTiltWhenDmxStopsArriving() {
        // Built directly rather than placed, at y 9 with the water_jet block's default state. It
        // is given the client level before any DMX arrives.
        WaltzesWaterJetBlockEntity jet = new WaltzesWaterJetBlockEntity(new BlockPos(0, 9, 0), Game.block("water_jet").m_49966_());
        jet.m_142339_(client);
        jet.setChannelStart(1);
        // For this jet the second channel value, 64, becomes the tilt.
        jet.consume(dmx(255, 64, 200));
        // Twenty ticks without new DMX keep the tilt at 64; the 21st tick brings it to 128.
        for (int i = 0; i < 20; i++) jet.tick();
        assertEquals(64, jet.getTilt());
        jet.tick();
        assertEquals(128, jet.getTilt());
    }
}
