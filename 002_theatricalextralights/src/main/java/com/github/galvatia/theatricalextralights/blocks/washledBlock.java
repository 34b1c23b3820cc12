/*
 * Defines a BaseLightBlock subclass backed by a washledBlockEntity, which is ticked through
 * BaseLightBlockEntity::tick when its type is WASHLED. HANGING is fixed at placement, and
 * method_9558 later applies the matching support rule. Interaction branches on the field_9236 side
 * first: one side toggles the position in the static DEBUG_BLOCKS set, and the other sends a
 * GENERIC_DMX screen. method_9585 removes the position from that set before the parent handles it.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.washledBlockEntity;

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

public class washledBlock extends BaseLightBlock {
    public washledBlock() {
        // The settings go straight to BaseLightBlock. The spawn lambda only casts entityType to
        // class_1299<?> and delegates to Blocks.neverAllowSpawn.
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488()
                .method_26235((state, level, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, (class_1299<?>) entityType)).method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new washledBlockEntity(blockPos, blockState);
    }


    /**
     * Contributes no properties itself, so HANGING comes from BaseLightBlock.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is true when method_8038 is field_11033. Otherwise the || evaluates isHanging on
        // method_8045 and method_8037.
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // A block flagged HANGING is valid only while isHanging holds. Otherwise the state at
        // method_10074 must report method_26215 as false.
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // Only a field_11036 hang direction keeps method_5735 as given.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        var playerFacing = placingPlayer.method_5735();
        // Every other hang direction gets method_10153 of the player's facing. For example,
        // method_10153 of field_11039 is whatever that call returns, with no per-axis table as in
        // similar blocks.
        return playerFacing.method_10153();
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state,
                                                             class_2591<T> blockEntityType) {
        // Returns null for every type except the registered WASHLED entry.
        return blockEntityType == BlockEntities.WASHLED.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // A null method_32480 on a class_3727 gives method_1073. Every other context, class_3727
        // or not, gets the parent's shape.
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
        // Nothing below runs unless super returns field_5811. The method returns field_5812 on
        // every path.
        if (super.method_9534(state, world, blockPos, playerEntity, hand, blockRayTraceResult) == class_1269.field_5811) {
            if (world.field_9236) {
                // Where field_9236 is true, only method_18276 toggles the set. Without it, control
                // falls through to the final field_5812 with no other effect.
                if (playerEntity.method_18276()) {
                    // Present entries are removed and absent ones are added, so two calls restore
                    // the set.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                    return class_1269.field_5812;
                }
            } else if (!playerEntity.method_18276()) {
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_DMX)
                        .sendTo((class_3222) playerEntity);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        // The removal happens only where method_8608 is true and before super runs, so the shared
        // set drops this position first.
        if (levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
