/*
 * Implements the same light block pattern as MovingVL6Block, but for a MovingbarBlockEntity whose
 * ticker is tied to BlockEntities.MOVING_BAR. Placement sets HANGING from the clicked face or
 * isHanging, and the survival check reads that flag to choose between isHanging and a non-air
 * check on the block below. Facing keeps the player's method_5735 direction when hanging from
 * field_11036 and reverses it otherwise. Interaction defers to the base class first; only a
 * field_5811 result leads to the debug toggle in TheatricalClient.DEBUG_BLOCKS or to an OpenScreen
 * packet for TheatricalScreen.GENERIC_DMX. method_9585 removes the position from the debug set.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.MovingbarBlockEntity;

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

public class MovingbarBlock extends BaseLightBlock
{
        public MovingbarBlock(){
                // Same settings chain as the other blocks here: 3f for both method_9629 values,
                // neverAllowSpawn for spawning; a change made only here leaves the blocks
                // inconsistent.
                super(class_4970.class_2251.method_9637().method_29292().method_9629(3f, 3f).method_22488().method_26235(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
        }

        @Nullable
        @Override
        public class_2586 method_10123(class_2338 blockPos, class_2680 blockState){
                // A fresh MovingbarBlockEntity for each position; method_31645 below must compare
                // against the matching registered type, MOVING_BAR, or the entity never ticks.
                return new MovingbarBlockEntity(blockPos,blockState);
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder){
                // Only delegates, so HANGING must already be registered by the base builder for
                // method_9605's method_11657 call to succeed.
                super.method_9515(builder);
        }

        @Nullable
        @Override
        public class_2680 method_9605(class_1750 blockPlaceContext){
                // Placement on class_2350.field_11033 forces HANGING to true without calling
                // isHanging; on any other face the flag is whatever isHanging returns for the
                // target position.
                return super.method_9605(blockPlaceContext).method_11657(BaseLightBlock.HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
        }

        @Override
        public boolean method_9558(class_2680 pState, class_4538 pLevel, class_2338 pPos) {
                // The stored flag, not the current surroundings, decides which rule applies; a
                // standing block fails once method_26215 is true for the state directly below.
                if(pState.method_11654(BaseLightBlock.HANGING)){
                        return isHanging(pLevel, pPos);
                }
                return !pLevel.method_8320(pPos.method_10074()).method_26215();
        }

        @Override
        public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
                // Reversal through method_10153 applies to every hang direction except
                // field_11036.
                if(hangDirection == class_2350.field_11036){
                        return placingPlayer.method_5735();
                } else {
                        class_2350 playerFacing = placingPlayer.method_5735();
                        return playerFacing.method_10153();
                }
        }

        @Nullable
        @Override
        public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType){
                // Returns null for types other than MOVING_BAR, leaving such entities without a
                // ticker.
                return blockEntityType == BlockEntities.MOVING_BAR.get() ? BaseLightBlockEntity::tick : null;
        }
        
        //No collision when the context carries no entity
        @Override
        public class_265 method_26159(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
                // Contexts of another class, or with a non-null method_32480, use the base shape.
                return pContext instanceof class_3727 entityCollisionContext
                        && entityCollisionContext.method_32480() == null
                        ? class_259.method_1073() : super.method_26159(pState, pLevel, pPos, pContext);
        }

        @Override
        public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit)
        {
                // Own handling is reached only on a field_5811 base result; every path, including
                // a different base result, returns field_5812.
                if(super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811)
                {
                        // On the field_9236 side only sneaking has an effect; otherwise nothing
                        // happens there.
                        if(level.field_9236)
                        {
                                if (player.method_18276())
                                {
                                        // Present positions are removed and absent ones added, so
                                        // repeated sneak-uses alternate membership.
                                        if (TheatricalClient.DEBUG_BLOCKS.contains(pos))
                                        {
                                                TheatricalClient.DEBUG_BLOCKS.remove(pos);
                                        }
                                        else
                                        {
                                                TheatricalClient.DEBUG_BLOCKS.add(pos);
                                        }
                                        return class_1269.field_5812;
                                }
                        }
                        else if (!player.method_18276())
                        {
                                // Without sneaking, the server asks the client to open the generic
                                // DMX screen. The cast relies on this branch running only on the
                                // server.
                                new OpenScreen(pos, TheatricalScreen.GENERIC_DMX).sendTo((class_3222) player);
                        }
                }
                // Reached by every path except the client sneak toggle, which returns the same
                // value early.
                return class_1269.field_5812;
        }

        @Override
        public void method_9585(class_1936 level, class_2338 blockPos, class_2680 blockState) {
                // Removes the debug entry only when method_8608 is true, before the base call
                // runs.
                if (level.method_8608()) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                }
                super.method_9585(level, blockPos, blockState);
        }
}
