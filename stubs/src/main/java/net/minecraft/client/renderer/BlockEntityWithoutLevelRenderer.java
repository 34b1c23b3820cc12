// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: the renderer of items drawn like block entities, with the platform's registry of the one drawing each item.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class BlockEntityWithoutLevelRenderer {
    private static final Map<Item, BlockEntityWithoutLevelRenderer> BY_ITEM = new HashMap<>();

    public BlockEntityWithoutLevelRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {}

    /** Makes renderer the one that draws item (the platform's builtin item renderer registration). */
    public static void register(ItemLike item, BlockEntityWithoutLevelRenderer renderer) { BY_ITEM.put(item.m_5456_(), renderer); }

    /** The renderer registered for item, or null. */
    public static BlockEntityWithoutLevelRenderer get(Item item) { return BY_ITEM.get(item); }

    /**
     * Draws nothing; the game's version draws builtin items such as shields.
     */
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer,
                          int packedLight, int packedOverlay) {}
}
