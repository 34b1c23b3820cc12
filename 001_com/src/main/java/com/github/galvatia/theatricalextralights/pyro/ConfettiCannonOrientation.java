package com.github.galvatia.theatricalextralights.pyro;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Seats the confetti cannon's entity model in its block.
 */
public final class ConfettiCannonOrientation {
    private ConfettiCannonOrientation() {}

    /**
     * Its entity model is upside down (y grows downwards) with its origin 24 pixels
     * (1.5 blocks) above the feet. From a pose at the block's centre this flips the model upright,
     * x with it, and drops it so its feet stand on the block's floor.
     */
    public static void applyBlockbenchEntityTransform(PoseStack poseStack) {
        // Flipping x together with y is a half turn about z, so the model is not mirrored.
        poseStack.m_85841_(-1f, -1f, 1f);
        // In the flipped space this moves up a block, which puts the feet 0.5 below the centre, on
        // the floor.
        poseStack.m_252880_(0f, -1f, 0f);
    }
}
