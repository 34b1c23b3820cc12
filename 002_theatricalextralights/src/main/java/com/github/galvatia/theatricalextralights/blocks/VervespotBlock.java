/*
 * Defines a light fixture block whose block entity is VervespotBlockEntity, ticked by
 * BaseLightBlockEntity::tick when the type equals BlockEntities.VERVESPOT. Placement records the
 * inherited HANGING flag, and method_9558 uses that flag to choose its support check. The facing
 * on placement is the player's own for hang direction field_11036 and its reverse otherwise. Uses
 * that the parent leaves at field_5811 toggle the position in the static
 * TheatricalClient.DEBUG_BLOCKS collection on a sneaking client, and method_9585 clears the
 * position from it on the client.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.VervespotBlockEntity;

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

public class VervespotBlock extends BaseLightBlock {
    /**
     * Uses one fixed settings chain for every instance; there is no constructor parameter to vary
     * it.
     */
    public VervespotBlock() {
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3f, 3f).method_22488().method_26235(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    /**
     * Returns a fresh VervespotBlockEntity for the given position and state, which the ticker
     * below recognises through BlockEntities.VERVESPOT.
     */
    @org.jetbrains.annotations.Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new VervespotBlockEntity(blockPos, blockState);
    }

    /**
     * Pure delegation: the state carries only the parent's properties, including HANGING.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    /**
     * HANGING is forced true when the context's method_8038 equals field_11033, and otherwise
     * comes from isHanging at the context's method_8045 and method_8037; the rest of the state is
     * the parent's.
     */
    @Override
    public @Nullable class_2680 method_9605(class_1750 blockPlaceContext) {
        return super.method_9605(blockPlaceContext).method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    /**
     * The branch follows the stored HANGING value, so a block placed hanging is always judged by
     * isHanging and never by the method_10074 check.
     */
    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        else {
            // A non-hanging block needs the state at blockPos.method_10074() to return false from
            // method_26215.
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    /**
     * For field_11036 the player's method_5735 is kept as is; for any other hang direction,
     * method_10153 reverses it, so field_11043 becomes field_11043.method_10153().
     */
    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }

        class_2350 playerFacing = placingPlayer.method_5735();

        return playerFacing.method_10153();
    }

    /**
     * A non-matching block entity type gets null and is not ticked; the VERVESPOT type gets
     * BaseLightBlockEntity::tick on either side.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.VERVESPOT.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Contexts without an entity get no collision shape
        if (context instanceof class_3727 entityCollisionContext) {
            if (entityCollisionContext.method_32480() == null) {
                return class_259.method_1073();
            }
        }
        // Falls back to the parent's shape for every context that is not an entity context with a
        // null method_32480.
        return super.method_26159(state, level, pos, context);
    }

    /**
     * Returns field_5812 whichever branch runs. The debug toggle and the screen are reached only
     * when the parent's method_9534 returned field_5811.
     */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811) {
            // A non-sneaking client and a sneaking server fall through to the final return without
            // side effects.
            if (level.field_9236) {
                if (player.method_18276()) {
                    // Checking contains first makes each sneaking use flip the mark for this
                    // position instead of adding it again.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return class_1269.field_5812;
                }
            } else if (!player.method_18276()) {
                // Server side, not sneaking: sends the GENERIC_DMX screen; the player is cast to
                // class_3222 without a check.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((class_3222) player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 pos, class_2680 state) {
        // Clears the debug mark only where method_8608 is true and does so before the parent's
        // method_9585 runs.
        if (level.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.method_9585(level, pos, state);
    }
}
