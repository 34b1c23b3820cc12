/*
 * Defines a BaseLightBlock subclass for x8par_warmBlockEntity, attaching
 * BaseLightBlockEntity::tick only to the x8PAR_WARM entity type. Placement stores HANGING, and
 * method_9558 uses it to choose between isHanging and a non-empty-block-below test. On use, once
 * the parent returns field_5811, a sneaking player on the client toggles the position in
 * TheatricalClient.DEBUG_BLOCKS. A non-sneaking player on the server is sent an OpenScreen for
 * GENERIC_PAN_TILT. method_9585 clears the position from DEBUG_BLOCKS on the client.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.x8par_warmBlockEntity;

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

public class x8par_warmBlock extends BaseLightBlock {

    public x8par_warmBlock() {
        // The purple, red and white classes pass an identical chain; a change to any call here
        // leaves the four blocks different unless repeated.
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3f, 3f)
                .method_22488()
                .method_26235(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn)
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        // Each call builds a new x8par_warmBlockEntity from the given position and state, so this
        // override never returns null despite its annotation.
        return new x8par_warmBlockEntity(blockPos, blockState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // Example: with method_8038() equal to field_11033, HANGING is set true without calling
        // isHanging, because the || short-circuits.
        return (class_2680) super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 ||
                        isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        if(blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        // A non-hanging state needs the block at blockPos.method_10074() to be non-empty by
        // method_26215; once that block is empty, this returns false.
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // hangDirection field_11036 returns the player's method_5735 unchanged; only other hang
        // directions are remapped below.
        if(hangDirection == class_2350.field_11036) return placingPlayer.method_5735();
        class_2350 placingDirection = placingPlayer.method_5735();
        if(placingDirection.method_10166() == class_2350.class_2351.field_11048) {
            if(placingDirection == class_2350.field_11039) return class_2350.field_11035;
            // Every value on the field_11048 axis other than field_11039 ends here as field_11043.
            return class_2350.field_11043;
        }else {
            if(placingDirection == class_2350.field_11035) return class_2350.field_11039;
            return class_2350.field_11034;
        }
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // Only the x8PAR_WARM type gets BaseLightBlockEntity::tick; any other type gets null, so
        // this must match the entity made in method_10123.
        return blockEntityType == BlockEntities.x8PAR_WARM.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext) {
        // This branch needs both conditions: a class_3727 context and a null method_32480(); then
        // the method_1073 shape replaces the parent's.
        if(collisionContext instanceof class_3727 entityCollisionContext && entityCollisionContext.method_32480() == null) {
            return class_259.method_1073();
        }
        return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
    }

    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        // Acts only when the parent returned field_5811. The client side always returns
        // field_5812 without sending anything.
        if(super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult) == class_1269.field_5811) {
            // Sneaking toggles the position in the client's DEBUG_BLOCKS and returns early, so the
            // screen is not opened.
            if(player.method_18276()) {
                if(level.field_9236) {
                    // Present positions are removed and absent ones added, so two sneaking uses in
                    // a row leave DEBUG_BLOCKS as it was.
                    if(TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    }else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                return class_1269.field_5812;
            }
            // The cast to class_3222 relies on this server-only check.
            if(!level.field_9236) {
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        if(levelAccessor.method_8608()) {
            // Runs only when method_8608 is true, and before the parent call, so the client drops
            // the position that method_9534 may have added.
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
