// Stand-in for the parent lighting mod's TheatricalRenderTypes: the render type beams are drawn with.
package dev.imabad.theatrical.client;

import net.minecraft.client.renderer.RenderType;

public final class TheatricalRenderTypes {
    /** Translucent, full-bright, coloured quads. */
    public static final RenderType BEAM = new RenderType("theatrical:beam");

    private TheatricalRenderTypes() {}
}
