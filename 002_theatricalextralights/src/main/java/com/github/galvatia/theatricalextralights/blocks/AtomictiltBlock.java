/*
 * A placeable light block whose state records whether it hangs, and which creates an
 * AtomictiltBlockEntity ticked through BaseLightBlockEntity::tick. Placement sets HANGING, and
 * method_9558 checks support according to that flag. Using the block toggles its position in the
 * static TheatricalClient.DEBUG_BLOCKS collection on the client, or sends the generic DMX screen
 * from the server. method_9585 removes the position from that collection again.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.AtomictiltBlockEntity;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;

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

@SuppressWarnings("deprecation")
public class AtomictiltBlock extends BaseLightBlock {
    public AtomictiltBlock(){
        // The spawn predicate lambda forwards its four arguments unchanged to
        // Blocks.neverAllowSpawn.
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F,3.0F).method_22488().method_26235((state, getter, pos, entityType) -> Blocks.neverAllowSpawn(state, getter, pos, entityType)).method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        return new AtomictiltBlockEntity(blockPos, blockState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Adds no properties of its own, so the state holds exactly what the base class declares,
        // including the HANGING property used below.
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is true when method_8038() is class_2350.field_11033 or when isHanging reports
        // support at the target position; otherwise it is false.
        return super.method_9605(blockPlaceContext).method_11657(HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // A hanging block defers to isHanging. A standing one needs the block at
        // blockPos.method_10074() not to report method_26215().
        if (blockState.method_11654(HANGING)){
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 player) {
        // For field_11036 the light takes the player's method_5735() as it is; for any other hang
        // direction it takes the opposite through method_10153().
        if (hangDirection == class_2350.field_11036){
            return player.method_5735();
        }
        class_2350 motionDirection = player.method_5735();
        return motionDirection.method_10153();
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // Only this block's own entity type gets a ticker; any other type yields null and is not
        // ticked.
        return blockEntityType == BlockEntities.ATOMICTILT.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 blockState, class_1922 blockGetter, class_2338 blockPos, class_3726 collisionContext) {
        // An entity collision context whose method_32480() is null gets class_259.method_1073()
        // instead of the base shape.
        if(collisionContext instanceof class_3727 entityCollisionContext && entityCollisionContext.method_32480() == null){
            return class_259.method_1073();
        }
        return super.method_26159(blockState, blockGetter, blockPos, collisionContext);
    }

    @Override
    public class_1269 method_9534(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_1268 interactionHand, class_3965 blockHitResult) {
        // Only when the base class passes the interaction does this run: sneaking on the client
        // toggles the debug marker, and without sneaking the server opens the DMX screen.
        if(super.method_9534(blockState, level, blockPos, player, interactionHand, blockHitResult) == class_1269.field_5811){
            if(level.field_9236){
                if(player.method_18276()){
                    if(TheatricalClient.DEBUG_BLOCKS.contains(blockPos)){
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(blockPos);
                    }
                    return class_1269.field_5812;
                }
            } else if(!player.method_18276()){
                // The cast expects the server-side player to be a class_3222. A sneaking use on
                // the server sends nothing.
                new OpenScreen(blockPos, TheatricalScreen.GENERIC_DMX).sendTo((class_3222) player);
            }
        }
        // Every path returns class_1269.field_5812, including the one where the base class already
        // handled the use.
        return class_1269.field_5812;
    }

    public boolean method_9498(class_2680 blockState) {
        return true;
    }

    public boolean method_9542(class_2680 state) {
        return true;
    }

    @Override
    public void method_9585(class_1936 level, class_2338 blockPos, class_2680 blockState) {
        if(level.method_8608()){
            // Clears any marker toggled in method_9534 so the position does not linger in the
            // shared collection; super then runs on both sides.
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(level, blockPos, blockState);
    }

}
