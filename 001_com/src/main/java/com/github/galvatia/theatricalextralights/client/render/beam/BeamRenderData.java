package com.github.galvatia.theatricalextralights.client.render.beam;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One volumetric beam to draw. Origin (the lens), beam direction and the lens plane's axes U and V are in
 * the fixture's block space (from the block's corner); zoomNorm is the zoom 0..1, length how far the beam
 * reaches, tanHalfAngle how fast the cone opens, intensity 0..1; widthScale and lengthScale scale the
 * cone's width and length, startRadius is its radius at the lens.
 */
public record BeamRenderData(BlockPos pos, Vec3 origin, Vec3 beamDir, Vec3 axisU, Vec3 axisV, float zoomNorm,
                             float length, float tanHalfAngle, int rgb, float intensity, ResourceLocation goboTexture,
                             float goboRotationDeg, Level level, float widthScale, float lengthScale, float startRadius) {
}
