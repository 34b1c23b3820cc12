/*
 * Defines a light block whose block entity is a MovingJetBlockEntity, ticked through
 * BaseLightBlockEntity::tick, with a jet height carried on the item. method_9574 writes the
 * entity's height into the stack under "JetHeight", and method_9567 reads it back into the new
 * entity, so a stack obtained from a placed jet restores its height. HANGING is set at placement
 * from the clicked face or isHanging, and that rule also decides survival. Right-click handling
 * runs only after BaseLightBlock returns class_1269.field_5811: sneaking toggles
 * TheatricalClient.DEBUG_BLOCKS on the client, and not sneaking sends OpenExtraLightsScreenPacket
 * with WATER_GENERIC from the server.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.TheatricalExtraLightsScreens;
import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.MovingJetBlockEntity;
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

public class MovingJetBlock extends BaseLightBlock {
    public MovingJetBlock() {
        // Passes 3.0F twice to method_9629 and Blocks::neverAllowSpawn to method_26235, the same
        // chain the beam, scan and VL2C blocks use.
        super(class_4970.class_2251.method_9637().method_29292().method_9629(3.0F, 3.0F).method_22488().method_26235(dev.imabad.theatrical.blocks.Blocks::neverAllowSpawn).method_31710(class_3620.field_16005).method_9626(class_2498.field_11533).method_50012(class_3619.field_15971));
    }

    @Nullable
    public class_2586 method_10123(class_2338 blockPos, class_2680 blockState) {
        // Must stay a MovingJetBlockEntity: method_9574, method_9567 and method_31645 all check
        // for that type before acting.
        return new MovingJetBlockEntity(blockPos, blockState);
    }

    @Override
    public class_1799 method_9574(class_1922 blockGetter, class_2338 blockPos, class_2680 blockState) {
        // Starts from the base stack and only adds data, so whatever the base class puts on the
        // stack is kept.
        class_1799 stack = super.method_9574(blockGetter, blockPos, blockState);
        if (blockGetter.method_8321(blockPos) instanceof final MovingJetBlockEntity be) {
            // The key here must match the one read in method_9567; a different key would silently
            // drop the height when the block is placed again.
            stack.method_7948().method_10548("JetHeight", be.getJetHeight());
        }
        return stack;
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // Each condition guards the next: a stack with no tag, a missing "JetHeight" key or a
        // different entity type leaves the entity's own default height unchanged.
        if (stack.method_7985() && level.method_8321(pos) instanceof final MovingJetBlockEntity be && stack.method_7969().method_10545("JetHeight")) {
            // Runs after the base call, so the height set here overrides anything the base
            // placement logic applied to the entity.
            be.setJetHeight(stack.method_7969().method_10583("JetHeight"));
        }
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Adds no properties of its own, so HANGING must come from BaseLightBlock's builder.
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 blockPlaceContext) {
        // HANGING becomes true when the clicked face is class_2350.field_11033 or isHanging holds
        // for the target position.
        return super.method_9605(blockPlaceContext).method_11657(HANGING,
                blockPlaceContext.method_8038() == class_2350.field_11033 || isHanging(blockPlaceContext.method_8045(), blockPlaceContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 blockState, class_4538 levelReader, class_2338 blockPos) {
        // Standing jets need the state at blockPos.method_10074() to fail method_26215; hanging
        // ones defer to isHanging.
        if (blockState.method_11654(HANGING)) return isHanging(levelReader, blockPos);
        return !levelReader.method_8320(blockPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // Unlike the other moving lights, this does not simply return the opposite direction. Only
        // hangDirection field_11036 returns the player's facing unchanged.
        if (hangDirection == class_2350.field_11036) return placingPlayer.method_5735();
        class_2350 playerFacing = placingPlayer.method_5735();
        // Maps by axis. On the field_11048 axis, field_11039 gives field_11035 and the other
        // direction gives field_11043. Otherwise, field_11035 gives field_11039 and anything else
        // gives field_11034.
        if (playerFacing.method_10166() == class_2350.class_2351.field_11048) {
            if (playerFacing == class_2350.field_11039) return class_2350.field_11035;
            return class_2350.field_11043;
        } else {
            if (playerFacing == class_2350.field_11035) return class_2350.field_11039;
            return class_2350.field_11034;
        }
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // Returns a null ticker for any other type, so only MOVING_JET entities tick.
        return blockEntityType == BlockEntities.MOVING_JET.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // No collision for contexts without an entity
        if (context instanceof class_3727 && ((class_3727) context).method_32480() == null)
            return class_259.method_1073();
        // Entity-less class_3727 contexts got the empty shape above; every other context uses the
        // base shape.
        return super.method_26159(state, level, pos, context);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (super.method_9534(state, level, pos, player, hand, hit) == class_1269.field_5811) {
            // The debug toggle changes the client-side set; opening the screen runs on the server only.
            if (player.method_18276()) {
                if (level.field_9236) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pos);
                    }
                }
                // Sneaking clicks return here on both sides, so the server never opens the screen
                // for them.
                return class_1269.field_5812;
            }
            if (!level.field_9236) {
                // The cast to class_3222 relies on field_9236 being false here.
                new OpenExtraLightsScreenPacket(pos, TheatricalExtraLightsScreens.WATER_GENERIC).sendTo((class_3222) player);
            }
        }
        // Also reached when the base class handled the click, so that result is replaced by
        // field_5812.
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 pLevel, class_2338 pPos, class_2680 pState) {
        // Removes the position when method_8608 is true, so the debug set does not keep a position
        // whose block has gone.
        if (pLevel.method_8608()) {
            TheatricalClient.DEBUG_BLOCKS.remove(pPos);
        }
        super.method_9585(pLevel, pPos, pState);
    }
}
