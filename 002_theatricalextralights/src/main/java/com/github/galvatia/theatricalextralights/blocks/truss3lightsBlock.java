/*
 * Defines a light block on top of BaseLightBlock that builds and ticks a truss3lightsBlockEntity.
 * Placement sets HANGING in method_9605, and method_9558 later rechecks the block against the same
 * isHanging test. method_9534 and method_9585 share the static TheatricalClient.DEBUG_BLOCKS set:
 * the first toggles the clicked position in it, and the second drops that position before the
 * parent runs.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.truss3lightsBlockEntity;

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

public class truss3lightsBlock extends BaseLightBlock {
    /**
     * The spawn lambda casts the raw entity type to class_1299<?> so it can delegate to
     * Blocks.neverAllowSpawn. The other chained calls only configure the settings handed to
     * BaseLightBlock.
     */
    public truss3lightsBlock() {
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488()
                .method_26235((state, level, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, (class_1299<?>) entityType)).method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new truss3lightsBlockEntity(blockPos, blockState);
    }


    /**
     * Adds no properties of its own, so HANGING and every other state property come from
     * BaseLightBlock's builder.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is true when method_8038 equals field_11033. The short-circuit || means
        // isHanging runs on method_8045 and method_8037 only when that first test fails.
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // A hanging state stays valid only while isHanging holds. A non-hanging one needs the
        // state at method_10074 to report method_26215 as false.
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // A field_11036 hang direction keeps the player's method_5735 unchanged; any other
        // direction remaps it below.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        var playerFacing = placingPlayer.method_5735();
        // On the field_11048 axis, field_11039 maps to field_11035 and any other facing maps to
        // field_11043. Off that axis, field_11035 maps to field_11039 and the rest map to
        // field_11034.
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
        // Any type other than the registered TRUSS_3LIGHTS entry gets null and so no ticker.
        return blockEntityType == BlockEntities.TRUSS_3LIGHTS.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Only a class_3727 context with a null method_32480 gets the method_1073 shape; every
        // other context uses the parent's shape.
        if (context instanceof class_3727 entityCollisionContext) {
            if (entityCollisionContext.method_32480() == null) {
                return class_259.method_1073();
            }
        }
        return super.method_26159(state, level, pos, context);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world,
                                 class_2338 blockPos, class_1657 playerEntity, class_1268 hand, class_3965 blockRayTraceResult) {
        // Nothing below runs unless the parent returns field_5811, yet every path still ends in
        // field_5812.
        if (super.method_9534(state, world, blockPos, playerEntity, hand, blockRayTraceResult) == class_1269.field_5811) {
            // This branch returns before the screen code, so no screen is sent while method_18276
            // is true.
            if (playerEntity.method_18276()) {
                if (world.field_9236) {
                    // This toggles the entry: one call adds blockPos and the next removes it. Only
                    // the side where field_9236 is true touches the set.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                return class_1269.field_5812;
            }
            if (!world.field_9236) {
                // The cast requires playerEntity to be a class_3222 on the side where field_9236
                // is false; any other class_1657 there would throw ClassCastException.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT)
                        .sendTo((class_3222) playerEntity);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        // The entry is removed only where method_8608 is true, and before super runs, so the
        // shared set keeps no toggle for this position.
        if (levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
