// Stand-in for Minecraft's ModelPart: a part of a baked model layer; blank (no cubes, no art).
package net.minecraft.client.model.geom;

public class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) { this.layer = layer; }

    public ModelLayerLocation layer() { return layer; }
}
