/*
 * A block built on Theatrical's BaseLightBlock that creates a WaterJetBigBlockEntity holding a
 * float jet height. The height travels with items: the pick-block stack gets it as a "JetHeight"
 * NBT float, and placing a stack that carries that key writes it back into the new block entity.
 * Placement sets the inherited HANGING property, and the survival check reads the same flag. Using
 * the block defers to the parent first; after that, sneaking toggles the position in the client's
 * debug set, a plain use has the server send the water manual screen, and breaking clears the
 * client's debug entry.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.WaterJetBigBlockEntity;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.Blocks;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3222;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class WaterJetBigBlock extends BaseLightBlock {

    /**
     * Shared block settings: hardness and resistance both 3, spawning disallowed through
     * Theatrical's neverAllowSpawn predicate, non-opaque, plus a fixed map colour, sound group and
     * piston behaviour.
     */
    public WaterJetBigBlock() {
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3f, 3f)
                .method_22488()
                .method_26235(Blocks::neverAllowSpawn)
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    /**
     * Every placed instance gets its own WaterJetBigBlockEntity, which the pick-stack and
     * placement hooks below look up by position.
     */
    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new WaterJetBigBlockEntity(blockPos, blockState);
    }

    @Override
    public class_1799 method_9574(class_1922 level, class_2338 pos, class_2680 state) {
        // Starts from the parent's stack so that anything the base class adds is kept, and only
        // then appends the jet height.
        class_1799 itemStack = super.method_9574(level, pos, state);
        // The type check also covers a missing block entity: the stack is then returned with no
        // JetHeight tag.
        if (level.method_8321(pos) instanceof WaterJetBigBlockEntity waterJetBigBlockEntity) {
            itemStack.method_7948().method_10548("JetHeight", waterJetBigBlockEntity.getJetHeight());
        }
        return itemStack;
    }

    /**
     * Mirror of the pick-stack hook: a stack that carries JetHeight restores it on the freshly
     * created block entity after the parent's placement logic has run.
     */
    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // Stacks without NBT skip the whole restore, so the block entity keeps its default height.
        if (stack.method_7985()) {
            if (level.method_8321(pos) instanceof WaterJetBigBlockEntity waterJetBigBlockEntity) {
                // The key is checked first, so an NBT stack with other tags but no JetHeight
                // leaves the height untouched.
                if (stack.method_7969().method_10545("JetHeight")) {
                    waterJetBigBlockEntity.setJetHeight(stack.method_7969().method_10583("JetHeight"));
                }
            }
        }
    }

    /**
     * Declares only the parent's properties; HANGING, which this class reads and sets, has to come
     * from BaseLightBlock.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    /**
     * Sets HANGING on the parent's placement state, so the parent must return a non-null state
     * that includes that property.
     */
    @Override
    @Nullable
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // True when the clicked face is DOWN, meaning the block was put against the underside of
        // another block, or when the inherited isHanging check passes at the target position;
        // either condition alone is enough.
        return super.method_9605(blockPlaceContext).method_11657(HANGING,
                blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    /**
     * Survival depends on how the block was placed: a hanging block needs isHanging to stay true,
     * and a standing block needs a non-air block directly beneath it.
     */
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    /**
     * Picks the horizontal direction the fixture points, based on the hang direction and the
     * placing player's horizontal facing.
     */
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // Mounted with hang direction UP, the fixture simply takes the player's facing, so a
        // player looking north gives NORTH.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        } else {
            // Any other hang direction turns the player's facing a quarter turn: WEST gives SOUTH,
            // EAST gives NORTH, SOUTH gives WEST and NORTH gives EAST.
            class_2350 playerFacing = placingPlayer.method_5735();
            if (playerFacing.method_10166() == class_2350.class_2351.field_11048) {
                if (playerFacing == class_2350.field_11039) {
                    return class_2350.field_11035;
                } else {
                    return class_2350.field_11043;
                }
            } else {
                if (playerFacing == class_2350.field_11035) {
                    return class_2350.field_11039;
                } else {
                    return class_2350.field_11034;
                }
            }
        }
    }

    /**
     * Only this block's own entity type gets BaseLightBlockEntity::tick; any other type gets null,
     * which means no ticker.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.WATER_JET_BIG.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * Reports an empty shape when the context is an entity context with no entity attached, and
     * otherwise returns the parent's shape unchanged.
     */
    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext) {
        if (collisionContext instanceof class_3727 entityCollisionContext) {
            if(entityCollisionContext.method_32480() == null) {
                return class_259.method_1073();
            }
        }
        return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
    }

    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        // Any parent result other than PASS means the base class already handled the use, so this
        // method reports SUCCESS and adds nothing.
        if(super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult) != class_1269.field_5811) {
            return class_1269.field_5812;
        }

        // Sneaking toggles this position in the client's debug set, and a plain use opens the water
        // manual screen from the server.
        if (player.method_18276()) {
            // The debug set is client-side state, so only the client toggles it; a sneaking use on
            // the server changes nothing.
            if (level.field_9236) {
                if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                    TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                } else {
                    TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                }
            }
        } else if (!level.field_9236) {
            // The screen is opened through a packet sent to the using player, and only from the
            // server side.
            new OpenExtraLightsScreenPacket(blockPos, TheatricalExtraLightsScreens.WATER_MANUAL).sendTo((class_3222) player);
        }

        // Returns SUCCESS on both sides for every path that reaches this point, including a sneak
        // on the server.
        return class_1269.field_5812;
    }

    /**
     * Breaking the block drops its position from the client debug set before the parent's break
     * handling runs, so no stale entry remains.
     */
    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 pos, class_2680 state) {
        if(levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.method_9585(levelAccessor, pos, state);
    }
}
