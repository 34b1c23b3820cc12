/*
 * Draws a Follow Spot aiming preview into a console rectangle: a dark fill, a crosshair with a red
 * centre dot, and a caption. It ray-casts the beam from FollowspotBeamHelper's origin along the
 * fixture's current pan and tilt through its level. The caption names the hit block and its
 * distance, or shows an open label on a miss.
 */
package com.github.galvatia.theatricalextralights.client.preview;

import com.github.galvatia.theatricalextralights.util.FollowspotBeamHelper;

import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Console-screen preview of a Follow Spot: draws a crosshair and traces the aimed beam to the first block it hits,
 * showing that block's name and distance, or an "open" label when nothing is hit within reach.
 */
public final class FollowspotConsolePreview {

    private FollowspotConsolePreview() {}

    public static void render(GuiGraphics graphics, int x, int y, int width, int height, BaseLightBlockEntity fixture) {
        // Without a level there is nothing to ray-cast into, so not even the background is drawn.
        if (fixture.m_58904_() == null) {
            return;
        }

        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF101018);

        Vec3 origin = FollowspotBeamHelper.getBeamOrigin(fixture);
        Vec3 direction = FollowspotBeamHelper.getBeamDirection(fixture, fixture.getPan(), fixture.getTilt());
        // Reach is four times the light radius, so a radius of 16 traces 64 blocks.
        double reach = fixture.getFixture().getLightRadius() * 4.0;
        Vec3 end = origin.m_82549_(direction.m_82490_(reach));

        Minecraft minecraft = Minecraft.m_91087_();
        // Only collision shapes stop the ray and fluids are ignored, so the beam passes through
        // water.
        BlockHitResult hit = fixture.m_58904_().m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.f_91074_));

        int cx = x + width / 2;
        int cy = y + height / 2;
        int crossHalf = 6;
        int lineColor = 0xCCFFFFFF;
        graphics.m_280656_(cx - crossHalf, cx + crossHalf, cy, lineColor);
        graphics.m_280315_(cx, cy - crossHalf, cy + crossHalf, lineColor);
        graphics.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFFF4040);

        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos hitPos = hit.m_82425_();
            BlockState state = fixture.m_58904_().m_8055_(hitPos);
            // Distance runs to the exact hit point, not the block centre, shown to one decimal:
            // 12.34 becomes "12.3".
            double distance = origin.m_82554_(hit.m_82450_());
            graphics.m_280653_(minecraft.f_91062_, state.m_60734_().m_49954_(), cx, y + height - 24, 0xFFE0E0E8);
            graphics.m_280653_(minecraft.f_91062_, Component.m_237110_("screen.followspot_console.preview_distance", new Object[]{String.format("%.1f", distance)}), cx, y + height - 12, 0xFF9090A0);
            // Returning here keeps the open label from being drawn over the hit caption.
            return;
        }

        graphics.m_280653_(minecraft.f_91062_, Component.m_237115_("screen.followspot_console.preview_open"), cx, y + height - 16, 0xFF707080);
    }
}
