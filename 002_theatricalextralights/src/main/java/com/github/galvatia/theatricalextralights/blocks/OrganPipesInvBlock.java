/*
 * Implements the same water light block as OrganPipesBlock, but for OrganPipesInvBlockEntity and
 * the ORGANPIPES_INV ticker type. The "JetHeight" float is written from the entity onto the stack
 * in method_9574 and copied back in method_9567 after the base placement logic. HANGING is written
 * at placement and decides which support check method_9558 applies. Facing is remapped by the same
 * table as OrganPipesBlock. Interaction checks sneaking before the side: a sneaking player always
 * gets field_5812 after an optional debug toggle, and a non-sneaking player on the server side
 * gets an OpenExtraLightsScreenPacket for WATER_MANUAL.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.OrganPipesInvBlockEntity;
import com.github.galvatia.theatricalextralights.net.OpenExtraLightsScreenPacket;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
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

public class OrganPipesInvBlock extends BaseLightBlock
{
    public OrganPipesInvBlock(){
        // Same settings chain as every block in this package: 3f for both method_9629 values and
        // neverAllowSpawn for spawning.
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3f, 3f).method_22488().method_26235(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

        @Nullable
        @Override
        public class_2586 method_10123(class_2338 blockPos, class_2680 blockState){
                // The entity created here is the one the JetHeight methods below cast to and use.
                return new OrganPipesInvBlockEntity(blockPos,blockState);
        }
        
        //Keeps the jet height on the picked item and restores it when the block is placed
        @Override
        public class_1799 method_9574(class_1922 level, class_2338 pos, class_2680 state) {
                // A stack is returned without a JetHeight tag when the entity at pos is of another
                // type.
                class_1799 stack = super.method_9574(level, pos, state);
                if (level.method_8321(pos) instanceof OrganPipesInvBlockEntity organPipesInvBlockEntity) {
                        // The key written here must match the one method_9567 checks, or placing
                        // the block would lose the height.
                        stack.method_7948().method_10548("JetHeight", organPipesInvBlockEntity.getJetHeight());
                }
                return stack;
        }

        @Override
        public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
                // The base logic runs first; the restore below then sets the entity's height.
                super.method_9567(level, pos, state, placer, stack);
                // method_7985 is tested before method_7969 is used, and a missing key leaves the
                // entity's default height in place.
                if (stack.method_7985() && level.method_8321(pos) instanceof OrganPipesInvBlockEntity orgPipesInvEntity && stack.method_7969().method_10545("JetHeight")) {
                        orgPipesInvEntity.setJetHeight(stack.method_7969().method_10583("JetHeight"));
                }
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder){
                // Only delegates, so the HANGING property set in method_9605 has to come from the
                // base builder.
                super.method_9515(builder);
        }

        @Nullable
        @Override
        public class_2680 method_9605(class_1750 blockPlaceContext){
                // HANGING is true for a click on class_2350.field_11033 without calling isHanging;
                // on other faces it follows isHanging for the target position.
                return super.method_9605(blockPlaceContext).method_11657(BaseLightBlock.HANGING, blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
        }

        @Override
        public boolean method_9558(class_2680 pState, class_4538 pLevel, class_2338 pPos) {
                // The stored flag chooses the rule: isHanging for hanging blocks, and a non-air
                // state below (method_26215 false) for standing ones.
                if(pState.method_11654(BaseLightBlock.HANGING)){
                        return isHanging(pLevel, pPos);
                }
                return !pLevel.method_8320(pPos.method_10074()).method_26215();
        }

        @Override
        public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
                // Hanging from field_11036 keeps the player's method_5735 direction; all other
                // cases use the table below.
                if(hangDirection == class_2350.field_11036){
                        return placingPlayer.method_5735();
                } else {
                        class_2350 playerFacing = placingPlayer.method_5735();
                        // On axis field_11048, field_11039 maps to field_11035 and the other value
                        // maps to field_11043.
                        if(playerFacing.method_10166() == class_2350.class_2351.field_11048){
                                if(playerFacing == class_2350.field_11039){
                                        return class_2350.field_11035;
                                }
                                return class_2350.field_11043;
                        }else{
                                // Off that axis, field_11035 maps to field_11039 and everything
                                // else maps to field_11034.
                                if(playerFacing == class_2350.field_11035){
                                        return class_2350.field_11039;
                                }
                                return class_2350.field_11034;
                        }
                }
        }

        @Nullable
        @Override
        public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType){
                // Any type other than ORGANPIPES_INV gets a null ticker.
                return blockEntityType == BlockEntities.ORGANPIPES_INV.get() ? BaseLightBlockEntity::tick : null;
        }
        
        //No collision when the context carries no entity
        @Override
        public class_265 method_26159(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
                // Contexts that are not class_3727, or whose method_32480 is set, use the base
                // shape.
                return pContext instanceof class_3727 entityCollisionContext
                        && entityCollisionContext.method_32480() == null
                        ? class_259.method_1073() : super.method_26159(pState, pLevel, pPos, pContext);
        }

        @Override
        public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit)
        {
                // Runs only on a field_5811 base result; any other base result still ends in
                // field_5812.
                if(super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811)
                {
                        // Sneak-use toggles the client's debug entry and returns before any screen
                        // opens.
                        if (player.method_18276())
                        {
                                // Only the field_9236 side changes DEBUG_BLOCKS; on the other side
                                // a sneaking player gets field_5812 with no packet sent.
                                if(level.field_9236)
                                {
                                        // Flipping membership means two sneak-uses in a row leave
                                        // the set as it was.
                                        if (TheatricalClient.DEBUG_BLOCKS.contains(pos))
                                        {
                                                TheatricalClient.DEBUG_BLOCKS.remove(pos);
                                        }
                                        else
                                        {
                                                TheatricalClient.DEBUG_BLOCKS.add(pos);
                                        }
                                }
                                return class_1269.field_5812;
                        }
                        // Reached only by non-sneaking players; the class_3222 cast relies on
                        // field_9236 being false in this branch.
                        if(!level.field_9236)
                        {
                                new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.WATER_MANUAL).sendTo((class_3222) player);
                        }
                }
                return class_1269.field_5812;
        }

        @Override
        public void method_9585(class_1936 level, class_2338 blockPos, class_2680 blockState) {
                // The debug entry is removed only when method_8608 is true, and before the base
                // method runs.
                if (level.method_8608()) {
                        TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
                }
                super.method_9585(level, blockPos, blockState);
        }
}
