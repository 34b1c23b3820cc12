/*
 * Makes a light fixture built on BaseLightBlock. It creates a LaserMirrorBlockEntity, ticks it
 * with BaseLightBlockEntity::tick, and sets the inherited HANGING property at placement, so that
 * method_9558 can check support differently for hanging and standing states. Using the block goes
 * to the superclass first. Only a field_5811 result leads on to toggling the position in
 * TheatricalClient.DEBUG_BLOCKS or to sending the GENERIC_PAN_TILT screen, and method_9585 removes
 * the position from that same shared set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.LaserMirrorBlockEntity;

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

public class LaserMirrorBlock extends BaseLightBlock {

    /**
     * The spawn predicate lambda passes all four arguments to Blocks.neverAllowSpawn, so that
     * helper alone decides spawning on this block.
     */
    public LaserMirrorBlock() {
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3f, 3f)
                .method_22488()
                .method_26235((state, level, pos, entity) -> Blocks.neverAllowSpawn(state, level, pos, entity))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new LaserMirrorBlockEntity(blockPos, blockState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Adds no properties of its own, so HANGING, which is read and set below, comes from the
        // inherited property set.
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING becomes true when method_8038() is field_11033 or when isHanging holds for the
        // context's level and position; if neither is true, it is false.
        return super.method_9605(blockPlaceContext).method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        } else {
            // A standing state stays valid only while the state at blockPos.method_10074() does
            // not report method_26215().
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    /**
     * If hangDirection is field_11036, the player's method_5735() is returned as is; any other
     * hangDirection, null included, returns its method_10153().
     */
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        class_2350 playerFacing = placingPlayer.method_5735();
        return playerFacing.method_10153();
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 blockState, class_2591<T> blockEntityType) {
        // The registered type is compared by reference, so only LASER_MIRROR gets the tick method
        // and every other type gets null.
        return blockEntityType == BlockEntities.LASER_MIRROR.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(final class_2680 state, final class_1922 worldIn, final class_2338 pos,
                                        final class_3726 context) {
        // A class_3727 context whose method_32480() is null gets class_259.method_1073(); every
        // other context uses the inherited result.
        if (context instanceof class_3727 && ((class_3727) context).method_32480() == null) {
            return class_259.method_1073();
        }

        return super.method_26159(state, worldIn, pos, context);
    }


    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        // Any superclass result other than field_5811 skips the branches below, but field_5812 is
        // still returned at the end.
        if (super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult) == class_1269.field_5811){
            if (level.field_9236){
                // Sneak-use on the client toggles this position in the client debug set and
                // consumes the click.
                if (player.method_18276()){
                    if (TheatricalClient.DEBUG_BLOCKS.contains(blockPos)){
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                    return class_1269.field_5812;
                }
            } else if (!player.method_18276()){
                // Runs only where level.field_9236 is false and the player is not sneaking; a
                // sneaking player on this side gets no screen, yet the call still reports
                // field_5812.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 blockPos, class_2680 blockState) {
        // DEBUG_BLOCKS stores bare positions, so a mark left here would still match the next block
        // at this position; it is cleared before the superclass runs.
        if (level.method_8608()){
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(level, blockPos, blockState);
    }
}
