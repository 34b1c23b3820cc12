/*
 * Defines a BaseLightBlock subtype whose block entity is RGBBarBlockEntity and whose ticker is
 * BaseLightBlockEntity::tick. Placement sets the inherited HANGING property, and method_9558 reads
 * it to choose between the isHanging check and a check of the block at method_10074. Right-clicks
 * go to the parent method_9534 first. Only when it returns field_5811 does this class toggle the
 * position in TheatricalClient.DEBUG_BLOCKS or send an OpenScreen packet for GENERIC_PAN_TILT.
 * method_9585 removes the position from that same static set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.RGBBarBlockEntity;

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

public class RGBbarBlock extends BaseLightBlock {
    /**
     * The settings chain is passed unchanged to the BaseLightBlock constructor. The method_26235
     * lambda forwards its four arguments to Blocks.neverAllowSpawn and adds no logic of its own.
     */
    public RGBbarBlock() {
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
     * Builds a new RGBBarBlockEntity for the given position and state on every call. method_31645
     * below attaches a ticker only when the entity's type is BlockEntities.RGB_BAR.
     */
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 blockState) {
        return new RGBBarBlockEntity(pos, blockState);
    }

    /**
     * Only the inherited call runs, so this block declares no state properties beyond those
     * BaseLightBlock registers.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // The || short-circuits. When the clicked face method_8038 equals field_11033, HANGING is
        // true without calling isHanging; otherwise isHanging on the level and position decides.
        return super.method_9605(blockPlaceContext).method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // A hanging state stays valid only while isHanging still holds. A standing state needs the
        // block at method_10074 of the position to return false from method_26215.
        if (blockState.method_11654(HANGING)) return isHanging(levelReader, blockPos);
        else return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    /**
     * Only a hangDirection of field_11036 returns the player's method_5735 direction as is. Any
     * other hang direction maps that facing through the axis test below to one of four fixed
     * constants.
     */
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        } else {
            // Hanging bars are turned sideways to the player's facing
            class_2350 playerFacing = placingPlayer.method_5735();
            if (playerFacing.method_10166() == class_2350.class_2351.field_11048) {
                // On the field_11048 axis, field_11039 gives field_11035 and the other facing
                // gives field_11043.
                if (playerFacing == class_2350.field_11039) {
                    return class_2350.field_11035;
                } else {
                    return class_2350.field_11043;
                }
            } else {
                // Off that axis, a facing of field_11035 returns field_11039 and any other facing
                // returns field_11034.
                if (playerFacing == class_2350.field_11035) {
                    return class_2350.field_11039;
                } else {
                    return class_2350.field_11034;
                }
            }
        }
    }

    /**
     * Returns BaseLightBlockEntity::tick only when the requested type is the same object as
     * BlockEntities.RGB_BAR.get(). Any other type gets null, whatever the level.
     */
    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.RGB_BAR.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * Only a class_3727 context whose method_32480 returns null reaches the empty
     * class_259.method_1073() shape. Any other context type, or one with a non-null method_32480,
     * gets the inherited outline.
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
        // If the parent returns anything other than field_5811, this call ends here with
        // field_5812. That lets the parent's own handling take priority over the debug toggle and
        // the screen.
        if (super.method_9534(state, level, pos, player, hand, hit) != class_1269.field_5811) return class_1269.field_5812;
        // Sneaking toggles this position in the client-side debug set; otherwise the server sends
        // the pan/tilt screen packet, which needs the player cast to a server player.
        if (player.method_18276()) {
            // A sneaking click changes DEBUG_BLOCKS only where field_9236 is true. Where it is
            // false, the click does nothing here but still returns field_5812.
            if (level.field_9236) {
                // A position already in the set is removed, otherwise it is added, so two sneaking
                // clicks leave the set as it started.
                if (TheatricalClient.DEBUG_BLOCKS.contains(pos)){
                    TheatricalClient.DEBUG_BLOCKS.remove(pos);
                } else {
                    TheatricalClient.DEBUG_BLOCKS.add(pos);
                }
            }
        } else if (!level.field_9236) {
            // Sent only for non-sneaking clicks where field_9236 is false. The cast throws
            // ClassCastException if that player is not a class_3222.
            new OpenScreen(pos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
        }
        // Every path past the early return ends here, including clicks where neither branch acted.
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 pos, class_2680 state) {
        // The position is dropped from the static set before the parent's method_9585 runs, and
        // only when method_8608 is true. A later block placed at the same position therefore does
        // not start out already in the set.
        if (level.method_8608()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.method_9585(level, pos, state);
    }
}
