// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block entity renderer from a context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
        private final BlockEntityRenderDispatcher dispatcher;
        private final EntityModelSet modelSet;
        private final Font font;

        public Context(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet, Font font) {
            this.dispatcher = dispatcher;
            this.modelSet = modelSet;
            this.font = font;
        }

        public Context() { this(new BlockEntityRenderDispatcher(), new EntityModelSet(), new Font()); }

        public EntityModelSet m_173585_() { return modelSet; }

    }
}
