/*
 * Defines a light block whose positions each hold a Par1000OrangeBlockEntity, ticked through
 * BaseLightBlockEntity.tick. HANGING is fixed at placement and then decides how method_9558 checks
 * support. A click goes to the base class first and is handled here only if the base result is
 * field_5811. Sneaking toggles the position in TheatricalClient.DEBUG_BLOCKS, and otherwise a
 * GENERIC_PAN_TILT screen is sent. method_9585 takes the position back out of that shared set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.Par1000OrangeBlockEntity;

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
 * The HANGING property, isHanging and the base click, shape and removal handling are inherited
 * from BaseLightBlock.
 */
public class Par1000OrangeBlock extends BaseLightBlock {

    public Par1000OrangeBlock(){
        // The spawn predicate simply delegates to Blocks.neverAllowSpawn with the same four
        // arguments.
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3f, 3f)
                .method_22488()
                .method_26235((state, level, pos, type) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, type))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each position gets a new entity. It is only ticked if its type matches
        // BlockEntities.PAR1000_ORANGE in method_31645.
        return new Par1000OrangeBlockEntity(pos, state);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // No properties are added here, so HANGING has to be one that a supertype registers.
        super.method_9515(builder);
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is true when method_8038 equals field_11033. For any other clicked face, it is
        // whatever isHanging returns for the context's level and position.
        return super.method_9605(blockPlaceContext).method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // A hanging state passes or fails by isHanging alone.
        if(blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        // Otherwise the light survives only while the state at blockPos.method_10074() is not
        // method_26215.
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // With hangDirection field_11036, the light faces the same way as the placing player.
        if(hangDirection == class_2350.field_11036)
            return placingPlayer.method_5735();
        class_2350 playerFacing = placingPlayer.method_5735();
        // For other hang directions, a facing on axis field_11048 is remapped: field_11039 to
        // field_11035 and the other value to field_11043.
        if(playerFacing.method_10166() == class_2350.class_2351.field_11048){
            if(playerFacing == class_2350.field_11039){
                return class_2350.field_11035;
            } else {
                return class_2350.field_11043;
            }
        }
        // Off that axis, field_11035 maps to field_11039 and everything else maps to field_11034.
        // For example, field_11043 yields field_11034.
        if(playerFacing == class_2350.field_11035){
            return class_2350.field_11039;
        } else {
            return class_2350.field_11034;
        }
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // Only PAR1000_ORANGE gets a ticker, and the lambda's cast needs those entities to be
        // BaseLightBlockEntity instances.
        return blockEntityType == BlockEntities.PAR1000_ORANGE.get() ? (world, pos, blockState, blockEntity) -> BaseLightBlockEntity.tick(world, pos, blockState, (BaseLightBlockEntity) blockEntity) : null;
    }

    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext) {
        // A class_3727 context with a null method_32480 gets class_259.method_1073(). Any other
        // context uses the base shape.
        if(collisionContext instanceof class_3727 context && context.method_32480() == null)
            return class_259.method_1073();
        return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
    }

    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        // Only runs when the base class passed on the click (field_5811).
        if(super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult) == class_1269.field_5811) {
            // Sneaking toggles this position in the client's DEBUG_BLOCKS instead of opening the
            // screen, so one click adds it and the next removes it.
            if (player.method_18276()) {
                // The toggle happens only where level.field_9236 is true.
                if (level.field_9236) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                // Returning here on both sides means a sneaking click does not fall through to the
                // screen.
                return class_1269.field_5812;
            }
            // The screen is sent only where level.field_9236 is false, and the player is cast to
            // class_3222 there.
            if (!level.field_9236) {
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
            }
        }
        // This method gives field_5812 whatever the base class returned.
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 blockPos, class_2680 blockState) {
        // Removal from DEBUG_BLOCKS happens only while method_8608 is true, and it runs before
        // super.
        if(level.method_8608())
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        super.method_9585(level, blockPos, blockState);
    }
}
