/*
 * Defines a block on BaseLightBlock whose entity is an a2x2par64_magentaBlockEntity ticked by
 * BaseLightBlockEntity::tick. HANGING is set once in method_9605 and later steers method_9558
 * between two support checks, while getLightFacing turns the placer's method_5735 into a facing.
 * Position toggling in method_9534 and removal in method_9585 both act on
 * TheatricalClient.DEBUG_BLOCKS.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.a2x2par64_magentaBlockEntity;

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

public class a2x2par64_magentaBlock extends BaseLightBlock {
    /**
     * Both method_9629 arguments are 3.0F. The spawn predicate casts entityType to class_1299 and
     * leaves the decision to Blocks.neverAllowSpawn.
     */
    public a2x2par64_magentaBlock() {
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488().method_26235((state, world, pos, entityType) -> {
            return dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, world, pos, (class_1299)entityType);
        }).method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new a2x2par64_magentaBlockEntity(pos, state);
    }

    /**
     * Only forwards to super, so no property beyond those BaseLightBlock registers is added here.
     */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    public class_2680 method_9605(class_1750 context) {
        // Worked case: placing with method_8038 equal to field_11033 sets HANGING true without
        // calling isHanging, since || short-circuits; any other side sets it to isHanging's
        // answer.
        return (class_2680)super.method_9605(context).method_11657(HANGING, context.method_8038() == class_2350.field_11033 || isHanging(context.method_8045(), context.method_8037()));
    }

    public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        // Example: a state with HANGING false whose neighbour at pos.method_10074() is
        // method_26215 returns false; a neighbour that is not method_26215 returns true.
        if ((Boolean)state.method_11654(HANGING)) {
            return isHanging(world, pos);
        } else {
            return !world.method_8320(pos.method_10074()).method_26215();
        }
    }

    /**
     * Only field_11036 keeps method_5735 as is. Otherwise field_11039 becomes field_11035, another
     * facing on axis field_11048 becomes field_11043, field_11035 becomes field_11039, and any
     * other facing becomes field_11034.
     */
    public class_2350 getLightFacing(class_2350 direction, class_1657 placer) {
        if (direction == class_2350.field_11036) {
            return placer.method_5735();
        } else {
            class_2350 facing = placer.method_5735();
            if (facing.method_10166() == class_2350.class_2351.field_11048) {
                if (facing == class_2350.field_11039) {
                    return class_2350.field_11035;
                } else {
                    return class_2350.field_11043;
                }
            } else {
                return facing == class_2350.field_11035 ? class_2350.field_11039 : class_2350.field_11034;
            }
        }
    }

    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // A ticker comes back only for A2X2PAR64_MAGENTA, the type method_10123's entity must have
        // to tick; any other type gets null.
        return blockEntityType == BlockEntities.A2X2PAR64_MAGENTA.get() ? BaseLightBlockEntity::tick : null;
    }

    public class_265 method_26159(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The empty shape is used only when context is a class_3727 with a null method_32480;
        // otherwise super decides.
        return context instanceof class_3727 && ((class_3727)context).method_32480() == null ? class_259.method_1073() : super.method_26159(state, world, pos, context);
    }

    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hitResult) {
        // Whatever super returns, the method answers field_5812; only a super result of field_5811
        // lets the debug toggle or the screen packet happen.
        if (super.method_9534(state, world, pos, player, hand, hitResult) == class_1269.field_5811) {
            // The debug toggle runs only where field_9236 is true, the screen packet only where it
            // is false. The cast to class_3222 relies on the player being that type there.
            if (player.method_18276()) {
                if (world.field_9236) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }

                return class_1269.field_5812;
            }

            if (!world.field_9236) {
                (new OpenScreen(pos, TheatricalScreen.GENERIC_PAN_TILT)).sendTo((class_3222)player);
            }

            return class_1269.field_5812;
        }

        return class_1269.field_5812;
    }

    public void method_9585(class_1936 accessor, class_2338 blockPos, class_2680 blockState) {
        // Runs before super so DEBUG_BLOCKS loses this position whenever method_8608() is true,
        // even if the position was never added.
        if (accessor.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(blockPos);
        }

        super.method_9585(accessor, blockPos, blockState);
    }
}
