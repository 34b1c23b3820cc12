/*
 * Defines a strobe light block that creates a StrobeBlockEntity and ticks it through
 * BaseLightBlockEntity::tick only for the STROBE type. The HANGING flag set at placement decides
 * whether method_9558 tests isHanging or the state at method_10074(). After the parent answers
 * field_5811, interaction branches on side first and sneak second, and method_9585 clears the
 * client-side DEBUG_BLOCKS entry when the block goes.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.StrobeBlockEntity;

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
 * Strobe light block.
 * Same physics and interaction as Source4Block.
 * Uses StrobeBlockEntity.
 */
public class StrobeBlock extends BaseLightBlock {

    public StrobeBlock() {
        // One builder chain sets all properties, and the spawn lambda hands its four arguments
        // unchanged to Blocks.neverAllowSpawn.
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
        // A new StrobeBlockEntity is returned for every call; null never comes back here.
        return new StrobeBlockEntity(pos, state);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Adds nothing, so HANGING and any other state properties come only from the parent.
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // Example: clicking face field_11033 stores HANGING true at once; any other face stores
        // whatever isHanging reports for method_8037().
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 ||
                        isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // A hanging strobe stays only while isHanging holds; a standing one needs the state below
        // it to have method_26215 false.
        if (blockState.method_11654(HANGING))
            return isHanging(levelReader, blockPos);
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if (hangDirection == class_2350.field_11036)
            return placingPlayer.method_5735();
        // Trace for d: field_11039 yields field_11035 and the rest of axis field_11048 yields
        // field_11043; off that axis field_11035 yields field_11039 and all else field_11034.
        class_2350 d = placingPlayer.method_5735();
        if (d.method_10166() == class_2350.class_2351.field_11048)
            return d == class_2350.field_11039 ? class_2350.field_11035 : class_2350.field_11043;
        return d == class_2350.field_11035 ? class_2350.field_11039 : class_2350.field_11034;
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // Compared by reference with BlockEntities.STROBE.get(); a different type gets null and no
        // ticker, on either side.
        return blockEntityType == BlockEntities.STROBE.get()
                ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext) {
        // Only a class_3727 context whose method_32480() is null gets class_259.method_1073();
        // everything else uses the parent's shape.
        if (collisionContext instanceof class_3727 ecc && ecc.method_32480() == null)
            return class_259.method_1073();
        return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
    }

    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos,
                                  class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        if (super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult) == class_1269.field_5811) {
            // The side is tested before the sneak here. The client toggles DEBUG_BLOCKS only on a
            // sneak, and the server sends the screen only without one. Every other path falls
            // through to field_5812, giving the same outcomes as Source4Block's sneak-first order.
            if (level.field_9236) {
                if (player.method_18276()) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                    return class_1269.field_5812;
                }
            } else if (!player.method_18276()) {
                // The class_3222 cast relies on this branch running only on the server, where the
                // player is expected to have that type.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
            }
            return class_1269.field_5812;
        }
        // A non-field_5811 answer from the parent is still replaced by field_5812.
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        if (levelAccessor.method_8608()) {
            // Entries are only added on the client branch, so removal happens there too, before
            // the parent's method_9585.
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
