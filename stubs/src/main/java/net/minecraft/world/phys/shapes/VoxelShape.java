// Stand-in for Minecraft's VoxelShape: a block-local shape made of boxes (no boxes = empty).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public List<AABB> m_83299_() { return boxes; }

    /** The first hit of the segment from-to on this shape placed at pos, or null. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        for (AABB box : boxes) {
            BlockHitResult hit = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).clip(from, to, pos);
            if (hit != null && (best == null || from.m_82554_(hit.m_82450_()) < from.m_82554_(best.m_82450_()))) {
                best = hit;
            }
        }
        return best;
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
