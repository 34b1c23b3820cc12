/*
 * Defines a light fixture block whose block entity is a VL6000BlockEntity, ticked by
 * BaseLightBlockEntity::tick, with placement, support and shape rules layered over BaseLightBlock.
 * Placement stores the inherited HANGING flag, and method_9558 later checks support in the way
 * that stored flag selects. When the parent leaves a use at field_5811, a sneaking client toggles
 * the position in the static TheatricalClient.DEBUG_BLOCKS collection, and a non-sneaking server
 * sends a GENERIC_DMX OpenScreen. method_9585 takes the position back out of that collection on
 * the client.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.VL6000BlockEntity;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import dev.imabad.theatrical.net.OpenScreen;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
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

public class VL6000Block extends BaseLightBlock {
    /**
     * Every instance is built from the same fixed settings chain and the constructor takes no
     * arguments, so any per-block change has to be made in this chain.
     */
    public VL6000Block() {
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3f, 3f).method_22488().method_26235(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    /**
     * Creates a new VL6000BlockEntity for each position and state. The ticker below matches only
     * the type held by BlockEntities.VL6000, so the entity made here must be of that type or it is
     * never ticked.
     */
    @org.jetbrains.annotations.Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new VL6000BlockEntity(blockPos, blockState);
    }

    /**
     * Only delegates, so the state holds exactly the parent's properties, and the HANGING used
     * throughout this class comes from BaseLightBlock.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    /**
     * Starts from the parent's placement state and overrides HANGING. It is true when the
     * context's method_8038 equals field_11033, or when isHanging is true for the context's
     * method_8045 level at its method_8037 position; either condition alone is enough.
     */
    @Override
    public @Nullable class_2680 method_9605(class_1750 blockPlaceContext) {
        return super.method_9605(blockPlaceContext).method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    /**
     * Support depends on the HANGING value stored in the state rather than on a fresh check, so a
     * block placed hanging keeps needing isHanging to hold at its position.
     */
    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        else {
            // A block that is not hanging stays valid only while the state at
            // blockPos.method_10074() does not report method_26215 as true.
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    /**
     * Picks the light's facing from the hang direction and the placing player's method_5735.
     */
    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // For field_11036 the player's facing is returned unchanged. Every other hang direction
        // returns its reverse through method_10153; for example, a player facing field_11043 gets
        // field_11043.method_10153().
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }

        class_2350 playerFacing = placingPlayer.method_5735();

        return playerFacing.method_10153();
    }

    /**
     * Hands out BaseLightBlockEntity::tick whatever the level or state, and returns null for any
     * other block entity type, so only the VL6000 type is ticked through this block.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.VL6000.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Contexts without an entity get no collision shape
        if (context instanceof class_3727 entityCollisionContext) {
            if (entityCollisionContext.method_32480() == null) {
                return class_259.method_1073();
            }
        }
        // All other contexts, including entity contexts whose method_32480 is not null, use the
        // parent's shape.
        return super.method_26159(state, level, pos, context);
    }

    /**
     * Returns field_5812 on every path, whatever the parent returned. The custom handling runs
     * only when the parent's method_9534 returned field_5811.
     */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811) {
            // The side is tested first, then sneaking. A sneaking client toggles the debug mark
            // and a non-sneaking server sends the screen; the two remaining cases only fall
            // through to field_5812.
            if (level.field_9236) {
                if (player.method_18276()) {
                    // Testing contains before add or remove makes this a toggle: each sneaking use
                    // flips the mark, and a position is never added twice.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return class_1269.field_5812;
                }
            } else if (!player.method_18276()) {
                // The OpenScreen is built from this position and TheatricalScreen.GENERIC_DMX, and
                // it is sent only to the interacting player.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((class_3222) player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 pos, class_2680 state) {
        // The removal is limited to levels where method_8608 is true and runs before the parent's
        // method_9585, so the debug mark for this position does not outlast this call.
        if (level.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.method_9585(level, pos, state);
    }
}
