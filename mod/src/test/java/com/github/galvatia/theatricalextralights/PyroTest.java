/*
 * Tests the pyrotechnic devices driven over a DMX network. Firework launchers fire rockets with
 * preset colours or colours taken from channels and keep a light on a rocket while it flies, while
 * the confetti cannon, flame projector, fan and gerb emit particles scaled by their channel.
 * patched puts each device on its own floor block, two apart along x, and links it to this test's
 * network; send pushes a universe, and the devices act on level ticks. The last test renders the
 * confetti cannon's item model.
 */
package com.github.galvatia.theatricalextralights;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.github.galvatia.theatricalextralights.blockentities.BlockEntities;
import com.github.galvatia.theatricalextralights.client.ConfettiCannonItemRenderer;
import com.github.galvatia.theatricalextralights.client.blockentities.ConfettiCannonRenderer;
import com.github.galvatia.theatricalextralights.compat.forge.FireworkLightCompatImpl;
import com.github.galvatia.theatricalextralights.firework.FireworkPreset;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;
import dev.imabad.theatrical.dmx.DMXNetwork;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

class PyroTest {
    private final DMXNetwork network = DMXNetwork.create(UUID.randomUUID(), "pyro", UUID.randomUUID());
    /**
     * Advances by 2 for each placed device, so devices sit at x 2, 4, 6 and so on and never share
     * a column; highest relies on this to pick out each device's particles.
     */
    private int x;

    /** Places the device on its own floor block and patches it to the network at start on universe 0. */
    private <T extends BaseDMXConsumerLightBlockEntity> T patched(Level level, String id, int start) {
        BlockPos floor = new BlockPos(x += 2, 0, 0);
        level.m_46597_(floor, new Block(BlockBehaviour.Properties.m_284310_()).m_49966_());
        T device = Game.place(Game.player(level, 0), id, floor, Direction.UP);
        device.setNetworkId(network.getId());
        device.setChannelStart(start);
        return device;
    }

    private void send(int... levels) {
        // The values start at address 1 and go to universe 0, which every patched device listens
        // on.
        byte[] data = new byte[512];
        for (int i = 0; i < levels.length; i++) data[i] = (byte) levels[i];
        network.sendUniverse(0, data);
    }

    private static List<FireworkRocketEntity> rockets(Level level) {
        // Casts every entity to a rocket, so it works only while rockets are the only entities a
        // test creates.
        return level.entities.stream().map(FireworkRocketEntity.class::cast).toList();
    }

    private static int[] colours(FireworkRocketEntity rocket) {
        // Reads the first explosion's Colors array from the rocket item's Fireworks tag.
        return rocket.stack().m_41783_().m_128469_("Fireworks").m_128437_("Explosions", Tag.TAG_COMPOUND).m_128728_(0).m_128465_("Colors");
    }

    @Test
    void aPresetLauncherFiresOncePerTriggerInItsPresetAndItsLightFollowsTheShotTillItIsGone() {
        Level level = new Level(false);
        BaseDMXConsumerLightBlockEntity launcher = patched(level, "firework_launcher_gold_willow", 1);
        // 255 fires; the 200 that follows still holds the channel up but must not fire again, so
        // only one rocket exists after three ticks.
        send(255);
        level.tick();
        send(200);
        level.tick();
        level.tick();

        assertEquals(1, level.entities.size());
        FireworkRocketEntity shot = rockets(level).get(0);
        assertArrayEquals(FireworkPreset.GOLD_WILLOW.getColours(), colours(shot));
        assertTrue(shot.m_20186_() > launcher.m_58899_().m_123342_() + 1);
        // The launcher's light is expected at the rocket's current block position.
        assertEquals(shot.m_20183_(), FireworkLightCompatImpl.lights().get(launcher).pos());

        // After 30 more ticks the rocket is removed, and its light goes with it.
        for (int i = 0; i < 30; i++) level.tick();
        assertTrue(shot.m_213877_());
        assertFalse(FireworkLightCompatImpl.lights().containsKey(launcher));

        // Dropping the channel to 0 re-arms the trigger, and 90 is then enough to fire a second
        // rocket.
        send(0);
        level.tick();
        send(90);
        level.tick();
        assertEquals(2, level.entities.size());
    }

    @Test
    void aLauncherBrokenWhileItsRocketFliesTakesItsLightAway() {
        Level level = new Level(false);
        BaseDMXConsumerLightBlockEntity launcher = patched(level, "firework_launcher_gold_willow", 1);
        send(255);
        level.tick();
        assertTrue(FireworkLightCompatImpl.lights().containsKey(launcher));

        // Breaking the launcher while its rocket is still alive removes the light but not the
        // rocket.
        level.m_46961_(launcher.m_58899_(), false);
        assertFalse(rockets(level).get(0).m_213877_());
        assertFalse(FireworkLightCompatImpl.lights().containsKey(launcher));
    }

    @Test
    void theRgbLauncherBurstsInThePaletteOfItsColourChannels() {
        Level level = new Level(false);
        patched(level, "rgb_firework_launcher", 3);
        // Patched at 3, the launcher reads 255, 100, 0, 255 from addresses 3 to 6. The burst
        // starts with 0x6400FF (red 100, green 0, blue 255) and then two lighter tints, in which
        // red and green move toward 255 while blue stays at 255.
        send(0, 0, 255, 100, 0, 255);
        level.tick();
        level.tick();

        assertEquals(1, level.entities.size());
        assertArrayEquals(new int[] {0x6400FF, 0xA972FF, 0xD3B7FF}, colours(rockets(level).get(0)));
    }

    @Test
    void confettiFlamesFanAndGerbEmitAsHighAsTheirChannelAsksAndNothingAtZero() {
        Level level = new Level(true);
        BlockPos confetti = patched(level, "confetti_cannon", 1).m_58899_();
        BlockPos flame = patched(level, "flame_projector", 2).m_58899_();
        BlockPos fan = patched(level, "pyro_fan", 3).m_58899_();
        BlockPos gerb = patched(level, "gerb_gold", 4).m_58899_();
        // Devices patched at starts 1 to 4 read addresses 1 to 4; with all four at zero, none of
        // them emits.
        send(0, 0, 0, 0);
        level.tick();
        assertEquals(0, level.particles.size());

        // Flame and fan scale their top upward speed by the channel over 255 times 0.6, so 128
        // gives about 0.301 and 51 gives 0.12; confetti at 255 reaches 0.6 and the gerb at 255
        // reaches 0.8. The particle counts per device are 4, 3, 5 and 6.
        send(255, 128, 51, 255);
        level.tick();
        assertEquals(0.6, highest(level, confetti, 4), 1e-9);
        assertEquals(128 / 255.0 * 0.6, highest(level, flame, 3), 1e-9);
        assertEquals(51 / 255.0 * 0.6, highest(level, fan, 5), 1e-9);
        assertEquals(0.8, highest(level, gerb, 6), 1e-9);

        // A tick at zero adds nothing on top of the particles already there.
        send(0, 0, 0, 0);
        int before = level.particles.size();
        level.tick();
        assertEquals(before, level.particles.size());
    }

    /** The fastest upward speed among the particles emitted above pos, checking how many there are. */
    private static double highest(Level level, BlockPos pos, int count) {
        // Matches on the exact x of the block centre, which works only because each device has an
        // x column of its own.
        List<Level.AddedParticle> above = level.particles.stream().filter(p -> p.x() == pos.m_123341_() + 0.5).toList();
        assertEquals(count, above.size());
        return above.stream().mapToDouble(Level.AddedParticle::vy).max().orElseThrow();
    }

    @Test
    void theConfettiCannonItemDrawsItsModelStandingOnTheBlockFloor() {
        Game.start();
        // The cannon's item is bound to its own item renderer, and its block entity type has a
        // renderer too.
        assertInstanceOf(ConfettiCannonItemRenderer.class, BlockEntityWithoutLevelRenderer.get(Game.block("confetti_cannon").m_5456_()));
        assertNotNull(BlockEntityRenderers.get(BlockEntities.CONFETTI_CANNON.get()));

        // Every model layer resolves to this one recording part, so both render calls land in
        // part.drawn.
        ModelPart part = new ModelPart(null);
        ConfettiCannonItemRenderer renderer = new ConfettiCannonItemRenderer(new BlockEntityRenderDispatcher(), new EntityModelSet() {
            @Override
            public ModelPart m_171103_(ModelLayerLocation layer) { return part; }
        });
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack pose = new PoseStack();
        renderer.m_108829_(new ItemStack(Game.block("confetti_cannon")), ItemDisplayContext.GUI, pose, buffers, 0xF000F0, 0);
        renderer.m_108829_(new ItemStack(Game.block("confetti_cannon")), ItemDisplayContext.FIXED, pose, buffers, 0xF000F0, 0);

        // A depth of 1 means each render call popped every pose it pushed.
        assertEquals(1, pose.depth());
        assertEquals(2, part.drawn.size());
        ModelPart.Drawn fixed = part.drawn.get(1);
        // The FIXED draw uses the buffer for the render type built from the cannon renderer's
        // texture and draws in plain white at full alpha.
        assertEquals(buffers.m_6299_(RenderType.m_110458_(ConfettiCannonRenderer.TEXTURE)), fixed.consumer());
        assertEquals(List.of(1f, 1f, 1f, 1f), List.of(fixed.red(), fixed.green(), fixed.blue(), fixed.alpha()));
        // The entity model's feet are 24 pixels below its origin.
        Vector3f feet = fixed.pose().transformPosition(new Vector3f(0f, 1.5f, 0f));
        // The item pose has to carry the feet to (0.5, 0, 0.5), the middle of the block's floor.
        assertEquals(0f, feet.distance(new Vector3f(0.5f, 0f, 0.5f)), 1e-6);
    }
}
