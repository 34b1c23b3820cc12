/*
 * Defines the light-blue light as a BaseLightBlock subclass with its own block entity and a ticker
 * limited to BlockEntities.x8PAR_LIGHTBLUE. Placement writes the inherited HANGING flag, and
 * method_9558 validates support according to that flag. Use calls the parent first, then either
 * toggles pos in TheatricalClient.DEBUG_BLOCKS or sends an OpenScreen for GENERIC_PAN_TILT, and
 * method_9585 drops pos from that set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.x8par_lightblueBlockEntity;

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

public class x8par_lightblueBlock extends BaseLightBlock {
    public x8par_lightblueBlock() {
        // The constructor passes 3.0F twice to method_9629 and hands
        // dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn to method_26235, the same chain the
        // other colour blocks use.
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488().method_26235(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        // The entity created here must have the type compared in method_31645, or it gets no
        // ticker.
        return new x8par_lightblueBlockEntity( blockPos, blockState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only forwards to the parent, which is where HANGING is registered before method_9605
        // sets it.
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // Placing with method_8038() equal to field_11033 forces HANGING true; otherwise the value
        // depends on isHanging at method_8037().
        return super.method_9605(blockPlaceContext).method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        // When HANGING is false, support means the block at method_10074() is not method_26215;
        // when it is true, only isHanging decides.
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer){
        // Hanging from field_11036 keeps the player's method_5735() as the light facing; every
        // other hangDirection is remapped below.
        if(hangDirection == class_2350.field_11036){
            return placingPlayer.method_5735();
        }
        // When not hanging from above, turn the light sideways relative to the player's facing
        class_2350 facing = placingPlayer.method_5735();
        // Example: a player facing field_11039 gives field_11035, and any other field_11048-axis
        // facing gives field_11043.
        if(facing.method_10166() == class_2350.class_2351.field_11048){
            if(facing == class_2350.field_11039){
                return class_2350.field_11035;
            }
            return class_2350.field_11043;
        }
        if(facing == class_2350.field_11035){
            // Off the field_11048 axis, only field_11035 maps to field_11039 and all other facings
            // end at field_11034.
            return class_2350.field_11039;
        }
        return class_2350.field_11034;
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // Returns BaseLightBlockEntity::tick for the light-blue type regardless of level or state,
        // and null for any other type.
        return blockEntityType == BlockEntities.x8PAR_LIGHTBLUE.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
        public class_265 method_26159(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
    	// Contexts without an entity get no collision
    	if (context instanceof class_3727 entityctx && entityctx.method_32480() == null) {
    	return class_259.method_1073();
    	}
    	// Reached by every context except a class_3727 whose method_32480() is null.
    	return super.method_26159(state, world, pos, context);
    	}

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The parent's method_9534 always runs first, and only its field_5811 result triggers the
        // logic below; the final result is field_5812 either way.
        if(super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811){
            // This checks field_9236 before method_18276. Where field_9236 is true, only a
            // method_18276 use toggles DEBUG_BLOCKS, so a second such use removes pos again.
            if(level.field_9236){
                if(player.method_18276()){
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pos)){
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    }else{
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                    return class_1269.field_5812;
                }
            }else if(!player.method_18276()){
                // Runs where field_9236 is false and method_18276 is false; the cast assumes a
                // class_3222 player on that side.
                new OpenScreen(pos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 pos, class_2680 state) {
        // Only when method_8608() is true is pos removed, before super.method_9585 runs.
        if(level.method_8608()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.method_9585(level, pos, state);
    }
}
