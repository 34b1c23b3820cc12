/*
 * Defines a BaseLightBlock subclass that holds a Blinder2x2warmBlockEntity, ticked by
 * BaseLightBlockEntity::tick when its type is BlockEntities.BLINDER2X2WARM. At placement,
 * method_9605 records HANGING, which method_9558 reads to choose between two support checks.
 * getLightFacing turns the placing player's method_5735 into a light direction. Sneak-use toggles
 * the position in the static TheatricalClient.DEBUG_BLOCKS set, plain use has the server send an
 * OpenScreen for GENERIC_PAN_TILT, and method_9585 clears the position from that set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.Blinder2x2warmBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.Blocks;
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

public class Blinder2x2warmBlock extends BaseLightBlock {
    public Blinder2x2warmBlock() {
        // The properties come from one chain. The spawn predicate delegates all four arguments to
        // Blocks.neverAllowSpawn, and method_9629 takes 3 for both values.
        super(class_4970.class_2251.method_9637().method_29292()
                .method_9629(3, 3)
                .method_22488().method_26235((state, level, pos, entityType) -> Blocks.neverAllowSpawn(state, level, pos, entityType))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971)
        );
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        // A new entity is built on each call for the supplied position and state.
        return new Blinder2x2warmBlockEntity(blockPos, blockState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is set true outright when method_8038() is field_11033. For any other face it
        // takes isHanging's answer for the context's level and position.
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // If HANGING is set, support is whatever isHanging says. If not, the block stays only
        // while the state at blockPos.method_10074() has method_26215() false.
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }else{
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }


    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // For hangDirection field_11036, the player's method_5735 is returned with no remapping.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        var playerFacing = placingPlayer.method_5735();
        // On axis field_11048, field_11039 turns into field_11035 and any other facing into
        // field_11043. Off it, field_11035 turns into field_11039 and anything else into
        // field_11034. So a player facing field_11035 under a non-field_11036 hang direction gets
        // field_11039.
        if(playerFacing.method_10166() == class_2350.class_2351.field_11048){
            if(playerFacing == class_2350.field_11039){
                return class_2350.field_11035;
            }
            return class_2350.field_11043;
        }
        if(playerFacing == class_2350.field_11035){
            return class_2350.field_11039;
        }
        return class_2350.field_11034;
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // BLINDER2X2WARM alone gets BaseLightBlockEntity::tick; every other type gets null and no
        // ticking. The level argument is not used in the choice.
        return blockEntityType == BlockEntities.BLINDER2X2WARM.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext) {
        // The inherited shape is replaced by class_259.method_1073() only for a class_3727 context
        // whose method_32480() is null. Anything else goes to super.
        if (collisionContext instanceof class_3727 entityCollisionContext) {
            if (entityCollisionContext.method_32480() == null) {
                return class_259.method_1073();
            }
        }
        return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
    }

    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        // Acts only when the inherited result is field_5811; every path still returns field_5812.
        var result = super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult);
        if (result == class_1269.field_5811) {
            // Sneaking toggles the position in the client's DEBUG_BLOCKS, so a second such use
            // undoes the first, and returns before any screen is sent.
            if (player.method_18276()) {
                // The set is changed only when field_9236 is true; with it false, sneaking returns
                // field_5812 and does nothing else.
                if (level.field_9236) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                return class_1269.field_5812;
            }
            // Sending happens only when field_9236 is false, and the player is cast to class_3222
            // for it.
            if (!level.field_9236) {
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT)
                        .sendTo((class_3222) player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 world, class_2338 pos, class_2680 pState) {
        // Only when method_8608() is true, and before super is called, the position is removed
        // from DEBUG_BLOCKS so a toggled entry does not remain.
        if(world.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.method_9585(world, pos, pState);
    }
}
