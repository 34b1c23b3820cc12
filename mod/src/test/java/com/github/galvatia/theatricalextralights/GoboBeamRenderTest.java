/*
 * Checks what the fixture renderer draws for given DMX input and client options, by counting
 * vertices per render type and measuring their geometry. placed() puts a fixture on a block at the
 * origin and feeds it DMX from channel 1. goboAndZoom() sets the two values that no channel sets.
 * frame() renders one frame through the registered renderer and then through the queued lazy
 * renders. drawn() returns the vertices of one render type. centre(), along() and aim() turn the
 * vertices into positions and directions to compare with pan and tilt. Tests flip the shared
 * config flags, so defaultOptions() restores them after each test.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import com.github.galvatia.theatricalextralights.client.Beam2DRenderTypes;
import com.github.galvatia.theatricalextralights.client.LensRenderTypes;
import com.github.galvatia.theatricalextralights.client.blockentities.GoboGPUProjector;
import com.github.galvatia.theatricalextralights.client.gobo.GoboLibrary;
import com.github.galvatia.theatricalextralights.client.render.beam.VolumetricBeamRenderer;
import com.github.galvatia.theatricalextralights.config.TheatricalExtraLightsConfig;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import dev.imabad.theatrical.client.LazyRenderers;
import dev.imabad.theatrical.client.TheatricalRenderTypes;
import dev.imabad.theatrical.config.TheatricalConfig;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The renderers on ExtraLightsFixtureRenderer: open, gobo and volumetric beams, glow and lens, drawn from the block entity. */
class GoboBeamRenderTest {
    /**
     * drawn() looks buffers up by render type, so this must equal the type the renderer draws the
     * open cone with.
     */
    private static final RenderType OPEN_CONE =
            VolumetricBeamRenderer.renderType(new ResourceLocation("theatricalextralights", "textures/empty_fallback.png"));

    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty
     * level.
     */
    private final Level level = new Level(false);

    /**
     * TheatricalConfig.INSTANCE is static: without this reset, a test that fails before restoring
     * a flag would leave 2D beams on or volumetric beams off for the next test.
     */
    @AfterEach
    void defaultOptions() {
        TheatricalConfig.INSTANCE.CLIENT.set(TheatricalExtraLightsConfig.RENDER_2D_BEAM, false);
        TheatricalConfig.INSTANCE.CLIENT.set(TheatricalExtraLightsConfig.VOLUMETRIC_BEAM, true);
    }

    private BaseDMXConsumerLightBlockEntity placed(String id, int... dmx) {
        BlockPos floor = new BlockPos(0, 0, 0);
        level.m_46597_(floor, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
        BaseDMXConsumerLightBlockEntity light = Game.place(Game.player(level, 0), id, floor, Direction.UP);
        light.setChannelStart(1);
        // One full 512-channel universe, with every channel not given left at 0; the byte cast
        // keeps the bit pattern, so 200 is stored as -56.
        byte[] data = new byte[512];
        for (int i = 0; i < dmx.length; i++) data[i] = (byte) dmx[i];
        light.consume(data);
        return light;
    }

    /** What the parent base holds but no DMX channel sets, as the block entity's update tag brings it. */
    private static void goboAndZoom(BaseDMXConsumerLightBlockEntity light, int gobo, int zoom) {
        // Starts from the block entity's own update tag, so only gobo and zoom change when the tag
        // is loaded back.
        CompoundTag tag = light.m_5995_();
        tag.m_128405_("gobo", gobo);
        tag.m_128405_("zoom", zoom);
        light.m_142466_(tag);
    }

    /** One frame: the renderer registered for the type, then the lazy renders (camera at the origin). */
    @SuppressWarnings("unchecked")
    private static MultiBufferSource.BufferSource frame(BaseDMXConsumerLightBlockEntity light) {
        // The cast is unchecked because m_58903_ gives a wildcard block entity type.
        BlockEntityRendererProvider<BaseDMXConsumerLightBlockEntity> provider =
                BlockEntityRenderers.get((BlockEntityType<BaseDMXConsumerLightBlockEntity>) light.m_58903_());
        assertNotNull(provider, "no renderer registered");
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack pose = new PoseStack();
        BlockPos pos = light.m_58899_();
        // The renderer draws relative to this pose; translating to the block position with the
        // camera at the origin leaves the vertices in world coordinates. Partial tick 1 makes the
        // eased values equal the current ones.
        pose.m_252880_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        provider.m_173570_(new BlockEntityRendererProvider.Context()).m_6922_(light, 1f, pose, buffers, 0xF000F0, 0);
        // Some output, such as GoboGPUProjector's projection, is only queued during the renderer
        // call and reaches the buffers here; without this step those vertices would be missing.
        LazyRenderers.renderLazy(buffers, new PoseStack(), new Camera(), 1f);
        return buffers;
    }

    private static List<BufferBuilder.Vertex> drawn(MultiBufferSource.BufferSource buffers, RenderType type) {
        BufferBuilder buffer = buffers.buffers().get(type);
        // A type that was never drawn gives an empty list, so tests can assert a count of 0.
        return buffer == null ? List.of() : buffer.vertices;
    }

    private static Vector3f at(BufferBuilder.Vertex v) {
        return new Vector3f((float) v.x, (float) v.y, (float) v.z);
    }

    /** Centre of the lens end (near: first two of every four vertices) or of the far end of quads drawn lens to end. */
    private static Vector3f centre(List<BufferBuilder.Vertex> quads, boolean far) {
        Vector3f sum = new Vector3f();
        // >= binds tighter than ==, so this picks indices 0,1,4,5,... when far is false and
        // 2,3,6,7,... when true; with 16 vertices 8 are summed and divided by 8.
        for (int i = 0; i < quads.size(); i++) if (i % 4 >= 2 == far) sum.add(at(quads.get(i)));
        return sum.div(quads.size() / 2f);
    }

    private static Vector3f along(List<BufferBuilder.Vertex> quads) {
        // A unit vector from the lens-end centre to the far-end centre, compared against aim().
        return centre(quads, true).sub(centre(quads, false)).normalize();
    }

    /** Where the head points: the facing turned by pan about the vertical, tilted down by tilt. */
    private static Vector3f aim(BaseDMXConsumerLightBlockEntity head) {
        // Yaw is the facing's y-rotation plus pan. For example, yaw 0 and tilt 0 give (0,0,1), and
        // tilt 90 gives (0,-1,0), straight down.
        double yaw = Math.toRadians(head.m_58900_().m_61143_(BaseLightBlock.FACING).m_122435_() + head.getPan());
        double tilt = Math.toRadians(head.getTilt());
        return new Vector3f((float) (Math.sin(yaw) * Math.cos(tilt)), (float) -Math.sin(tilt), (float) (Math.cos(yaw) * Math.cos(tilt)));
    }

    /**
     * Each row gives a fixture id, its 4D beam vertex count and its cone vertex count; every beam
     * list also ends with 4 glow vertices.
     */
    @ParameterizedTest
    @CsvSource({"parscroller, 16, 0", "par1000_white, 0, 32", "mac_vip, 16, 0", "moving_scan_beams, 16, 32"})
    void aLitFixtureDrawsBeamGlowAndLensInItsColourAtItsIntensityAndUnlitNothing(String id, int beamVertices, int coneVertices) {
        BaseDMXConsumerLightBlockEntity light = placed(id, 200, 255, 128, 64, 0, 128, 128);
        int colour = light.getColour();
        assertFalse(colour == 0);
        MultiBufferSource.BufferSource lit = frame(light);

        List<BufferBuilder.Vertex> beam = drawn(lit, Beam2DRenderTypes.getBeam());
        assertEquals(beamVertices + 4, beam.size());
        beam.forEach(v -> assertEquals(colour, v.red << 16 | v.green << 8 | v.blue));
        beam.subList(0, beamVertices).forEach(v -> assertEquals(200, v.alpha, 1));
        beam.subList(beamVertices, beam.size()).forEach(glow -> assertEquals(255, glow.alpha));
        // Nothing may go to the base mod's own beam render type.
        assertEquals(0, drawn(lit, TheatricalRenderTypes.BEAM).size());
        List<BufferBuilder.Vertex> cone = drawn(lit, OPEN_CONE);
        assertEquals(coneVertices, cone.size());
        for (int i = 0; i < cone.size(); i++) {
            assertEquals(colour, cone.get(i).red << 16 | cone.get(i).green << 8 | cone.get(i).blue);
            // Cone vertices at the lens carry the intensity and those at the far end have alpha 0,
            // so the cone fades out along its length.
            assertEquals(i % 4 < 2 ? 200 : 0, cone.get(i).alpha, 1);
        }
        List<BufferBuilder.Vertex> lens = drawn(lit, LensRenderTypes.LENS);
        assertEquals(4, lens.size());
        lens.forEach(v -> assertEquals(colour, v.red << 16 | v.green << 8 | v.blue));
        lens.forEach(v -> assertEquals(200, v.alpha, 1));

        // All channels at 0 turn the fixture off, and all three render types must then stay empty.
        light.consume(new byte[512]);
        MultiBufferSource.BufferSource unlit = frame(light);
        assertEquals(0, drawn(unlit, Beam2DRenderTypes.getBeam()).size());
        assertEquals(0, drawn(unlit, OPEN_CONE).size());
        assertEquals(0, drawn(unlit, LensRenderTypes.LENS).size());
    }

    @Test
    void theOpenMovingHeadBeamGoesWherePanAndTiltPointAndAs2DFacesTheCamera() {
        BaseDMXConsumerLightBlockEntity head = placed("mac_vip", 200, 255, 128, 64, 0, 192, 255);
        // These exact values are what aim() uses in the checks below.
        assertEquals(91, head.getPan());
        assertEquals(45, head.getTilt());
        List<BufferBuilder.Vertex> beam = drawn(frame(head), Beam2DRenderTypes.getBeam()).subList(0, 16);
        assertEquals(0, along(beam).distance(aim(head)), 1e-3);
        // The beam runs from the lens exactly getDistance() long.
        assertEquals(head.getDistance(), centre(beam, true).distance(centre(beam, false)), 1e-3);

        // With 2D beams there is one quad for the beam plus the 4 glow vertices, so 8 in all.
        TheatricalConfig.INSTANCE.CLIENT.set(TheatricalExtraLightsConfig.RENDER_2D_BEAM, true);
        List<BufferBuilder.Vertex> flat = drawn(frame(head), Beam2DRenderTypes.getBeam());
        assertEquals(8, flat.size());
        // Across the beam at the lens, square to the line of sight to the camera at the origin.
        Vector3f across = at(flat.get(1)).sub(at(flat.get(0))).normalize();
        // A zero dot product with the direction from the camera at the origin to the lens centre
        // shows that the quad faces the camera.
        assertEquals(0, across.dot(centre(flat.subList(0, 4), false).normalize()), 1e-4);
        assertEquals(0, along(flat.subList(0, 4)).distance(aim(head)), 1e-3);
    }

    @Test
    void aGoboSplitsTheMovingHeadBeamIntoMoreBeamsTheWiderTheZoomTheFurtherApart() {
        BaseDMXConsumerLightBlockEntity head = placed("mac_vip", 200, 255, 128, 64, 0, 192, 255);
        // Each row is gobo, zoom, expected beam count and each beam's angle from aim() in degrees:
        // gobo 128 at zoom 255 gives 8 beams 45 degrees out, and gobo 255 at zoom 0 gives 15 beams
        // 1 degree out. Here each beam takes 4 vertices, plus 4 for the glow.
        for (int[] goboZoomBeamsDegrees : new int[][] {{128, 255, 8, 45}, {255, 0, 15, 1}}) {
            goboAndZoom(head, goboZoomBeamsDegrees[0], goboZoomBeamsDegrees[1]);
            List<BufferBuilder.Vertex> beams = drawn(frame(head), Beam2DRenderTypes.getBeam());
            assertEquals(goboZoomBeamsDegrees[2] * 4 + 4, beams.size());
            for (int i = 0; i < goboZoomBeamsDegrees[2]; i++) {
                double spread = Math.toDegrees(along(beams.subList(i * 4, i * 4 + 4)).angle(aim(head)));
                assertEquals(goboZoomBeamsDegrees[3], spread, 1e-2);
            }
        }
    }

    @Test
    void theVolumetricConeOpensWithFocusAlongPanAndTiltAndWithoutTheOptionIsAPlainBeam() {
        for (int focus : new int[] {0, 255}) {
            BaseDMXConsumerLightBlockEntity head = placed("vl6000", 200, 255, 128, 64, focus, 192, 255);
            List<BufferBuilder.Vertex> cone = drawn(frame(head), OPEN_CONE);
            assertEquals(32, cone.size());
            assertEquals(0, along(cone).distance(aim(head)), 1e-3);
            // The far radius is 0.4 at the lens plus distance times tan of 1 degree at focus 0 or
            // 15 degrees at focus 255; index 2 is a far-end vertex.
            double radius = 0.4 + head.getDistance() * Math.tan(Math.toRadians(focus == 0 ? 1 : 15));
            assertEquals(radius, at(cone.get(2)).distance(centre(cone, true)), 1e-3);

            TheatricalConfig.INSTANCE.CLIENT.set(TheatricalExtraLightsConfig.VOLUMETRIC_BEAM, false);
            MultiBufferSource.BufferSource plain = frame(head);
            assertEquals(0, drawn(plain, OPEN_CONE).size());
            List<BufferBuilder.Vertex> beam = drawn(plain, Beam2DRenderTypes.getBeam()).subList(0, 16);
            assertEquals(0, along(beam).distance(aim(head)), 1e-3);
            // Without the volumetric option, the plain beam's far edge between vertices 2 and 3
            // spans the cone's diameter.
            assertEquals(2 * radius, at(beam.get(2)).distance(at(beam.get(3))), 1e-3);
            // Restored inside the loop because the next focus value expects the cone again;
            // @AfterEach runs only after the whole method.
            TheatricalConfig.INSTANCE.CLIENT.set(TheatricalExtraLightsConfig.VOLUMETRIC_BEAM, true);
        }
    }

    @Test
    void theGoboSpotsGoboPicksItsBeamsProjectionAndConeTextureAndZoomOpensTheCone() {
        BaseDMXConsumerLightBlockEntity spot = placed("moving_scan_beams", 200, 255, 128, 64, 0, 128, 128);
        // The open slot projects nothing: the only textured beam is the cone's.
        assertEquals(List.of(OPEN_CONE), frame(spot).buffers().keySet().stream().filter(type -> type.name().equals(OPEN_CONE.name())).toList());
        goboAndZoom(spot, 3, 255);
        // Slot 3 must have a texture, or the projector would draw nothing and the render-type
        // lookup below would find no buffer.
        ResourceLocation gobo = GoboLibrary.SCAN.getTexture(3);
        assertNotNull(gobo);
        MultiBufferSource.BufferSource frame = frame(spot);

        // No open beam: one 4D beam per beam of the gobo's pattern, then the glow.
        int patternBeams = GoboLibrary.SCAN.getPattern(3).getTransforms().size();
        // Each beam of the gobo's pattern takes 16 vertices, plus 4 for the glow.
        assertEquals(patternBeams * 16 + 4, drawn(frame, Beam2DRenderTypes.getBeam()).size());
        // The projection, then the cone, both textured with the gobo.
        List<BufferBuilder.Vertex> textured = drawn(frame, GoboGPUProjector.renderType(gobo));
        // 36 is the 4 projection vertices followed by the cone's 32.
        assertEquals(36, textured.size());
        List<BufferBuilder.Vertex> projected = textured.subList(0, 4);
        // The projector takes alpha as the integer part of the intensity, so this is exactly 200
        // with no tolerance.
        projected.forEach(v -> assertEquals(200, v.alpha));
        List<BufferBuilder.Vertex> cone = textured.subList(4, 36);
        // Zoom 255 opens the cone to its widest, 19 degrees, on top of a 0.18 radius at the lens.
        double radius = 0.18 + spot.getDistance() * Math.tan(Math.toRadians(19));
        assertEquals(radius, at(cone.get(2)).distance(centre(cone, true)), 1e-3);

        // Not restored here: @AfterEach turns the volumetric option back on.
        TheatricalConfig.INSTANCE.CLIENT.set(TheatricalExtraLightsConfig.VOLUMETRIC_BEAM, false);
        frame = frame(spot);
        // Only the projection is left.
        assertEquals(4, drawn(frame, GoboGPUProjector.renderType(gobo)).size());
    }
}
