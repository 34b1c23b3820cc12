// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block entity renderer from a context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
        private final EntityModelSet modelSet = new EntityModelSet();

        public EntityModelSet m_173585_() { return modelSet; }

    }
}
