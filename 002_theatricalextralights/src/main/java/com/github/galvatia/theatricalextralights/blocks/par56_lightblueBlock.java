/*
 * Defines a BaseLightBlock tied to par56_lightblueBlockEntity and the PAR56_LIGHTBLUE block entity
 * type. Placement stores a HANGING flag, and method_9558 later reads that flag to pick which
 * support test applies. getLightFacing works out the fixture's direction from the placing player's
 * method_5735. Use is handled here only when the parent returns field_5811: a sneaking player
 * toggles the position in the static TheatricalClient.DEBUG_BLOCKS set, any other player is sent
 * an OpenScreen packet, and method_9585 removes the position from that shared set again.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.par56_lightblueBlockEntity;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import dev.imabad.theatrical.net.OpenScreen;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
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

public class par56_lightblueBlock extends BaseLightBlock {

    public par56_lightblueBlock() {
        // The spawn predicate lambda defers to Blocks.neverAllowSpawn and casts the entity type to
        // class_1299<?> to fit that method's parameter.
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3f, 3f)
                .method_22488()
                .method_26235((state, level, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, (class_1299<?>)entityType))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    /**
     * Builds one entity per position; method_31645 below attaches a ticker only for the
     * PAR56_LIGHTBLUE type.
     */
    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new par56_lightblueBlockEntity(blockPos, blockState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    /**
     * HANGING becomes true when the context's method_8038 is field_11033, or else when isHanging
     * holds for the context's level and position; because of the ||, isHanging is consulted only
     * when the first test fails.
     */
    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    /**
     * The HANGING value fixed at placement picks the rule: a hanging light defers to isHanging,
     * and a standing one needs the state at blockPos.method_10074() to fail method_26215.
     */
    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    /**
     * With hangDirection field_11036 the player's method_5735 is returned unchanged. Otherwise it
     * is turned: field_11039 gives field_11035, the other field_11048-axis value gives
     * field_11043, field_11035 gives field_11039, and every remaining value gives field_11034.
     */
    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        } else {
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
     * The type is compared by reference against the registered PAR56_LIGHTBLUE type; any other
     * type gets null, so this block supplies no ticker for it.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.PAR56_LIGHTBLUE.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Only a class_3727 context whose method_32480 is null gets class_259.method_1073; every
        // other context, class_3727 or not, gets the parent's shape.
        if (context instanceof class_3727 entityCollisionContext) {
            if (entityCollisionContext.method_32480() == null) {
                return class_259.method_1073();
            }
        }
        return super.method_26159(state, level, pos, context);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The parent's result serves only as a gate: for any value other than field_5811 nothing
        // more happens here, yet field_5812 is still returned at the end.
        if (super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811) {
            // Sneaking toggles this position in the client's DEBUG_BLOCKS set instead of opening
            // the screen.
            if (player.method_18276()) {
                if (level.field_9236) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                return class_1269.field_5812;
            }
            // Only the side where field_9236 is false sends the GENERIC_PAN_TILT screen; a
            // non-sneaking use on the other side does nothing but still returns field_5812.
            if (!level.field_9236) {
                (new OpenScreen(pos, TheatricalScreen.GENERIC_PAN_TILT)).sendTo((class_3222) player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 pos, class_2680 state) {
        // Drops pos from DEBUG_BLOCKS when method_8608 is true, before delegating to the parent;
        // the set holds bare positions, so a leftover entry would still match whatever later sits
        // at pos.
        if (level.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.method_9585(level, pos, state);
    }
}
