/*
 * Light block on BaseLightBlock whose instances each get a Par1000BlockEntity, ticked through
 * BaseLightBlockEntity::tick when the type is BlockEntities.PAR1000. At placement the inherited
 * HANGING flag records whether the light hangs, and later survival checks read that flag.
 * getLightFacing turns the placing player's method_5735 value into the light's facing. Using the
 * block toggles its position in TheatricalClient.DEBUG_BLOCKS (sneaking, client) or sends a
 * GENERIC_PAN_TILT OpenScreen (not sneaking, server), and method_9585 clears the position from
 * that set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.Par1000BlockEntity;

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

public class Par1000Block extends BaseLightBlock {

    /**
     * Spawning on this block is decided by Blocks.neverAllowSpawn, which the lambda calls with
     * every argument it receives.
     */
    public Par1000Block() {
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0f, 3.0f)
                .method_22488()
                .method_26235((blockState, blockGetter, blockPos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(blockState, blockGetter, blockPos, entityType))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new Par1000BlockEntity(blockPos, blockState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    /**
     * The superclass state is kept, and only HANGING is overwritten. It becomes true for a click
     * on a class_2350.field_11033 face (isHanging is then skipped), and otherwise when isHanging
     * reports support at method_8037.
     */
    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        return (class_2680)super.method_9605(blockPlaceContext).method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    /**
     * A HANGING state survives while isHanging holds. A standing state survives while the block at
     * blockPos.method_10074() is not method_26215, so a standing light fails once that block turns
     * method_26215.
     */
    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        }
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    /**
     * Worked mapping for hangDirection other than field_11036: player field_11039 gives
     * field_11035, other field_11048-axis values give field_11043, field_11035 gives field_11039,
     * and the rest give field_11034. For field_11036 the player's value passes through.
     */
    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        if(hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }else{
            class_2350 playerFacing = placingPlayer.method_5735();
            if(playerFacing.method_10166() == class_2350.class_2351.field_11048){
                if(playerFacing == class_2350.field_11039) {
                    return class_2350.field_11035;
                }else {
                    return class_2350.field_11043;
                }
            }else if(playerFacing == class_2350.field_11035){
                return class_2350.field_11039;
            }
            return class_2350.field_11034;
        }
    }

    /**
     * Only BlockEntities.PAR1000 receives BaseLightBlockEntity::tick; other types get null.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.PAR1000.get() ? BaseLightBlockEntity::tick : null;
    }

    /**
     * A class_3727 context with a null method_32480() yields class_259.method_1073(), and all
     * other contexts fall back to the superclass shape.
     */
    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        if(context instanceof class_3727 entityCollisionContext){
            if(entityCollisionContext.method_32480() == null){
                return class_259.method_1073();
            }
        }
        return super.method_26159(state, level, pos, context);
    }

    /**
     * Custom handling runs only when the superclass answers field_5811, and the method returns
     * field_5812 in every case.
     */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if(super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811){
            // Sneak-use toggles this position in the client's DEBUG_BLOCKS and returns before any
            // screen opens.
            if(player.method_18276()){
                if(level.field_9236){
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                return class_1269.field_5812;
            }
            // Only the side with level.field_9236 false sends the packet, casting the player to
            // class_3222.
            if(!level.field_9236){
                new OpenScreen(pos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222)player);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 pos, class_2680 state) {
        // Clearing DEBUG_BLOCKS first leaves no stale position behind once the block is gone from
        // this side.
        if(level.method_8608()){
            TheatricalClient.DEBUG_BLOCKS.remove(pos);
        }
        super.method_9585(level, pos, state);
    }

}
