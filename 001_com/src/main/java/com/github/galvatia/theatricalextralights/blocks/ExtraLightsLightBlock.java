/*
 * Shared base for the fixture blocks in this package. It overrides the interaction handler m_6227_
 * so that a held Items.CONFIGURATION_CARD is applied to a BaseDMXConsumerLightBlockEntity, but
 * only on the branch where level.m_5776_() is false. Every other case returns PASS or FAIL, or
 * goes to BaseLightBlock. Subclasses call this handler first and treat a PASS as not handled.
 */
package com.github.galvatia.theatricalextralights.blocks;

import com.github.galvatia.theatricalextralights.util.ConfigurationCardHelper;
import com.github.galvatia.theatricalextralights.util.TheatricalNetworkAccess;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.blocks.light.BaseLightBlock;
import dev.imabad.theatrical.items.Items;
import dev.imabad.theatrical.util.UUIDUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class ExtraLightsLightBlock extends BaseLightBlock {

    protected ExtraLightsLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        final BlockEntity be = level.m_7702_(pos);
        if (!level.m_5776_() && be instanceof BaseDMXConsumerLightBlockEntity consumerLightBlockEntity) {
            // Fixtures on a network can only be used by players allowed to configure that network.
            if (!consumerLightBlockEntity.getNetworkId().equals(UUIDUtil.NULL)
                    && !TheatricalNetworkAccess.canPlayerConfigure(player, level, consumerLightBlockEntity.getNetworkId())) {
                return InteractionResult.FAIL;
            }

            // Reached only when the fixture's network is UUIDUtil.NULL or the player may configure
            // the network the fixture already has; the card's own network is never checked.
            if (player.m_21120_(hand).m_41720_() == Items.CONFIGURATION_CARD.get()) {
                ItemStack itemInHand = player.m_21120_(hand);
                CompoundTag tagData = itemInHand.m_41784_();
                // A card without a "network" entry gives PASS and leaves the fixture untouched, so
                // subclasses carry on with their own handling.
                if (!tagData.m_128403_("network")) {
                    return InteractionResult.PASS;
                }
                // The network id is set before applyToFixture runs, so that call already sees the
                // card's network on the entity.
                consumerLightBlockEntity.setNetworkId(tagData.m_128342_("network"));
                ConfigurationCardHelper.ApplyResult result = ConfigurationCardHelper.applyToFixture(tagData,
                        consumerLightBlockEntity);
                // tagData is written back onto the held stack only after applyToFixture has been
                // given it; the ApplyResult then decides which messages the player gets.
                itemInHand.m_41751_(tagData);
                ConfigurationCardHelper.sendPatchMessages(player, level, consumerLightBlockEntity, result);
                return InteractionResult.SUCCESS;
            } else {
                return InteractionResult.PASS;
            }
        } else {
            // A level where m_5776_() is true, or a block entity of any other type, goes to
            // BaseLightBlock unchanged.
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
    }
}
