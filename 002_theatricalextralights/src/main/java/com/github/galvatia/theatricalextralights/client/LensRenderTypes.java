package com.github.galvatia.theatricalextralights.client;

import net.minecraft.client.renderer.RenderType;

/**
 * The render type lens quads in front of a lit fixture are drawn with.
 */
public class LensRenderTypes {
    /**
     * Shared by every renderLens call; each quad spans UVs 0..1.
     */
    public static final RenderType LENS = new RenderType("theatricalextralights:lens");
}
