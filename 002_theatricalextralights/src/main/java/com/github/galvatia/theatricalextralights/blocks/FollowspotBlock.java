/*
 * Defines a hanging-capable light block whose block entity is a FollowspotBlockEntity ticked
 * through BaseLightBlockEntity::tick. Placement sets the HANGING state, and that state decides
 * which survival check applies later. Interaction first defers to the base light block; only when
 * that returns field_5811 does this class act. On the client a sneaking player toggles the
 * position in TheatricalClient.DEBUG_BLOCKS; on the server a non-sneaking player is sent the
 * GENERIC_DMX screen. Removal on the client clears the position from that same shared set so stale
 * entries do not linger.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.blockentities.FollowspotBlockEntity;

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

public class FollowspotBlock extends BaseLightBlock {

    public FollowspotBlock() {
        // Spawning is refused through Blocks.neverAllowSpawn, and strength is 3.0 for both values
        // passed to method_9629.
        super(class_4970.class_2251.method_9637()
            .method_29292()
            .method_9629(3.0F, 3.0F)
            .method_22488()
            .method_26235((state, level, pos, entityType) -> dev.imabad.theatrical.blocks.Blocks.neverAllowSpawn(state, level, pos, entityType))
            .method_31710(class_3620.field_16005)
            .method_9626(class_2498.field_11533)
            .method_50012(class_3619.field_15971));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pPos, class_2680 pState) {
        return new FollowspotBlockEntity(pPos, pState);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 pContext) {
        // HANGING is true when the clicked face is field_11033 or isHanging already reports
        // support at the target position; otherwise it is false.
        return super.method_9605(pContext).method_11657(HANGING, pContext.method_8038() == class_2350.field_11033 || isHanging(pContext.method_8045(), pContext.method_8037()));
    }

    @Override
    public boolean method_9558(class_2680 pState, class_4538 pLevel, class_2338 pPos) {
        // A hanging light survives only while isHanging still holds; a standing one needs the
        // neighbour at pPos.method_10074() not to report method_26215.
        return pState.method_11654(HANGING) ? isHanging(pLevel, pPos) : !pLevel.method_8320(pPos.method_10074()).method_26215();
    }

    @Override
    public class_2350 getLightFacing(class_2350 hangDirection, class_1657 placingPlayer) {
        // For hangDirection field_11036 the light faces the way the player faces; any other
        // direction flips it, so a player facing one way yields the opposite direction.
        if (hangDirection == class_2350.field_11036) {
            return placingPlayer.method_5735();
        }

        class_2350 playerFacing = placingPlayer.method_5735();
        return playerFacing.method_10153();
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 pLevel, class_2680 pState, class_2591<T> pBlockEntityType) {
        // Any other block entity type gets no ticker, so nothing ticks for it.
        return pBlockEntityType == BlockEntities.FOLLOWSPOT.get() ? BaseLightBlockEntity::tick : null;
    }

    @Override
    public class_265 method_26159(class_2680 pState, class_1922 pLevel, class_2338 pPos, class_3726 pContext) {
        // Contexts without an entity get an empty shape
        if (pContext instanceof class_3727 entityCollisionContext && entityCollisionContext.method_32480() == null) {
            return class_259.method_1073();
        }
        return super.method_26159(pState, pLevel, pPos, pContext);
    }

    @Override
    public class_1269 method_9534(class_2680 pState, class_1937 pLevel, class_2338 pPos, class_1657 pPlayer, class_1268 pHand, class_3965 pHit) {
        // Every path returns field_5812, so this block always reports the interaction as handled,
        // even when nothing below runs.
        if (super.method_9534(pState, pLevel, pPos, pPlayer, pHand, pHit) == class_1269.field_5811) {
            if (pLevel.field_9236) {
                // Sneaking toggles the entry, so two sneak-clicks leave DEBUG_BLOCKS as it was.
                if (pPlayer.method_18276()) {
                    if (TheatricalClient.DEBUG_BLOCKS.contains(pPos)) {
                        TheatricalClient.DEBUG_BLOCKS.remove(pPos);
                    } else {
                        TheatricalClient.DEBUG_BLOCKS.add(pPos);
                    }
                    return class_1269.field_5812;
                }
            } else if (!pPlayer.method_18276()) {
                // This branch only runs off the client, so the cast relies on the player being the
                // server-side type.
                new OpenScreen(pPos, TheatricalScreen.GENERIC_DMX).sendTo((class_3222) pPlayer);
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_9585(class_1936 pLevel, class_2338 pPos, class_2680 pState) {
        // DEBUG_BLOCKS is only touched on the client side, matching where entries are added.
        if (pLevel.method_8608())
            TheatricalClient.DEBUG_BLOCKS.remove(pPos);
        super.method_9585(pLevel, pPos, pState);
    }
}
