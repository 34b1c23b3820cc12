/*
 * Defines a BaseLightBlock subclass whose block entity is an x8par_blueBlockEntity, and
 * method_31645 gives BaseLightBlockEntity::tick only to the x8PAR_BLUE type. At placement,
 * method_9605 stores HANGING, and method_9558 reads it back to choose between isHanging and a
 * check of the state at method_10074. Interaction and method_9585 both work on the static
 * TheatricalClient.DEBUG_BLOCKS set, so a position toggled there is cleared when method_9585 runs
 * on the side where method_8608 is true.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.x8par_blueBlockEntity;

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

public class x8par_blueBlock extends BaseLightBlock {
    public x8par_blueBlock() {
        // The chain builds the settings that BaseLightBlock receives. The spawn lambda exists only
        // to cast entityType to class_1299<?> for Blocks.neverAllowSpawn.
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488()
                .method_26235((state, level, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, (class_1299<?>) entityType)).method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new x8par_blueBlockEntity(blockPos, blockState);
    }


    /**
     * Adds no properties beyond those BaseLightBlock registers, HANGING included.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING becomes true outright when method_8038 equals field_11033. Only otherwise does
        // isHanging get evaluated for method_8045 and method_8037.
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // When HANGING is true, validity depends entirely on isHanging. When it is false, the
        // state at method_10074 must not report method_26215.
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // A field_11036 hang direction returns method_5735 unchanged; any other direction uses the
        // table below.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        var playerFacing = placingPlayer.method_5735();
        // On the field_11048 axis, field_11039 turns into field_11035 and any other facing turns
        // into field_11043. Off that axis, field_11035 turns into field_11039 and the rest turn
        // into field_11034. For example, facing field_11035 with a field_11033 hang direction
        // gives field_11039.
        if (playerFacing.method_10166() == class_2350.class_2351.field_11048) {
            if (playerFacing == class_2350.field_11039) {
                return class_2350.field_11035;
            }
            return class_2350.field_11043;
        }
        if (playerFacing == class_2350.field_11035) {
            return class_2350.field_11039;
        }
        return class_2350.field_11034;
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state,
                                                             class_2591<T> blockEntityType) {
        // Every block entity type except the registered x8PAR_BLUE entry gets null and so is not
        // ticked.
        return blockEntityType == BlockEntities.x8PAR_BLUE.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // method_1073 is returned only for a class_3727 whose method_32480 is null; any other
        // context defers to super.
        if (context instanceof class_3727 entityCollisionContext) {
            if (entityCollisionContext.method_32480() == null) {
                return class_259.method_1073();
            }
        }
        return super.method_26159(state, level, pos, context);
    }

    /**
     * This requires field_5811 from the parent. Sneaking toggles DEBUG_BLOCKS for this position
     * where field_9236 is true. Otherwise, where field_9236 is false, a pan/tilt screen goes to the
     * player, cast to class_3222. The result is always field_5812.
     */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world,
                                 class_2338 blockPos, class_1657 playerEntity, class_1268 hand, class_3965 blockRayTraceResult) {
        if (super.method_9534(state, world, blockPos, playerEntity, hand, blockRayTraceResult) == class_1269.field_5811) {
            // The method returns inside this branch, so while method_18276 is true the screen code
            // below never runs on either side.
            if (playerEntity.method_18276()) {
                if (world.field_9236) {
                    // Membership decides the toggle, so a second call on the same position undoes
                    // the first.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                return class_1269.field_5812;
            }
            if (!world.field_9236) {
                // The cast holds only if playerEntity is a class_3222 on this side; any other
                // class_1657 would throw ClassCastException.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT)
                        .sendTo((class_3222) playerEntity);
            }
        }
        // Also reached when the parent's result is not field_5811, in which case nothing else has
        // happened.
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        // The entry is removed before super runs and only where method_8608 is true, so no toggled
        // position outlives this call.
        if (levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
