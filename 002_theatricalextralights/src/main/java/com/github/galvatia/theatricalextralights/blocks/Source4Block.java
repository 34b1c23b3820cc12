/*
 * Defines a light block that creates a Source4BlockEntity, ticks it with
 * BaseLightBlockEntity::tick and records whether it hangs. Placement sets HANGING, and method_9558
 * reads that flag to choose the support test. Interaction defers to BaseLightBlock first. On a
 * field_5811 answer it either toggles the position in the shared TheatricalClient.DEBUG_BLOCKS on
 * the client or sends an OpenScreen packet from the server, and method_9585 clears that entry
 * again.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.Source4BlockEntity;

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

/**
 * Source4 light fixture block, backed by Source4BlockEntity.
 */
public class Source4Block extends BaseLightBlock {

    public Source4Block() {
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3.0F, 3.0F)
                .method_22488()
                .method_26235((state, level, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, entityType))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // A fresh Source4BlockEntity is built for each position and state; despite the annotation
        // this override never returns null.
        return new Source4BlockEntity(pos, state);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is true when method_8038 is field_11033 or when isHanging holds at the target
        // position. The || short-circuits, so isHanging is not consulted once the face test
        // passes.
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 ||
                        isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // A hanging block survives only while isHanging still holds. A standing one needs the
        // state at blockPos.method_10074() to have method_26215 false.
        if (blockState.method_11654(HANGING))
            return isHanging(levelReader, blockPos);
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // Only hangDirection field_11036 keeps the player's method_5735 unchanged; every other
        // hang direction is remapped below.
        if (hangDirection == class_2350.field_11036)
            return placingPlayer.method_5735();
        class_2350 d = placingPlayer.method_5735();
        // Example: d = field_11039 lies on axis field_11048 and yields field_11035, and any other
        // direction on that axis yields field_11043. Off that axis, field_11035 yields field_11039
        // and everything else yields field_11034.
        if (d.method_10166() == class_2350.class_2351.field_11048)
            return d == class_2350.field_11039 ? class_2350.field_11035 : class_2350.field_11043;
        return d == class_2350.field_11035 ? class_2350.field_11039 : class_2350.field_11034;
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // The ticker is handed out only when the type is identical to the registered SOURCE_FOUR
        // type; any other type gets null and no ticking. The level side is not checked, so the
        // tick runs on both sides.
        return blockEntityType == BlockEntities.SOURCE_FOUR.get()
                ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext) {
        // Only an entity-based context (class_3727) whose method_32480() is null gets
        // class_259.method_1073(). Every other context, including non-entity ones, gets the
        // parent's shape.
        if (collisionContext instanceof class_3727 ecc && ecc.method_32480() == null)
            return class_259.method_1073();
        return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
    }

    // Right-click opens the pan/tilt screen; sneak-click toggles debug rendering for this block
    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos,
                                  class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        // Every branch returns field_5812, so a non-field_5811 result from the parent is replaced
        // rather than passed on.
        if (super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult) == class_1269.field_5811) {
            if (player.method_18276()) { // isCrouching
                if (level.field_9236) { // level.isClientSide check
                    // contains decides between remove and add, so each sneak-click flips this
                    // position's entry in the static collection.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                return class_1269.field_5812;
            }
            if (!level.field_9236) { // level.isClientSide check
                // The cast to class_3222 relies on the server-side player having that type; any
                // other player object would throw ClassCastException.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
            }
            return class_1269.field_5812;
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        if (levelAccessor.method_8608()) { // isClientSide
            // Entries are only ever added on the client branch of method_9534, so they are cleared
            // there as well, before the parent's method_9585 runs.
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
