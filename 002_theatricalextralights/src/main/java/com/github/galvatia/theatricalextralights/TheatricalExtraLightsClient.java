/*
 * Binds 44 block entity types to renderer constructors, builds the confetti cannon's item renderer
 * and sets up particle providers. Each BlockEntityRenderers call only stores a factory keyed by
 * the type. The factories run later, whenever the game builds its block entity renderers, as on a
 * resource reload. Every line resolves a registered object through get(), so the common setup must
 * have run first. The Minecraft instance must already exist for the item renderer.
 */
package com.github.galvatia.theatricalextralights;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blocks.Blocks;
import com.github.galvatia.theatricalextralights.client.ConfettiCannonItemRenderer;
import com.github.galvatia.theatricalextralights.client.ModParticleClient;
import com.github.galvatia.theatricalextralights.client.blockentities.Beam7RRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Blinder2x2Renderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Blinder2x2warmRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.BlinderRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.BlinderwarmRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.ConfettiCannonRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.MacVipRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.MiniScanGobosRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Moving500Renderer;
import com.github.galvatia.theatricalextralights.client.blockentities.MovingBeamRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.MovingScanBeamsRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.MovingScanRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.MovingVL2CRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.MovingVL6Renderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Par1000BlueRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Par1000GreenRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Par1000MagentaRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Par1000OrangeRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Par1000PurpleRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Par1000WhiteRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.ParScrollerRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.ProSpotGoboRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.RobitspotRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.SearchlightRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.SharplusRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.Source4Renderer;
import com.github.galvatia.theatricalextralights.client.blockentities.SpotXtremeGoboRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.VL6000Renderer;
import com.github.galvatia.theatricalextralights.client.blockentities.VervespotRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.WaterJetRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.WhiteStrobeRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_blueRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_greenRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_lightblueRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_magentaRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_orangeRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_purpleRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_redRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_warmRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_whiteRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x2par64_yellowRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.a2x8par64Renderer;
import com.github.galvatia.theatricalextralights.client.blockentities.bigscrollerRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.verticalscrollerRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

/**
 * Client setup, run after the common one: registers what only the client has.
 */
public class TheatricalExtraLightsClient {
    /**
     * Client only, since it uses Minecraft and renderer classes that a dedicated server lacks. It
     * logs first, so a failure in a later line shows up after this message.
     */
    public static void init() {
        TheatricalExtraLights.LOGGER.info("Initialising Theatrical Extra Lights client");
        // A constructor reference stands in for the provider, so each renderer class needs a
        // constructor taking the provider's context; a type with no line here gets no block entity
        // renderer.
        BlockEntityRenderers.m_173590_(BlockEntities.BLINDER.get(), BlinderRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.BLINDER2X2.get(), Blinder2x2Renderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.BLINDER2X2WARM.get(), Blinder2x2warmRenderer::new);
        // BLINDER_WARM goes with BlinderwarmRenderer; constant and class names don't follow one
        // pattern, so check both when adding a fixture.
        BlockEntityRenderers.m_173590_(BlockEntities.BLINDER_WARM.get(), BlinderwarmRenderer::new);
        // Registered among the blinders and PARs; the other MOVING_ types come at the end.
        BlockEntityRenderers.m_173590_(BlockEntities.MOVING_BEAM.get(), MovingBeamRenderer::new);
        // Each of the ten 2x2 PAR64 colours has its own type and renderer class, so a new colour
        // needs both and a line here.
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_BLUE.get(), a2x2par64_blueRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_GREEN.get(), a2x2par64_greenRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_LIGHTBLUE.get(), a2x2par64_lightblueRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_MAGENTA.get(), a2x2par64_magentaRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_ORANGE.get(), a2x2par64_orangeRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_PURPLE.get(), a2x2par64_purpleRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_RED.get(), a2x2par64_redRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_WARM.get(), a2x2par64_warmRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_WHITE.get(), a2x2par64_whiteRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X2PAR64_YELLOW.get(), a2x2par64_yellowRenderer::new);
        // The scroller types each get their own renderer; PARSCROLLER is registered further down.
        BlockEntityRenderers.m_173590_(BlockEntities.BIGSCROLLER.get(), bigscrollerRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.VERTICALSCROLLER.get(), verticalscrollerRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.WHITE_STROBE.get(), WhiteStrobeRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.A2X8PAR64.get(), a2x8par64Renderer::new);
        // The cannon gets a block entity renderer here, and the next line also keys a
        // BlockEntityWithoutLevelRenderer to its block.
        BlockEntityRenderers.m_173590_(BlockEntities.CONFETTI_CANNON.get(), ConfettiCannonRenderer::new);
        // Built now rather than through a factory, from Minecraft's block entity render dispatcher
        // and entity model set. It calls into the Minecraft instance, which must therefore exist
        // when init runs.
        BlockEntityWithoutLevelRenderer.register(Blocks.CONFETTI_CANNON.get(), new ConfettiCannonItemRenderer(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()));
        // Needs the particle types that the common setup registered through ModParticle and
        // Modparticles before this method runs.
        ModParticleClient.registerProviders();
        // The water jet is registered after the particle providers, though nothing in this method
        // makes that order required.
        BlockEntityRenderers.m_173590_(BlockEntities.WATER_JET.get(), WaterJetRenderer::new);
        // The six PAR1000 colours follow the same one-type-one-renderer pattern as the 2x2 PAR64s.
        BlockEntityRenderers.m_173590_(BlockEntities.PAR1000_BLUE.get(), Par1000BlueRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.PAR1000_GREEN.get(), Par1000GreenRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.PAR1000_MAGENTA.get(), Par1000MagentaRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.PAR1000_ORANGE.get(), Par1000OrangeRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.PAR1000_PURPLE.get(), Par1000PurpleRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.PAR1000_WHITE.get(), Par1000WhiteRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.PARSCROLLER.get(), ParScrollerRenderer::new);
        // SOURCE_FOUR maps to Source4Renderer, another case where constant and class differ in
        // spelling.
        BlockEntityRenderers.m_173590_(BlockEntities.SOURCE_FOUR.get(), Source4Renderer::new);
        // No renderer call reads another's result and no type appears twice, so these lines can be
        // reordered freely.
        BlockEntityRenderers.m_173590_(BlockEntities.VL6000.get(), VL6000Renderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.MINI_SCAN_GOBO.get(), MiniScanGobosRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.MOVING_SCAN_BEAMS.get(), MovingScanBeamsRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.PRO_SPOT_GOBO.get(), ProSpotGoboRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.BEAM_7R.get(), Beam7RRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.MAC_VIP.get(), MacVipRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.MOVING500.get(), Moving500Renderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.MOVING_SCAN.get(), MovingScanRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.MOVING_VL2C.get(), MovingVL2CRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.MOVING_VL6.get(), MovingVL6Renderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.ROBITSPOT.get(), RobitspotRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.SEARCHLIGHT.get(), SearchlightRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.SHARPLUS.get(), SharplusRenderer::new);
        BlockEntityRenderers.m_173590_(BlockEntities.SPOT_XTREME_GOBO.get(), SpotXtremeGoboRenderer::new);
        // Registering a type a second time would replace its earlier provider, since the providers
        // are kept per type.
        BlockEntityRenderers.m_173590_(BlockEntities.VERVESPOT.get(), VervespotRenderer::new);
    }
}
