/*
 * Tests what using a placed mini_scan_gobo fixture does when the player holds a configuration
 * card. A card for a network the player may configure patches the fixture to the card's network,
 * universe and address, and advances the card's address. A card for a network the player may not
 * configure changes nothing. No card, or a card with no settings, falls back to the block's own
 * use, which sends its screen.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import dev.architectury.networking.NetworkManager;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.dmx.DMXNetwork;
import dev.imabad.theatrical.items.Items;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ConfigurationCardTest {
    private final Level level = new Level(false);
    private final ServerPlayer player = new ServerPlayer(level);
    /**
     * Two networks let a test make the player a configurer on one network and a plain member on
     * the other.
     */
    private final DMXNetwork stage = DMXNetwork.create(UUID.randomUUID(), "stage", UUID.randomUUID());
    private final DMXNetwork other = DMXNetwork.create(UUID.randomUUID(), "other", UUID.randomUUID());
    private final BaseDMXConsumerLightBlockEntity fixture;

    ConfigurationCardTest() {
        player.setUUID(UUID.randomUUID());
        // The fixture is placed on the upper face of this floor block at the origin, so a block
        // must exist there first.
        level.m_46597_(BlockPos.f_121853_, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
        fixture = Game.place(player, "mini_scan_gobo", BlockPos.f_121853_, Direction.UP);
    }

    /**
     * Writes the network, universe and address keys onto a new card, puts it in the main hand and
     * returns it so tests can read what use wrote back.
     */
    private ItemStack holdCard(UUID network, int universe, int address) {
        ItemStack card = new ItemStack(Items.CONFIGURATION_CARD.get());
        card.m_41784_().m_128362_("network", network);
        card.m_41784_().m_128405_("universe", universe);
        card.m_41784_().m_128405_("address", address);
        player.m_21008_(InteractionHand.MAIN_HAND, card);
        return card;
    }

    /** The player uses the fixture on the server side; the server player is connected only once a screen is sent to it. */
    private void use() {
        // Clearing the connection before each use means getServerPlayer afterwards shows only
        // whether this use sent a screen, not whether an earlier one did.
        NetworkManager.connect(null);
        BlockPos pos = fixture.m_58899_();
        level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /**
     * The fixture is on stage, where the player is a plain member; the card targets other, where
     * the player may configure. The fixture must keep stage and start channel 0, the card must
     * keep address 10, and the player must get no message and no screen.
     */
    @Test
    void aPlayerWhoMayNotConfigureTheFixturesNetworkChangesNothingAndGetsNoScreen() {
        fixture.setNetworkId(stage.getId());
        stage.addMember(player.m_20148_(), false);
        other.addMember(player.m_20148_(), true);
        ItemStack card = holdCard(other.getId(), 2, 10);

        use();
        assertEquals(stage.getId(), fixture.getNetworkId());
        assertEquals(0, fixture.getChannelStart());
        assertEquals(10, card.m_41783_().m_128451_("address"));
        assertTrue(player.messages.isEmpty());
        assertNull(NetworkManager.getServerPlayer());
    }

    @Test
    void aCardPatchesTheFixtureMovesTheCardsAddressOnAndOpensNoScreen() {
        ItemStack card = holdCard(stage.getId(), 2, 10);

        use();
        assertEquals(stage.getId(), fixture.getNetworkId());
        assertEquals(2, fixture.getUniverse());
        assertEquals(10, fixture.getChannelStart());
        // 10 plus 7 gives 17, so the card's next address sits seven channels past the start it
        // just patched.
        assertEquals(17, card.m_41783_().m_128451_("address"));
        assertEquals(stage.getId(), card.m_41783_().m_128342_("network"));
        assertFalse(card.m_41783_().m_128441_("tag"));
        assertEquals("Mini Scan Gobos patched to universe 2, address 10; next address 17", player.messages.get(0).getString());
        assertNull(NetworkManager.getServerPlayer());
    }

    /**
     * The player may configure stage. Use without a card must send the screen; a card with no keys
     * set must behave the same and leave the fixture on stage.
     */
    @Test
    void withoutACardOrWithABlankOneTheBlocksOwnUseSendsItsScreen() {
        fixture.setNetworkId(stage.getId());
        stage.addMember(player.m_20148_(), true);

        use();
        assertSame(player, NetworkManager.getServerPlayer());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.CONFIGURATION_CARD.get()));
        use();
        assertSame(player, NetworkManager.getServerPlayer());
        assertEquals(stage.getId(), fixture.getNetworkId());
    }
}
