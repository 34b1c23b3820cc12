// Stand-in for Minecraft's BlockEntityRenderDispatcher: knows the camera block entity renderers see.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Camera;

public class BlockEntityRenderDispatcher {
    public Camera f_112249_ = new Camera();
}
