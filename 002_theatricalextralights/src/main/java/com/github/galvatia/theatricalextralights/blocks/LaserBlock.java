/*
 * Defines a BaseLightBlock backed by LaserBlockEntity, which is ticked through
 * BaseLightBlockEntity::tick only for type BlockEntities.LASER. HANGING is set at placement and
 * decides the support test in method_9558. Its facing differs from the other lights: apart from
 * field_11036, it is method_10153 of the player's facing. method_9534 branches on field_9236
 * before method_18276 and opens GENERIC_DMX, and method_9585 removes the position from
 * TheatricalClient.DEBUG_BLOCKS when method_8608 is true.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.LaserBlockEntity;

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

public class LaserBlock extends BaseLightBlock {

    public LaserBlock() {
        // method_9629 gets 3f for both arguments, and the spawn predicate casts the type to
        // class_1299<?> and forwards to dev.imabad's Blocks.neverAllowSpawn.
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3f, 3f)
                .method_22488()
                .method_26235((state, level, pos, type) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, (class_1299<?>) type))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        // One LaserBlockEntity per position; method_31645 ticks it only while its type is
        // BlockEntities.LASER.
        return new LaserBlockEntity(blockPos, blockState);
    }



    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> blockStateBuilder) {
        // Registers only what the superclass registers, including the inherited HANGING.
        super.method_9515(blockStateBuilder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is true for method_8038 equal to field_11033 or when isHanging holds at the
        // clicked position.
        return super.method_9605(blockPlaceContext).method_11657(HANGING,
                blockPlaceContext.method_8038() == class_2350.field_11033
                        || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // Support depends on the stored flag: isHanging when hanging, and otherwise a state at
        // pos.method_10074() that is not method_26215.
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // The two branches differ only by method_10153: field_11036 keeps the player's method_5735
        // facing, and any other direction returns method_10153 of it.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        class_2350 playerFacing = placingPlayer.method_5735();
        return playerFacing.method_10153();
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 blockState,
            class_2591<T> blockEntityType) {
        // Other block entity types get null, so they receive no ticker from this block.
        return blockEntityType == BlockEntities.LASER.get() ? BaseLightBlockEntity::tick : null;
    }

    // Contexts without an entity get no collision
    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos,
            class_3726 context) {
        // Other class_3726 types, and a class_3727 with an entity, take super's shape.
        if (context instanceof class_3727 && ((class_3727) context).method_32480() == null) {
            return class_259.method_1073();
        }
        return super.method_26159(state, level, pos, context);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_1268 hand, class_3965 hit) {
        // Any super result but field_5811 is ignored, and field_5812 is returned on every path.
        if (super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811) {
            // Where field_9236 is true, only method_18276 toggles the position; otherwise that
            // side falls through and does nothing.
            if (level.field_9236) {
                if (player.method_18276()) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return class_1269.field_5812;
                }
            } else if (!player.method_18276()) {
                // Where field_9236 is false, a true method_18276 does nothing, and a false one
                // sends GENERIC_DMX to the player cast as class_3222.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo(((class_3222) player));
            }

        }

        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        // Clears the set entry only when method_8608 is true; super is then called in every case.
        if (levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
