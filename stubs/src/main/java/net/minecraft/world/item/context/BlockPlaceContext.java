// Stand-in for Minecraft's BlockPlaceContext: where a block goes when placed against a face (the clicked block itself when it is air, else the neighbour on the clicked face).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.m_82425_().m_121945_(hit.m_82434_());
        // Only air at the clicked block is replaced; Minecraft asks the block whether it can be
        // replaced.
        this.replaceClicked = level.m_8055_(hit.m_82425_()).m_60795_();
    }

    @Override
    public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : relativePos; }

    /** The direction (of all six) nearest to where the player looks, from its yaw and pitch; DOWN without a player. */
    public Direction m_7820_() {
        Player player = m_43723_();
        if (player == null) return Direction.DOWN;
        double yaw = Math.toRadians(player.m_146908_());
        double pitch = Math.toRadians(player.m_146909_());
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(pitch);
        double z = Math.cos(yaw) * Math.cos(pitch);
        Direction nearest = Direction.NORTH;
        double best = Double.NEGATIVE_INFINITY;
        for (Direction d : Direction.values()) {
            double dot = x * d.m_122429_() + y * d.m_122430_() + z * d.m_122431_();
            if (dot > best) { best = dot; nearest = d; }
        }
        return nearest;
    }
}
