/*
 * Defines a block built on BaseLightBlock that creates BlinderBlockEntity instances and ticks them
 * with the shared BaseLightBlockEntity::tick. method_9605 sets the inherited HANGING flag, and
 * method_9558 then checks support according to that flag. getLightFacing derives the light's
 * facing from the player's method_5735(), mirrored unless the hang direction is field_11036.
 * Interaction defers to the parent first. Only when the parent returns field_5811 does a sneaking
 * client toggle the position in TheatricalClient.DEBUG_BLOCKS, or the server send a pan/tilt
 * OpenScreen packet. method_9585 clears the position from that set on the client.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlinderBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;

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

public class BlinderBlock extends BaseLightBlock {

    /**
     * The settings chain passes 3.0F twice to method_9629 and forwards every spawn check to
     * Blocks.neverAllowSpawn, casting the entity type to class_1299<?> for that call.
     */
    public BlinderBlock() {
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488()
                .method_26235((state, world, pos, entityType) ->
                        dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, world, pos, (class_1299<?>) entityType))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    /**
     * Each call makes a new BlinderBlockEntity bound to the given position and state, whose type
     * must match the one method_31645 checks for ticking.
     */
    @Nullable
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new BlinderBlockEntity(blockPos, blockState);
    }

    /**
     * This only delegates, so the state has the parent's properties and nothing more; HANGING,
     * used below, is inherited rather than registered here.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    /**
     * HANGING becomes true when method_8038() is field_11033 or when isHanging holds at
     * method_8037(). So a different side with isHanging true still gives true, and only both false
     * gives false.
     */
    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 ||
                        isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    /**
     * A HANGING state stays valid only while isHanging holds. A standing state needs the block at
     * blockPos.method_10074() not to report method_26215().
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
     * With hang direction field_11036, the player's method_5735() is returned unchanged.
     */
    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }

        class_2350 playerFacing = placingPlayer.method_5735();
        // Otherwise mirror the player's facing across the diagonal (west <-> south, east <-> north)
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

    /**
     * The level is not checked, so on either side only the type from BlockEntities.BLINDER.get()
     * gets the shared tick; any other type gets null.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 blockState, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.BLINDER.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * A class_3727 context whose method_32480() is null gets the empty shape from
     * class_259.method_1073(). Every other context, including ones that are not class_3727, gets
     * the parent's shape.
     */
    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext) {
        if (collisionContext instanceof class_3727 entityCollisionContext &&
                (entityCollisionContext.method_32480() == null)) {
            return class_259.method_1073();
        } else {
            return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
        }
    }

    /**
     * The branches run only if the parent returned field_5811. The method returns field_5812
     * whatever the parent returned.
     */
    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        if (super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult) == class_1269.field_5811) {
            // Sneaking toggles this position in the client's debug set instead of opening the
            // pan/tilt screen.
            if (player.method_18276()) {
                // A sneaking click on the server side does nothing, because the debug set is only
                // touched where field_9236 is true.
                if (level.field_9236) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
            } else if (!level.field_9236) {
                // The screen packet is sent on the server side only. That is why the player can be
                // cast to a server player here.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
            }
        }

        return class_1269.field_5812;
    }

    /**
     * On the client the position leaves DEBUG_BLOCKS before the parent runs, so a position toggled
     * on earlier does not stay in the set after this call.
     */
    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        if (levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
