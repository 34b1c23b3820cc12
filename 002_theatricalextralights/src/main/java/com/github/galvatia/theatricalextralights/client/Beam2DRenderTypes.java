package com.github.galvatia.theatricalextralights.client;

import net.minecraft.client.renderer.RenderType;

/**
 * The render type the mod's own beams (2D and 4D shafts) are drawn with.
 */
public class Beam2DRenderTypes {
    /**
     * A single shared instance, so every caller gets the same object.
     */
    private static final RenderType BEAM = new RenderType("theatricalextralights:beam_2d");

    public static RenderType getBeam() {
        return BEAM;
    }
}
