// Stand-in for Minecraft's ModelLayerLocation: the id of a model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    public ResourceLocation m_171123_() { return model; }

    public String m_171124_() { return layer; }

    @Override
    public String toString() { return model + "#" + layer; }
}
