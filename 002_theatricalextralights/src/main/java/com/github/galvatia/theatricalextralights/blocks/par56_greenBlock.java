/*
 * Sets up a light block over BaseLightBlock that creates its own block entity and ticks it through
 * BaseLightBlockEntity::tick. Placement records HANGING, and method_9558 reads it back to pick a
 * support check. Interaction calls the base handler first. It then toggles the position in the
 * shared static TheatricalClient.DEBUG_BLOCKS set or sends an OpenScreen packet, and method_9585
 * drops the position from that set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.par56_greenBlockEntity;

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

public class par56_greenBlock extends BaseLightBlock {

    /**
     * The spawn lambda only passes its four arguments on to Blocks.neverAllowSpawn; the builder
     * result goes to BaseLightBlock unchanged.
     */
    public par56_greenBlock() {
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3.0F, 3.0F)
                .method_22488()
                .method_26235((state, world, pos, type) -> Blocks.neverAllowSpawn(state, world, pos, type)).method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533).method_50012(class_3619.field_15971)
        );
    }

    /**
     * Every call builds a new par56_greenBlockEntity for the given position and state.
     */
    @Nullable
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new par56_greenBlockEntity(blockPos, blockState);
    }
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only delegates, keeping the base properties, HANGING included, in this block's state
        // definition.
        super.method_9515(builder);
    }

    /**
     * Replaces only HANGING on the base state. A method_8038() of field_11033 makes it true and
     * skips isHanging; any other face takes isHanging's result.
     */
    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        return super.method_9605(blockPlaceContext).method_11657(HANGING,
                blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        } else {
            // A standing block requires that the block below not report method_26215; if it
            // reports true, support fails.
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    /**
     * Only a hang direction of field_11036 keeps the placer's method_5735; any other remaps it to
     * one of four fixed facings.
     */
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        } else {
            class_2350 opposite = placingPlayer.method_5735();
            // For axis field_11048, field_11039 becomes field_11035 and anything else becomes
            // field_11043. For any other axis, field_11035 becomes field_11039 and anything else
            // becomes field_11034.
            if (opposite.method_10166() == class_2350.class_2351.field_11048) {
                if (opposite == class_2350.field_11039) {
                    return class_2350.field_11035;
                }
                return class_2350.field_11043;
            } else {
                if (opposite == class_2350.field_11035) {
                    return class_2350.field_11039;
                }
                return class_2350.field_11034;
            }
        }
    }

    /**
     * A reference comparison against BlockEntities.PAR56_GREEN.get(). Any other type gets null and
     * so no ticking, whatever the level.
     */
    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 blockState, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.PAR56_GREEN.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Contexts without an entity get an empty shape
        if (context instanceof class_3727 ec && ec.method_32480() == null) {
            return class_259.method_1073();
        }
        // Contexts with an entity, or contexts that are not class_3727, keep the base shape.
        return super.method_26159(state, level, pos, context);
    }

    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        class_1269 interactionResult = super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult);
        // Any base result other than field_5811, or level.field_9236 being set without
        // method_18276, ends the call here with field_5812.
        if (interactionResult != class_1269.field_5811 || (level.field_9236 && !player.method_18276())) {
            return class_1269.field_5812;
        }
            // When method_18276 holds, the position toggles in DEBUG_BLOCKS where level.field_9236
            // is set, and no screen opens.
            if(player.method_18276()) {
                if (level.field_9236) {
                    // Contains-then-remove-or-add gives a toggle, so two such interactions at one
                    // position leave DEBUG_BLOCKS as before.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                return class_1269.field_5812;
            }
            // Reaching here requires a field_5811 base result, no method_18276 and
            // level.field_9236 unset, so the class_3222 cast happens only in that case.
            new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
        // All paths through this method end with field_5812.
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        if(levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        // The base method_9585 runs next, whether or not the removal took place.
        super.method_9585(levelAccessor, blockPos, blockState);
    }
}
