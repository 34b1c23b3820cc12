/*
 * Defines a light block backed by SpinnerBlockEntity whose jet height survives a pick and a later
 * placement. method_9574 writes the height into the item's tag under "JetHeight", and method_9567
 * reads it back into the new block entity. HANGING placement, isHanging support checks, facing and
 * a SPINNER-only ticker shape the block in the world. A non-sneaking interaction that the parent
 * answers with field_5811 makes the server send an OpenExtraLightsScreenPacket for WATER_GENERIC,
 * while a sneak toggles the position in TheatricalClient.DEBUG_BLOCKS on the client.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.SpinnerBlockEntity;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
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

public class SpinnerBlock extends BaseLightBlock {
    public SpinnerBlock() {
        // The spawn lambda only forwards state, getter, pos and entityType to
        // Blocks.neverAllowSpawn; all other properties are fixed in this chain.
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3.0F, 3.0F)
                .method_22488()
                .method_26235((state, getter, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, getter, pos, entityType))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each call builds a new SpinnerBlockEntity, so the override never returns null.
        return new SpinnerBlockEntity(pos, state);
    }

    // The picked item carries the jet height of the block entity
    @Override
    public class_1799 method_9574(class_1922 level, class_2338 pos, class_2680 state) {
        class_1799 stack = super.method_9574(level, pos, state);
        // If the entity at pos is not a SpinnerBlockEntity, including when there is none, the
        // stack from super comes back untouched.
        if (level.method_8321(pos) instanceof SpinnerBlockEntity be) {
            // The key "JetHeight" must match the one method_9567 reads; otherwise a picked block
            // would place without its stored height.
            stack.method_7948().method_10548("JetHeight", be.getJetHeight());
        }
        return stack;
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state,
                            @Nullable class_1309 placer,
                            class_1799 stack) {
        // super runs before the height is read, so the parent's placement handling is done first.
        super.method_9567(level, pos, state, placer, stack);
        // A stack failing method_7985 skips the lookup entirely, and method_7969 is only read once
        // that test passes.
        if (stack.method_7985() && level.method_8321(pos) instanceof SpinnerBlockEntity be) {
            // A tag without the key leaves the new entity with whatever height it was constructed
            // with.
            if (stack.method_7969().method_10545("JetHeight")) {
                // Example: a block picked with jet height 3 gives a stack whose "JetHeight" is 3,
                // and placing that stack calls setJetHeight(3).
                be.setJetHeight(stack.method_7969().method_10583("JetHeight"));
            }
        }
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING becomes true for a click on face field_11033, or else when isHanging holds at
        // method_8037(); the face test short-circuits the call.
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // Hanging blocks depend on isHanging alone, while standing ones need the state at
        // blockPos.method_10074() to have method_26215 false.
        if (blockState.method_11654(HANGING))
            return isHanging(levelReader, blockPos);
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // Only field_11036 passes the player's method_5735 through unchanged.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        class_2350 directionPlaced = placingPlayer.method_5735();
        // Example: directionPlaced field_11039 on axis field_11048 maps to field_11035, the rest
        // of that axis maps to field_11043, and off-axis field_11035 maps to field_11039 with
        // anything else giving field_11034.
        if (directionPlaced.method_10166() == class_2350.class_2351.field_11048) {
            return directionPlaced == class_2350.field_11039 ? class_2350.field_11035 : class_2350.field_11043;
        }
        return directionPlaced == class_2350.field_11035 ? class_2350.field_11039 : class_2350.field_11034;
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // The ticker is tied by identity to the SPINNER type; every other type receives null and
        // is not ticked.
        return blockEntityType == BlockEntities.SPINNER.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext) {
        // Only an entity context whose method_32480() is null gets the class_259.method_1073()
        // shape; other contexts use the parent's.
        if (collisionContext instanceof class_3727 entityCollisionContext) {
            if (entityCollisionContext.method_32480() == null) {
                return class_259.method_1073();
            }
        }
        return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
    }

    // Sneak-click toggles debug rendering; otherwise opens the extra-lights water screen
    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos,
                                  class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        // Whatever the parent returns, this method answers field_5812, so its non-field_5811
        // results are never passed on.
        if (super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult) == class_1269.field_5811) {
            if (player.method_18276()) {
                if (level.field_9236) {
                    // contains picks remove or add, flipping this position's entry on each
                    // client-side sneak-click.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                return class_1269.field_5812;
            }
            // The cast to class_3222 assumes the server-side player has that type; any other type
            // would throw ClassCastException.
            if (!level.field_9236) {
                // Tell the client to open the screen
                new OpenExtraLightsScreenPacket(blockPos,
                        TheatricalExtraLightsScreens.WATER_GENERIC)
                        .sendTo((class_3222) player);
            }
            return class_1269.field_5812;
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        // DEBUG_BLOCKS entries come only from the client branch above, so they are cleared there
        // before the parent's method_9585.
        if (levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
