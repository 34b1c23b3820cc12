// Stand-in for Minecraft's BlockBehaviour: the overridable behaviour of a block with plain defaults, its Properties (1.20.1 shape) and the state base class.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60439_.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5939_(state, level, pos, context);
    }

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    public boolean m_7278_(BlockState state) { return false; }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        public MapColor mapColor = MapColor.f_283808_;
        public SoundType soundType = SoundType.f_56742_;
        public float destroyTime;
        public float explosionResistance;
        public boolean requiresCorrectToolForDrops;
        public boolean canOcclude = true;
        public boolean hasCollision = true;
        public PushReaction pushReaction = PushReaction.NORMAL;
        /**
         * Every spot counts as a valid spawn here; Minecraft's default asks for a sturdy top face
         * and light emission below 14.
         */
        public StateArgumentPredicate<EntityType<?>> isValidSpawn = (state, level, pos, type) -> true;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_60999_() { requiresCorrectToolForDrops = true; return this; }

        /**
         * Minecraft clamps a negative explosion resistance to zero; this stub stores it unchanged.
         */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties m_60955_() { canOcclude = false; return this; }

        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }

        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> predicate) { isValidSpawn = predicate; return this; }

        public Properties m_284180_(MapColor color) { mapColor = color; return this; }

        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }

        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; }
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A value);
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        public Block m_60734_() { return f_61112_; }

        /**
         * Only Blocks.f_50016_ counts as air here, while Minecraft's isAir reads a per-block air
         * flag that is set for more than one block.
         */
        public boolean m_60795_() { return f_61112_ == Blocks.f_50016_; }

        public boolean m_60710_(LevelReader level, BlockPos pos) { return f_61112_.m_7898_((BlockState) this, level, pos); }

        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return f_61112_.m_5940_((BlockState) this, level, pos, context);
        }

        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return f_61112_.m_5939_((BlockState) this, level, pos, context);
        }

        public VoxelShape m_60771_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return f_61112_.m_5909_((BlockState) this, level, pos, context);
        }

        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return f_61112_.m_6227_((BlockState) this, level, hit.m_82425_(), player, hand, hit);
        }
    }
}
