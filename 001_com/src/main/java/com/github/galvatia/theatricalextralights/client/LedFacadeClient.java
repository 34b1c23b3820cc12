/*
 * Hands received LED facade frame data to the block entity at a position in the client level. It
 * does nothing when no level is loaded or when the block entity there is not an
 * LedFacadeBlockEntity.
 */
package com.github.galvatia.theatricalextralights.client;

import com.github.galvatia.theatricalextralights.blockentities.LedFacadeBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class LedFacadeClient {

    private LedFacadeClient() {}

    public static void applyFrames(BlockPos pos, int[] slotIndices, byte[][] rgbPayloads) {
        Level level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof LedFacadeBlockEntity facade) {
            // The slot indices and RGB payloads are passed on as received.
            facade.applyFrames(slotIndices, rgbPayloads);
        }
    }
}
