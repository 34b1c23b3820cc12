// Stand-in for the parent lighting mod's platform hooks: the baked model for a fixture model id (blank here: no model files).
package dev.imabad.theatrical;

import java.util.HashMap;
import java.util.Map;

import dev.imabad.theatrical.client.BlankBakedModel;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public final class TheatricalExpectPlatform {
    private static final Map<ResourceLocation, BakedModel> MODELS = new HashMap<>();

    private TheatricalExpectPlatform() {}

    /** The model loaded for this id: one blank model per id, the same each time it is asked for. */
    public static BakedModel getBakedModel(ResourceLocation id) {
        return MODELS.computeIfAbsent(id, BlankBakedModel::new);
    }
}
