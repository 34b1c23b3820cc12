/*
 * Defines a light block whose block entity is a MovingVL2CBlockEntity, ticked through
 * BaseLightBlockEntity::tick. Its HANGING value is set at placement from the clicked face or
 * isHanging, and that rule also decides whether the block survives. Clicks are handled only after
 * BaseLightBlock returns class_1269.field_5811. On the client, sneaking toggles the position in
 * TheatricalClient.DEBUG_BLOCKS; on the server, not sneaking sends an OpenScreen packet for
 * GENERIC_DMX. method_9585 removes the position from the debug set when method_8608 is true.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.MovingVL2CBlockEntity;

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

public class MovingVL2CBlock extends BaseLightBlock {
    public MovingVL2CBlock() {
        // Passes 3.0F twice to method_9629 and Blocks::neverAllowSpawn to method_26235, matching
        // the other moving lights in this package.
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488().method_26235(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    @Nullable
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        // Each placement gets its own entity; it ticks only because method_31645 matches
        // MOVING_VL2C.
        return new MovingVL2CBlockEntity(blockPos, blockState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Adds no properties of its own, so HANGING must be registered by BaseLightBlock.
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is true when the clicked face is class_2350.field_11033 or isHanging holds for
        // the target position, and false otherwise.
        return super.method_9605(blockPlaceContext).method_11657(HANGING,
                blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // Hanging states defer to isHanging. Standing states need the state at
        // blockPos.method_10074() to fail method_26215.
        if (blockState.method_11654(HANGING)) return isHanging(levelReader, blockPos);
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // hangDirection field_11036 keeps the player's method_5735 facing; any other hangDirection
        // returns its method_10153, so facing X becomes the opposite of X.
        if (hangDirection == class_2350.field_11036) return placingPlayer.method_5735();
        class_2350 playerFacing = placingPlayer.method_5735();
        return playerFacing.method_10153();
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // Other types get null, so they are not ticked.
        return blockEntityType == BlockEntities.MOVING_VL2C.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // No collision for contexts without an entity
        if (context instanceof class_3727 && ((class_3727) context).method_32480() == null)
            return class_259.method_1073();
        // Entity-less class_3727 contexts got the empty shape above; all other contexts use the
        // base shape.
        return super.method_26159(state, level, pos, context);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // When the base class returns anything other than field_5811, the block still answers
        // field_5812 from the last line.
        if (super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811) {
            if (level.field_9236) {
                if (player.method_18276()) {
                    // A second sneaking click on the same position removes it from the debug set.
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    // Stops the sneaking client click here, with field_5812.
                    return class_1269.field_5812;
                }
            } else if (!player.method_18276()) {
                // The cast to class_3222 relies on field_9236 being false here; a sneaking click
                // does nothing on the server.
                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((class_3222) player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 pLevel, class_2338 pPos, class_2680 pState) {
        // Removes the position only when method_8608 is true, then the base behavior runs.
        if (pLevel.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pPos);
        }
        super.method_9585(pLevel, pPos, pState);
    }
}
