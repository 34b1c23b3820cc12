// Stand-in for the parent lighting mod's LazyRenderers: renders queued during the block-entity pass, run later in the frame (farthest first).
package dev.imabad.theatrical.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

public final class LazyRenderers {
    private static final List<LazyRenderer> QUEUE = new ArrayList<>();

    private LazyRenderers() {}

    /** A render deferred until after the block entities: drawn with a camera-relative pose stack. */
    public abstract static class LazyRenderer {
        public abstract void render(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick);

        /** Where it is drawn, for ordering by distance to the camera. */
        public abstract Vec3 getPos(float partialTick);
    }

    public static void addLazyRender(LazyRenderer renderer) {
        QUEUE.add(renderer);
    }

    /** What is queued now (for looking at before the frame ends). */
    public static List<LazyRenderer> getQueue() {
        return List.copyOf(QUEUE);
    }

    /** Runs and empties the queue, farthest from the camera first; returns how many ran. */
    public static int renderLazy(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, Camera camera, float partialTick) {
        List<LazyRenderer> queued = new ArrayList<>(QUEUE);
        QUEUE.clear();
        Vec3 eye = camera.m_90583_();
        queued.sort(Comparator.comparingDouble((LazyRenderer r) -> r.getPos(partialTick).m_82546_(eye).m_82556_()).reversed());
        for (LazyRenderer renderer : queued) {
            renderer.render(bufferSource, poseStack, camera, partialTick);
        }
        return queued.size();
    }
}
