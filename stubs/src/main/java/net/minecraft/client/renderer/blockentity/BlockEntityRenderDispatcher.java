// Stand-in for Minecraft's BlockEntityRenderDispatcher: the client's block entity drawing, handed to item renderers.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
