/*
 * Checks how fixtures are drawn: each test places a light on a block at the origin, feeds it a DMX
 * universe through consume, then draws one frame through the block entity renderer registered for
 * its type and the lazy renders, and reads the vertices collected per render type. Beam colour,
 * alpha, vertex counts, direction and length are checked against the light's own getters and the
 * client config. The config and FixtureRenderer.DRAWN_MODELS are both static, so the config is
 * reset after each test and each frame clears the model list before drawing.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.github.galvatia.theatricalextralights.client.LensRenderTypes;
import com.github.galvatia.theatricalextralights.config.TheatricalExtraLightsConfig;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.imabad.theatrical.TheatricalExpectPlatform;
import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.client.TheatricalRenderTypes;
import dev.imabad.theatrical.client.blockentities.FixtureRenderer;
import dev.imabad.theatrical.config.TheatricalConfig;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class FlatBeamRenderTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test starts with an
     * empty level of its own; lengthWithAWall and the hung-head case add blocks to it.
     */
    private final Level level = new Level(false);

    @AfterEach
    void defaultOptions() {
        TheatricalConfig.INSTANCE.CLIENT.beamOpacity = 1.0;
        TheatricalConfig.INSTANCE.CLIENT.set(TheatricalExtraLightsConfig.RENDER_LENS, true);
    }

    private BaseDMXConsumerLightBlockEntity placed(String id) {
        // The floor goes at the origin and the light lands on its top face at (0, 1, 0); channel
        // start 1 means the bytes built by dmx are read from index 0 onward.
        BlockPos floor = new BlockPos(0, 0, 0);
        level.m_46597_(floor, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
        BaseDMXConsumerLightBlockEntity light = Game.place(Game.player(level, 0), id, floor, Direction.UP);
        light.setChannelStart(1);
        return light;
    }

    private static byte[] dmx(int... values) {
        // A full 512-slot universe with the values from address 1 onward and zeros after them; the
        // byte cast keeps the low 8 bits, so 200 is stored as -56.
        byte[] data = new byte[512];
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        return data;
    }

    /** One frame as the game draws it: the renderer registered for the type at the block, then the lazy renders. */
    @SuppressWarnings("unchecked")
    private static MultiBufferSource.BufferSource frame(BaseDMXConsumerLightBlockEntity light) {
        // DRAWN_MODELS is static and would otherwise still hold the previous frame's models, which
        // would make the unlit frame's count of 3 fail.
        FixtureRenderer.DRAWN_MODELS.clear();
        BlockEntityRendererProvider<BaseDMXConsumerLightBlockEntity> provider =
                BlockEntityRenderers.get((BlockEntityType<BaseDMXConsumerLightBlockEntity>) light.m_58903_());
        assertNotNull(provider, "no renderer registered");
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack pose = new PoseStack();
        BlockPos pos = light.m_58899_();
        // Translating to the block position makes vertices come out in level coordinates, which
        // the wall tests compare with block positions.
        pose.m_252880_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        // Partial tick 1, full-bright packed light 0xF000F0 and no overlay; the renderLazy call
        // that follows draws into the same buffers, so each render type's vertices from both
        // passes end up together.
        provider.m_173570_(new BlockEntityRendererProvider.Context()).m_6922_(light, 1f, pose, buffers, 0xF000F0, 0);
        LazyRenderers.renderLazy(buffers, new PoseStack(), new Camera(), 1f);
        return buffers;
    }

    private static List<BufferBuilder.Vertex> drawn(MultiBufferSource.BufferSource buffers, RenderType type) {
        // A render type that was never requested has no buffer, and the empty list lets an unlit
        // frame compare equal to List.of().
        BufferBuilder buffer = buffers.buffers().get(type);
        return buffer == null ? List.of() : buffer.vertices;
    }

    @ParameterizedTest
    @CsvSource({"blinder, 4, 4", "a2x2par64_blue, 16, 0", "bigscroller, 72, 0", "white_strobe, 4, 4", "moving_beam, 20, 4"})
    void aLitFixtureDrawsItsModelsAndBeamsInItsColourAtItsIntensityAndUnlitNoBeam(String id, int beamVertices, int lensVertices) {
        BaseDMXConsumerLightBlockEntity light = placed(id);
        // Address 1 carries intensity 200, which at the default opacity of 1.0 is the alpha every
        // beam vertex is expected to have; the other values feed each fixture's own channels.
        light.consume(dmx(200, 255, 128, 64, 0, 128, 213));
        MultiBufferSource.BufferSource lit = frame(light);

        Fixture fixture = light.getFixture();
        // The renderer is expected to draw exactly the static, pan and tilt baked models, in that
        // order.
        assertEquals(List.of(TheatricalExpectPlatform.getBakedModel(fixture.getStaticModel()),
                        TheatricalExpectPlatform.getBakedModel(fixture.getPanModel()),
                        TheatricalExpectPlatform.getBakedModel(fixture.getTiltModel())),
                FixtureRenderer.DRAWN_MODELS.stream().map(FixtureRenderer.DrawnModel::model).toList());
        List<BufferBuilder.Vertex> beam = drawn(lit, TheatricalRenderTypes.BEAM);
        assertEquals(beamVertices, beam.size());
        int colour = light.getColour();
        assertFalse(colour == 0);
        for (BufferBuilder.Vertex v : beam) {
            // Packs the vertex's colour bytes back into 0xRRGGBB so it can be compared with
            // getColour.
            assertEquals(colour, v.red << 16 | v.green << 8 | v.blue);
            assertEquals(200, v.alpha);
        }
        assertEquals(lensVertices, drawn(lit, LensRenderTypes.LENS).size());

        // Only address 1 changes, to 0, so any difference from the lit frame comes from intensity
        // alone.
        light.consume(dmx(0, 255, 128, 64, 0, 128, 213));
        MultiBufferSource.BufferSource unlit = frame(light);
        // The three models are still drawn while the beam and lens buffers get nothing.
        assertEquals(3, FixtureRenderer.DRAWN_MODELS.size());
        assertEquals(List.of(), drawn(unlit, TheatricalRenderTypes.BEAM));
        assertEquals(List.of(), drawn(unlit, LensRenderTypes.LENS));
    }

    @Test
    void theMovingBeamShinesWherePanAndTiltPointWithTheBeamOpacity() {
        // At opacity 0.5 the shaft's alpha is 200 * 0.5 = 100, while the face quad keeps 200.
        TheatricalConfig.INSTANCE.CLIENT.beamOpacity = 0.5;
        BaseDMXConsumerLightBlockEntity head = placed("moving_beam");
        // Addresses 6 and 7 at 192 and 255 give pan 91 and tilt 45, as asserted below.
        head.consume(dmx(200, 255, 128, 64, 0, 192, 255));
        List<BufferBuilder.Vertex> beam = drawn(frame(head), TheatricalRenderTypes.BEAM);

        // The beam shaft (4 sides of 4 corners, near end then far end) fades by the opacity; the face quad does not.
        List<BufferBuilder.Vertex> shaft = beam.subList(0, 16);
        shaft.forEach(v -> assertEquals(100, v.alpha));
        beam.subList(16, 20).forEach(v -> assertEquals(200, v.alpha));
        Vector3f near = new Vector3f(), far = new Vector3f();
        // Within each side's 4 corners the first two lie at the near end and the last two at the
        // far end, so 8 corners are summed into each vector; the sums are not averaged because
        // normalize removes the shared factor of 8.
        for (int i = 0; i < 16; i++) {
            BufferBuilder.Vertex v = shaft.get(i);
            (i % 4 < 2 ? near : far).add((float) v.x, (float) v.y, (float) v.z);
        }
        Vector3f along = far.sub(near).normalize();

        // The beam's yaw is the rotation of the FACING direction in degrees plus pan; both angles
        // go into the direction checked below.
        double yaw = Math.toRadians(head.m_58900_().m_61143_(BaseLightBlock.FACING).m_122435_() + head.getPan());
        double tilt = Math.toRadians(head.getTilt());
        assertEquals(91, head.getPan());
        assertEquals(45, head.getTilt());
        // The expected unit vector is x = sin(yaw)cos(tilt), y = -sin(tilt), z =
        // cos(yaw)cos(tilt), so a positive tilt aims the beam downward; the 1e-3 tolerance allows
        // for float rounding.
        assertEquals(Math.sin(yaw) * Math.cos(tilt), along.x, 1e-3);
        assertEquals(-Math.sin(tilt), along.y, 1e-3);
        assertEquals(Math.cos(yaw) * Math.cos(tilt), along.z, 1e-3);
    }

    /** The drawn beam's shaft: from its near end to its far end (4 sides of 4 corners, near end then far end). */
    private static Vector3f shaft(BaseDMXConsumerLightBlockEntity head) {
        // Uses the same near/far corner split as the opacity test; dividing by 8 turns the two
        // corner sums into their means, so the result runs from the mean near end to the mean far
        // end and its length is the drawn beam length in blocks.
        List<BufferBuilder.Vertex> beam = drawn(frame(head), TheatricalRenderTypes.BEAM);
        Vector3f near = new Vector3f(), far = new Vector3f();
        for (int i = 0; i < 16; i++) {
            BufferBuilder.Vertex v = beam.get(i);
            (i % 4 < 2 ? near : far).add((float) v.x, (float) v.y, (float) v.z);
        }
        return far.sub(near).div(8);
    }

    /** How long the head's beam is drawn with a wall block 6 blocks out from the block centre the given way. */
    private float lengthWithAWall(BaseDMXConsumerLightBlockEntity head, Vector3f way) {
        // The wall fills the block holding the point 6 blocks from the block centre along way; for
        // example, from (0, 1, 0) with way (0, -0.707, 0.707) the point is (0.5, -2.74, 4.74), so
        // the wall goes at (0, -3, 4).
        BlockPos pos = head.m_58899_();
        BlockPos wall = new BlockPos((int) Math.floor(pos.m_123341_() + 0.5 + way.x * 6), (int) Math.floor(pos.m_123342_() + 0.5 + way.y * 6),
                (int) Math.floor(pos.m_123343_() + 0.5 + way.z * 6));
        level.m_46597_(wall, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
        float length = shaft(head).length();
        // Taking the wall away again after measuring leaves the level as it was, so each later
        // call measures against its own wall only.
        level.m_46961_(wall, false);
        return length;
    }

    @Test
    void aWallOnTheDrawnBeamOfAStandingOrHungHeadEndsItAndOneOnItsMirrorImageDoesNot() {
        BaseDMXConsumerLightBlockEntity standing = placed("moving_beam");
        // Pan 91, tilt 45: down from the standing head.
        standing.consume(dmx(200, 255, 128, 64, 0, 192, 255));
        // A wall on the mirror image of the beam, with x flipped, must leave the beam at its full
        // 32 blocks, while a wall on the beam itself must cut it to between 4.2 and 6 blocks.
        Vector3f along = shaft(standing).normalize();
        assertEquals(32, lengthWithAWall(standing, new Vector3f(-along.x, along.y, along.z)), 1e-4);
        float length = lengthWithAWall(standing, along);
        assertTrue(length > 4.2 && length <= 6, "beam " + length);

        // The hung head sits under a ceiling at y 9, so it ends up at (0, 8, 0); for this head the
        // mirror image flips y instead of x, which puts the wall that must not block the beam
        // above the head.
        BlockPos ceiling = new BlockPos(0, 9, 0);
        level.m_46597_(ceiling, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
        BaseDMXConsumerLightBlockEntity hung = Game.place(Game.player(level, 0), "moving_beam", ceiling, Direction.DOWN);
        hung.setChannelStart(1);
        // Pan 91, tilt -45: down from the upside-down head.
        hung.consume(dmx(200, 255, 128, 64, 0, 192, 170));
        along = shaft(hung).normalize();
        assertTrue(along.y < 0);
        assertEquals(32, lengthWithAWall(hung, new Vector3f(along.x, -along.y, along.z)), 1e-4);
        length = lengthWithAWall(hung, along);
        assertTrue(length > 4.2 && length <= 6, "beam " + length);
    }

    @Test
    void theLensOptionTakesTheWhiteStrobesLensAway() {
        BaseDMXConsumerLightBlockEntity strobe = placed("white_strobe");
        // Only address 1 is set, so the strobe runs at intensity 200 with every other channel at
        // 0.
        strobe.consume(dmx(200));
        List<BufferBuilder.Vertex> lens = drawn(frame(strobe), LensRenderTypes.LENS);
        assertEquals(4, lens.size());
        // The lens quad is expected with red 190 and alpha 50, not with the fixture's intensity of
        // 200.
        assertEquals(190, lens.get(0).red);
        assertEquals(50, lens.get(0).alpha);

        // With RENDER_LENS off the lens buffer stays empty while the beam keeps its 4 vertices;
        // defaultOptions turns the option back on after the test.
        TheatricalConfig.INSTANCE.CLIENT.set(TheatricalExtraLightsConfig.RENDER_LENS, false);
        MultiBufferSource.BufferSource frame = frame(strobe);
        assertEquals(List.of(), drawn(frame, LensRenderTypes.LENS));
        assertEquals(4, drawn(frame, TheatricalRenderTypes.BEAM).size());
    }
}
