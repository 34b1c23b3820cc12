// Stand-in for a fixture model the parent lighting mod would load: blank (no quads), known by its id.
package dev.imabad.theatrical.client;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public record BlankBakedModel(ResourceLocation id) implements BakedModel {
}
