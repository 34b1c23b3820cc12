package com.github.galvatia.theatricalextralights.client.blockentities;

import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.client.blockentities.FixtureRenderer;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Base of the mod's renderers that draw a fixture the parent mod's way: models through renderModel,
 * then beam and lens from beforeRenderBeam.
 */
public abstract class ExtraLightsRenderer<T extends BaseLightBlockEntity> extends FixtureRenderer<T> {
    /**
     * Adds nothing of its own; all setup is FixtureRenderer's.
     */
    public ExtraLightsRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }
}
