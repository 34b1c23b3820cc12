/*
 * Defines a BaseLightBlock subtype that creates SharplusBlockEntity and ticks it with
 * BaseLightBlockEntity::tick for the BlockEntities.SHARPLUS type. Placement stores the inherited
 * HANGING property, and method_9558 checks support according to it. getLightFacing returns the
 * player's method_5735 direction or its method_10153. Clicks that the parent leaves at field_5811
 * toggle the position in the static TheatricalClient.DEBUG_BLOCKS set or send an OpenScreen packet
 * for GENERIC_DMX, and method_9585 removes the position from that set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.SharplusBlockEntity;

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

public class SharplusBlock extends BaseLightBlock {
    public SharplusBlock() {
        // The builder chain is handed straight to BaseLightBlock. The method_26235 lambda passes
        // its four arguments to Blocks.neverAllowSpawn and nothing else.
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3.0f, 3.0f)
                .method_22488()
                .method_26235(
                        (state, level, pos, type) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, type)
                )
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971)
        );
    }

    /**
     * Creates a new SharplusBlockEntity per call, which method_31645 ticks only for the
     * BlockEntities.SHARPLUS type.
     */
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 blockState) {
        return new SharplusBlockEntity(pos, blockState);
    }

    /**
     * Only the parent's properties are added.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING becomes true either when the clicked face method_8038 is field_11033 or, failing
        // that, when isHanging holds at the placement position.
        return super.method_9605(blockPlaceContext).method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // If HANGING is set, support is whatever isHanging returns. Otherwise the block at
        // method_10074 must not return true from method_26215.
        if (blockState.method_11654(HANGING)) return isHanging(levelReader, blockPos);
        else return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    /**
     * For field_11036 the light faces the player's method_5735 direction. For any other hang
     * direction it faces that direction's method_10153.
     */
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if (hangDirection == class_2350.field_11036){
            return placingPlayer.method_5735();
        } else {
            class_2350 playerFacing = placingPlayer.method_5735();
            return playerFacing.method_10153();
        }
    }

    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // A ticker is returned only when the type is the same object as
        // BlockEntities.SHARPLUS.get(), and null otherwise.
        return blockEntityType == BlockEntities.SHARPLUS.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * Only a class_3727 with a null method_32480 gets the empty class_259.method_1073() shape.
     * Every other context gets the parent's outline.
     */
    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 ctx) {
        // Contexts without an entity get an empty outline
        if (!(ctx instanceof class_3727) || ((class_3727)ctx).method_32480() != null)
            return super.method_26159(blockState, blockGetter, blockPos, ctx);
        return class_259.method_1073();
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The parent's result is checked but never returned. Whether or not it was field_5811, the
        // method ends with field_5812.
        if (super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811) {
            // The client toggles the debug highlight when sneaking, and the server sends the DMX
            // screen when the player does not sneak.
            if (level.field_9236) {
                // Where field_9236 is true, only sneaking clicks toggle; non-sneaking clicks on
                // that side do nothing here.
                if (player.method_18276()) {
                    // A present position is removed and an absent one is added, so the set flips
                    // per sneaking click.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
            } else if (!player.method_18276()) {
                // Sent for non-sneaking clicks where field_9236 is false. The cast throws
                // ClassCastException if the player is not a class_3222.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((class_3222) player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 pos, class_2680 state) {
        // The position is removed only when method_8608 is true, and before the inherited
        // method_9585 runs, so a later block at the same position is not already in the set.
        if (level.method_8608()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.method_9585(level, pos, state);
    }
}
