/*
 * Defines a BaseLightBlock subclass whose block entity is a verticalscrollerBlockEntity, ticked by
 * BaseLightBlockEntity::tick when its type matches VERTICALSCROLLER. method_9605 records at
 * placement whether the block hangs, and method_9558 uses that flag to pick which support test
 * applies. method_9534 and method_9585 read and write the static TheatricalClient.DEBUG_BLOCKS
 * set, which is shared across every class that uses it.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.verticalscrollerBlockEntity;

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

public class verticalscrollerBlock extends BaseLightBlock {
    /**
     * Passes the whole settings chain to BaseLightBlock. The lambda casts entityType to
     * class_1299<?> only to fit the signature of Blocks.neverAllowSpawn.
     */
    public verticalscrollerBlock() {
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488()
                .method_26235((state, level, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, (class_1299<?>) entityType)).method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new verticalscrollerBlockEntity(blockPos, blockState);
    }


    /**
     * Only delegates to super, so the state keeps exactly the properties that BaseLightBlock
     * registers, HANGING among them.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // For example, when method_8038 is field_11033, HANGING is set to true without calling
        // isHanging. For any other value, isHanging's answer for method_8045 and method_8037
        // decides it.
        return super.method_9605(blockPlaceContext)
                .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // The stored HANGING flag chooses the rule: isHanging when it is true, otherwise the state
        // at method_10074 must not report method_26215.
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // A field_11036 hang direction returns method_5735 as is; any other hang direction goes
        // through the mapping below.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        var playerFacing = placingPlayer.method_5735();
        // For example, a player whose method_5735 is field_11039 gets field_11035, and any other
        // facing on the field_11048 axis gets field_11043. Off that axis, field_11035 gives
        // field_11039 and anything else gives field_11034.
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
        // The method reference is returned only for the VERTICALSCROLLER type; all other types get
        // null.
        return blockEntityType == BlockEntities.VERTICALSCROLLER.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // A class_3727 whose method_32480 is null yields method_1073. Contexts that fail either
        // check fall through to the parent.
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
        // Handling starts only on a field_5811 result from super. Any other parent result skips
        // it, and the method still returns field_5812.
        if (super.method_9534(state, world, blockPos, playerEntity, hand, blockRayTraceResult) == class_1269.field_5811) {
            if (playerEntity.method_18276()) {
                // With method_18276 true, the set changes only where field_9236 is true, and both
                // sides return field_5812 before reaching the screen branch.
                if (world.field_9236) {
                    // Membership decides the toggle: a present position is removed, and an absent
                    // one is added.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                return class_1269.field_5812;
            }
            if (!world.field_9236) {
                // Runs only where field_9236 is false, and the cast holds only when playerEntity
                // is a class_3222 there.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT)
                        .sendTo((class_3222) playerEntity);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        // Removal is limited to the side where method_8608 is true and happens before super, so no
        // DEBUG_BLOCKS entry outlives this call for blockPos.
        if (levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
