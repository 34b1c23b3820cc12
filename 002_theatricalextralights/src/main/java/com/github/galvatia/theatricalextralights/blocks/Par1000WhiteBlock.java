/*
 * Defines a PAR1000 white light block that can be mounted hanging or standing and is backed by a
 * ticking block entity. At placement the inherited HANGING property is chosen, and the survival
 * check branches on that stored value. Only the PAR1000_WHITE entity type is given the shared
 * tick. A normal use asks the server to open the GENERIC_PAN_TILT screen for the player, while a
 * sneaking use toggles the position in the client's DEBUG_BLOCKS set. Breaking the block removes
 * the position from that set on the client.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.Par1000WhiteBlockEntity;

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

public class Par1000WhiteBlock extends BaseLightBlock {

    public Par1000WhiteBlock(){
        // Needs the correct tool to drop and has strength 3.0 for hardness and resistance. It is
        // non-opaque, and neverAllowSpawn decides spawning on it. Map color, sound group and
        // piston behavior are fixed constants.
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488()
                .method_26235((pState, pLevel, pPos, pEntityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(pState, pLevel, pPos, pEntityType))
                .method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }
    /**
     * Every placed block gets a fresh Par1000WhiteBlockEntity; ticking for it is supplied by
     * method_31645.
     */
    @Nullable
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new Par1000WhiteBlockEntity(blockPos, blockState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Passes straight to the parent, so the state definition is exactly BaseLightBlock's,
        // HANGING included.
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is forced true if the player clicked a block's underside (clicked face DOWN);
        // otherwise isHanging on the target position decides. The rest of the state comes
        // unchanged from the parent.
        return super.method_9605(blockPlaceContext)
            .method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 ||
                isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // Which support counts depends on HANGING, so placement and this check stay consistent.
        // Hanging defers to isHanging, and standing needs a non-air block directly underneath.
        // Example: a standing light loses support once the block below it becomes air.
        if(blockState.method_11654(HANGING)){
            return isHanging(levelReader, blockPos);
        }else{
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    /**
     * For hangDirection UP, the returned facing equals the player's horizontal facing. For any
     * other hangDirection, it is remapped by axis.
     */
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 player){
        if(hangDirection == class_2350.field_11036){
            return player.method_5735();
        }
        class_2350 placeDirection = player.method_5735();
        // A horizontal facing lies on X or Z, so these four returns are exhaustive. On X, WEST
        // gives SOUTH and EAST gives NORTH; on Z, SOUTH gives WEST and NORTH gives EAST.
        if(placeDirection.method_10166() == class_2350.class_2351.field_11048){

            if(placeDirection == class_2350.field_11039){
                return class_2350.field_11035;
            }else{
                return class_2350.field_11043;
            }
        }else{
            if(placeDirection == class_2350.field_11035){
                return class_2350.field_11039;
            }else{
                return class_2350.field_11034;
            }
        }
    }

    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // Returns the common BaseLightBlockEntity tick for PAR1000_WHITE and null for any other
        // type, which leaves that type without a ticker.
        return blockEntityType == BlockEntities.PAR1000_WHITE.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext){
        // The empty shape is returned only when the context is entity-based yet holds no entity.
        // All other queries use the parent's shape.
        if(collisionContext instanceof class_3727 entityCollisionContext){
            if(entityCollisionContext.method_32480() == null){
                return class_259.method_1073();
            }
        }
        return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
    }

    @Override
    public class_1269 method_9534(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer, class_1268 pHand, class_3965 pHit) {
        // Acts only when the parent passes, so the parent's handling takes priority.
        if(super.method_9534(pState, pLevel, pPos, pPlayer, pHand, pHit) == class_1269.field_5811){
            // Sneaking toggles this position in the client's DEBUG_BLOCKS instead of opening the
            // screen.
            if(pPlayer.method_18276()){
                // The toggle runs only where DEBUG_BLOCKS exists, on the client. The server path
                // leaves it alone and still reports success.
                if(pLevel.field_9236){
                    // If the position is present it is removed, otherwise it is added, so repeated
                    // sneak-uses alternate the mark on and off.
                    if(TheatricalClient.DEBUG_BLOCKS.contains(pPos)){
                        TheatricalClient.DEBUG_BLOCKS.remove(pPos);
                    }else{
                        TheatricalClient.DEBUG_BLOCKS.add(pPos);
                    }
                }
                return class_1269.field_5812;
            }
            if(!pLevel.field_9236){
                // The screen packet is sent server-side only, to the using player cast to the
                // server player type.
                new OpenScreen(pPos, TheatricalScreen.GENERIC_PAN_TILT).sendTo((class_3222) pPlayer);
            }
        }
        // Returned on every path out of this branch and also when the parent did not pass. The
        // caller therefore always sees SUCCESS, even if the parent returned something else.
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 pLevel, class_2338 pPos, class_2680 pState) {
        if(pLevel.method_8608()){
            // Clearing the entry on the client when the block breaks keeps a position-keyed mark
            // from carrying over to whatever occupies that spot next. The parent then runs its own
            // break handling.
            TheatricalClient.DEBUG_BLOCKS.remove(pPos);
        }
        super.method_9585(pLevel, pPos, pState);
    }
}
