/*
 * Defines a BaseLightBlock backed by an InvisiblelightBlockEntity, which is ticked through
 * BaseLightBlockEntity::tick only when the requested type is BlockEntities.INVISIBLELIGHT.
 * Placement stores HANGING, and method_9558 later checks support by that same flag. method_9534
 * and method_9585 share the static set TheatricalClient.DEBUG_BLOCKS: the first adds or removes
 * the position, the second drops it when method_8608 is true. method_9549 returns an empty shape
 * for every context, and method_9496 draws particles only where field_9236 is true.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.InvisiblelightBlockEntity;

import dev.imabad.theatrical.TheatricalClient;
import dev.imabad.theatrical.TheatricalScreen;
import dev.imabad.theatrical.blockentities.light.BaseLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import dev.imabad.theatrical.net.OpenScreen;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

public class InvisiblelightBlock extends BaseLightBlock {

    /**
     * method_9629 gets 3f for both arguments, and the predicate given to method_26235 forwards to
     * dev.imabad's Blocks.neverAllowSpawn after casting the type to class_1299<?>.
     */
    public InvisiblelightBlock() {
        super(class_4970.class_2251.method_9637()
                .method_29292()
                .method_9629(3f, 3f)
                .method_22488()
                .method_26235((state, level, pos, type) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, (class_1299<?>) type))
                .method_31710(class_3620.field_16005)
                .method_9626(class_2498.field_11533)
                .method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        // A new entity is built for each position, and method_31645 hands out a ticker only while
        // that entity's type is BlockEntities.INVISIBLELIGHT.
        return new InvisiblelightBlockEntity(blockPos, blockState);
    }

// Shows particles at the light only while the local player holds an invisible light
@Override
public void method_9496(final class_2680 state, final class_1937 level, final class_2338 pos, final class_5819 randomSource){

    // The early return keeps the class_310 lookup below away from any level whose field_9236 is
    // false.
    if (!level.field_9236) return;
    final class_310 mc=class_310.method_1551();
    // Blocks here resolves to this package's Blocks, not the dev.imabad class named in the
    // constructor, and a null field_1724 skips the effect.
    if (mc.field_1724!=null&&mc.field_1724.method_6047().method_7909()==Blocks.INVISIBLE_LIGHT_BLOCK.get().method_8389()){
for (int i=0;i<5;i++){
    // Each offset is (r - 0.5) * 0.4 for r from method_43058, so r = 0.75 gives 0.1 and r = 0.5
    // gives 0. For y, r = 0.5 puts the particle 0.7 above pos.method_10264().
    final double x=(randomSource.method_43058()-0.5)*0.4;
    final double y=(randomSource.method_43058()-0.5)*0.4+0.7;
    final double z=(randomSource.method_43058()-0.5)*0.4;
    // x and z get +0.5 to centre on the block but y does not, and all three velocity arguments are
    // 0.
    level.method_8406(class_2398.field_11207,pos.method_10263()+0.5+x,pos.method_10264()+y,pos.method_10260()+0.5+z,0.,0.,0.);
}
    
}}

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> blockStateBuilder) {
        // Registers only the superclass's properties; HANGING, written and read below, is an
        // inherited field.
        super.method_9515(blockStateBuilder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING is true when method_8038 is field_11033 or when isHanging holds for the clicked
        // level and position, and false otherwise.
        return super.method_9605(blockPlaceContext).method_11657(HANGING,
                blockPlaceContext.method_8038() == class_2350.field_11033
                        || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // A hanging light needs isHanging to hold. Any other light needs the state at
        // pos.method_10074() not to be method_26215.
        if (blockState.method_11654(HANGING)) {
            return isHanging(levelReader, blockPos);
        } else {
            return !levelReader.method_8320(blockPos.method_10074()).method_26215();
        }
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // For field_11036 the player's method_5735 facing is kept. Otherwise field_11039 maps to
        // field_11035, the rest of axis field_11048 maps to field_11043, field_11035 maps to
        // field_11039, and any other facing maps to field_11034.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }
        class_2350 playerFacing = placingPlayer.method_5735();
        if (playerFacing.method_10166() == class_2350.class_2351.field_11048) {
            if (playerFacing == class_2350.field_11039) {
                return class_2350.field_11035;
            }
            return class_2350.field_11043;
        } else {
            if (playerFacing == class_2350.field_11035) {
                return class_2350.field_11039;
            }
            return class_2350.field_11034;
        }
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 blockState, class_2591<T> blockEntityType) {
        return blockEntityType == BlockEntities.INVISIBLELIGHT.get() ? BaseLightBlockEntity::tick : null;
    }

    // Contexts without an entity get no collision
    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Any other class_3726 implementation falls through to super, even without an entity.
        if (context instanceof class_3727 && ((class_3727) context).method_32480() == null) {
            return class_259.method_1073();
        }
        return super.method_26159(state, level, pos, context);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Only a field_5811 result from super leads on. Any other result is dropped, and every
        // path still returns field_5812.
        if (super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811) {
            if (player.method_18276()) {
                if (level.field_9236) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                return class_1269.field_5812;
            }
            // Reached only when method_18276 is false; the GENERIC_PAN_TILT packet goes out only
            // where field_9236 is false, with player cast to class_3222.
            if (!level.field_9236) {
                new OpenScreen(pos, TheatricalScreen.GENERIC_PAN_TILT).sendTo(((class_3222) player));
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Unlike method_26159, this ignores the context and returns the empty shape every time.
        return class_259.method_1073();
    }

    @Override
    public void method_9585(class_1936 levelAccessor, class_2338 blockPos, class_2680 blockState) {
        // DEBUG_BLOCKS is changed only when method_8608 is true, but super is called whatever that
        // check returns.
        if (levelAccessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }
        super.method_9585(levelAccessor, blockPos, blockState);
    }

}
