// Stand-in for Minecraft's Level: block states and block entities by position, its side, the block updates, particles and entities it was sent; the host uses new Level(clientSide), m_7731_ (setBlock), m_46961_ (destroyBlock) and tick().
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements LevelAccessor {
    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private long gameTime;
    /** Every sendBlockUpdated call, in order. */
    public final List<BlockUpdate> blockUpdates = new ArrayList<>();
    /** Every particle added, in order. */
    public final List<AddedParticle> particles = new ArrayList<>();
    /** Every entity added, in order (removed ones stay listed, marked removed). */
    public final List<Entity> entities = new ArrayList<>();

    public record BlockUpdate(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public record AddedParticle(ParticleOptions options, boolean alwaysVisible, boolean force,
                                double x, double y, double z, double vx, double vy, double vz) {}

    public Level(boolean clientSide) { this(clientSide, RandomSource.m_216327_()); }

    public Level(boolean clientSide, RandomSource random) {
        this.f_46443_ = clientSide;
        this.f_46441_ = random;
    }

    @Override
    public boolean m_5776_() { return f_46443_; }

    public long m_46467_() { return gameTime; }

    @Override
    public BlockState m_8055_(BlockPos pos) { return states.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }

    /**
     * Puts a state at pos. A different block replaces the old block entity (marked removed) with
     * the new block's own from EntityBlock.newBlockEntity; the same block keeps it and updates its state.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and no block update is recorded, unlike Minecraft, whose setBlock
        // sends one for flag 2; the result here is true even when the state is unchanged.
        BlockState old = m_8055_(pos);
        if (state.m_60795_()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && old.m_60734_() == state.m_60734_()) {
            existing.m_155250_(state);
            return true;
        }
        if (existing != null) {
            blockEntities.remove(pos);
            existing.m_7651_();
        }
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.m_142194_(pos, state);
            if (created != null) {
                created.m_142339_(this);
                blockEntities.put(pos, created);
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** Removes the block at pos (and its block entity), then calls its destroy hook. */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        // The drop argument is ignored, so nothing drops, unlike Minecraft, which drops the
        // block's items when it is true.
        BlockState old = m_8055_(pos);
        if (old.m_60795_()) return false;
        m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        old.m_60734_().m_6786_(this, pos, old);
        return true;
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.add(new BlockUpdate(pos, oldState, newState, flags));
    }

    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        particles.add(new AddedParticle(options, false, false, x, y, z, vx, vy, vz));
    }

    public void m_6485_(ParticleOptions options, boolean force, double x, double y, double z, double vx, double vy, double vz) {
        particles.add(new AddedParticle(options, true, force, x, y, z, vx, vy, vz));
    }

    /** Adds an entity to the world. */
    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        return true;
    }

    /**
     * One game tick: advances the game time, ticks every entity that is not removed, then runs the ticker
     * of every block entity present at the start (entities first, as the game does).
     */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.m_58901_()) continue;
            tickBlockEntity(blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = m_8055_(blockEntity.m_58899_());
        Block block = state.m_60734_();
        if (block instanceof EntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = entityBlock.m_142354_(this, state,
                    (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.m_58903_());
            if (ticker != null) ticker.m_155252_(this, blockEntity.m_58899_(), state, blockEntity);
        }
    }
}
