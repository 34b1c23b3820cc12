package com.github.galvatia.theatricalextralights.config;

import dev.imabad.theatrical.config.TheatricalConfig;

/**
 * The mod's client rendering options. They are kept by name with the parent mod's client config,
 * and each has a default for when it was never set.
 */
public class TheatricalExtraLightsConfig {
    /**
     * These keys name the stored values. Renaming one leaves an existing setting unread, and its
     * default applies instead.
     */
    public static final String RENDER_2D_BEAM = "theatricalextralights.render2DBeam";
    public static final String VOLUMETRIC_BEAM = "theatricalextralights.volumetricBeam";
    public static final String RENDER_LENS = "theatricalextralights.renderLens";

    /** Flat camera-facing beams instead of the 4D (multi-plane) ones; off by default. */
    public static boolean shouldRender2DBeam() {
        return TheatricalConfig.INSTANCE.CLIENT.get(RENDER_2D_BEAM, false);
    }

    /** Textured volumetric cones for the gobo spots; on by default. */
    public static boolean isVolumetricBeamEnabled() {
        return TheatricalConfig.INSTANCE.CLIENT.get(VOLUMETRIC_BEAM, true);
    }

    /** The lens quad in front of a lit fixture; on by default. */
    public static boolean shouldRenderLens() {
        return TheatricalConfig.INSTANCE.CLIENT.get(RENDER_LENS, true);
    }
}
