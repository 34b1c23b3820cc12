// Stand-in for Minecraft's EntityModelSet: bakes model layers (into blank parts; no model files).
package net.minecraft.client.model.geom;

public class EntityModelSet {
    /**
     * Never throws; the game throws for unknown layers.
     */
    public ModelPart m_171103_(ModelLayerLocation layer) { return new ModelPart(layer); }
}
