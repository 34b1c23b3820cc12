package com.github.galvatia.theatricalextralights;

import net.fabricmc.loader.Loader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Test support: the program started by its loader, and a player placing its blocks in a level. */
final class Game {
    /**
     * Guarded by the synchronized start, so the loader runs once across all tests.
     */
    private static boolean started;

    private Game() {}

    static synchronized void start() {
        if (!started) {
            try {
                // A failing start is rethrown unchecked and started stays false, so the next call
                // tries again.
                Loader.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            started = true;
        }
    }

    /** The registered block of the mod with this id. */
    static Block block(String id) {
        start();
        Block block = BuiltInRegistries.of(Registries.f_256747_).m_7745_(new ResourceLocation("theatricalextralights", id));
        // Turns an unknown id into an error that names it, instead of a null further on.
        if (block == null) throw new IllegalArgumentException("not registered: " + id);
        return block;
    }

    /** A player in the level looking the way yaw gives (0 south, 90 west, 180 north, 270 east). */
    static Player player(Level level, float yaw) {
        Player player = new Player(level);
        player.m_146922_(yaw);
        return player;
    }

    /** The player places the block with its item against the face of the support block, as the game does. */
    static <T extends BlockEntity> T place(Player player, String id, BlockPos support, Direction face) {
        Level level = player.m_9236_();
        BlockItem item = (BlockItem) block(id).m_5456_();
        ItemStack stack = new ItemStack(item);
        // The hit is the support block's centre on the given face, as a player's click would give.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(support), face, support, false);
        item.place(new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit));
        @SuppressWarnings("unchecked")
        T placed = (T) level.m_7702_(support.m_121945_(face));
        return placed;
    }

    /** The server's last block update reaching the client as the game hands it on: the client's block entity loads the server's update tag. */
    static void deliverLastBlockUpdate(Level server, Level client) {
        // Only the last recorded update is delivered, and with none recorded this throws. Both
        // levels must hold a block entity at its position.
        BlockPos pos = server.blockUpdates.get(server.blockUpdates.size() - 1).pos();
        client.m_7702_(pos).m_142466_(server.m_7702_(pos).m_5995_());
    }
}
