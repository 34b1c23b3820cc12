// Stand-in for Minecraft's BlockGetter: reads block states and block entities by position, and traces rays through them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    /**
     * Walks the blocks along the segment from-to in order (grid traversal) and returns the first
     * hit on the shape the context picks; a miss at the end point when nothing is hit.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        int[] cell = {(int) Math.floor(o[0]), (int) Math.floor(o[1]), (int) Math.floor(o[2])};
        int[] end = {(int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_)};
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            tDelta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / d[i]);
            double boundary = step[i] > 0 ? cell[i] + 1 : cell[i];
            tMax[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : (boundary - o[i]) / d[i];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockState state = m_8055_(pos);
            // Only block shapes stop the ray in this stub; Minecraft's clip also tests each
            // position's fluid shape by the context's fluid mode and returns the nearer hit.
            if (!state.m_60795_()) {
                VoxelShape shape = context.m_45694_(state, this, pos);
                BlockHitResult hit = shape.m_83220_(from, to, pos);
                if (hit != null) return hit;
            }
            if (cell[0] == end[0] && cell[1] == end[1] && cell[2] == end[2]) break;
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            if (tMax[axis] > 1) break;
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
        Vec3 dir = to.m_82546_(from);
        Direction face = Direction.UP;
        double best = Double.NEGATIVE_INFINITY;
        for (Direction direction : Direction.values()) {
            double dot = -(dir.f_82479_ * direction.m_122429_() + dir.f_82480_ * direction.m_122430_() + dir.f_82481_ * direction.m_122431_());
            if (dot > best) { best = dot; face = direction; }
        }
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }
}
