/*
 * Provides a light block with a WhiteStrobeBlockEntity that ticks through
 * BaseLightBlockEntity::tick. Placement records HANGING from the clicked side or from isHanging.
 * method_9558 then chooses between the hanging check and requiring a block below that fails
 * method_26215. A plain use sends OpenScreen with GENERIC_PAN_TILT from the server. A sneaking use
 * toggles the position in TheatricalClient.DEBUG_BLOCKS on the client, and method_9585 clears that
 * entry.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.WhiteStrobeBlockEntity;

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

public class WhiteStrobeBlock extends BaseLightBlock {
    public WhiteStrobeBlock() {
        // All four spawn-check arguments go unchanged to Blocks.neverAllowSpawn.
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3f, 3f)
                .method_22488()
                .method_26235((state, world, pos, entityType) -> Blocks.neverAllowSpawn(state, world, pos, entityType))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971)
        );
    }

    /**
     * Each block gets its own WhiteStrobeBlockEntity, built from the same position and state.
     */
    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new WhiteStrobeBlockEntity(blockPos, blockState);
    }

    /**
     * Only delegates; the HANGING property set below is inherited rather than added here.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> pBuilder) {
        super.method_9515(pBuilder);
    }

    /**
     * The parent's state is kept with HANGING overwritten. A click whose method_8038 is
     * field_11033 always hangs, and any other click hangs only if isHanging accepts the position.
     */
    @Nullable
    @Override
    public class_2680 method_9605(class_1750 pContext) {
        return super.method_9605(pContext).method_11657(HANGING, pContext.method_8038() == class_2350.field_11033 || isHanging(pContext.method_8045(), pContext.method_8037()));
    }

    /**
     * Support is checked against the HANGING value chosen at placement, so a standing light is
     * tested only against the block at pos.method_10074().
     */
    @Override
    public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        if (state.method_11654(HANGING)) {
            return isHanging(world, pos);
        }
        else {
            return !world.method_8320(pos.method_10074()).method_26215();
        }
    }

    /**
     * For field_11036 the player's method_5735 passes through. For any other hangDirection,
     * field_11034 yields field_11043, field_11043 yields field_11034, another field_11048
     * direction yields field_11035, and the rest yield field_11039.
     */
    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        class_2350 facing = placingPlayer.method_5735();
        if (facing.method_10166() == class_2350.class_2351.field_11048) {
            if (facing == class_2350.field_11034) {
                return class_2350.field_11043;
            }
            return class_2350.field_11035;
        }
        if (facing == class_2350.field_11043) {
            return class_2350.field_11034;
        }
        return class_2350.field_11039;
    }

    /**
     * A ticker is returned only for WHITE_STROBE; other types get null.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.WHITE_STROBE.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * A class_3727 context with a null method_32480 collides with class_259.method_1073(); all
     * other contexts use the parent's shape.
     */
    @Override
    public class_265 method_26159(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        if(pContext instanceof class_3727 collisionContext){
            if(collisionContext.method_32480() == null){
                return class_259.method_1073();
            }
        }
        return super.method_26159(pState, pLevel, pPos, pContext);
    }

    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_1268 hand, class_3965 hitResult) {
        class_1269 result = super.method_9534(blockState, level, blockPos, player, hand, hitResult);
        // Only unhandled clicks continue past this point.
        if(result == class_1269.field_5811){
            // Sneaking toggles the client's debug marker and stops before the screen opens.
            if(player.method_18276()){
                if(level.field_9236){
                    // Each sneak click flips the same position in or out.
                    if(TheatricalClient.DEBUG_BLOCKS.contains(blockPos)){
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    }else{
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                }
                return class_1269.field_5812;
            }
            // The player cast below relies on running on the server.
            if(!level.field_9236){
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) player);
            }
        }
        // Reached after a server send, after a client click that did nothing, or when the parent's
        // result was not field_5811; each of these returns field_5812.
        return class_1269.field_5812;
    }

    /**
     * Clearing the marker before the parent call keeps DEBUG_BLOCKS from holding a position whose
     * block is gone.
     */
    @Override
    public void method_9585(class_1936 pLevel, class_2338 pPos, class_2680 pState) {
        if(pLevel.method_8608()){
            TheatricalClient.DEBUG_BLOCKS.remove(pPos);
        }
        super.method_9585(pLevel, pPos, pState);
    }
}
