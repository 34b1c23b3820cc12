package com.github.galvatia.theatricalextralights.blockentities;

import com.github.galvatia.theatricalextralights.blocks.FireworkLauncherBlock;
import com.github.galvatia.theatricalextralights.compat.FireworkLightCompat;
import com.github.galvatia.theatricalextralights.firework.FireworkPreset;
import com.github.galvatia.theatricalextralights.fixtures.Fixtures;

import dev.imabad.theatrical.api.DynamicLightProvider;
import dev.imabad.theatrical.api.Fixture;
import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

import java.util.Arrays;

import net.minecraft.class_1671;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2960;

/**
 * DMX-triggered firework launcher. Channel 1 is the trigger: when it rises above zero the server
 * launches one rocket bursting in the launcher block's preset; it must fall back to zero before the
 * next shot. While the rocket flies the launcher is its dynamic light, kept on the rocket until the
 * rocket is gone.
 */
public class FireworkLauncherBlockEntity extends BaseDMXConsumerLightBlockEntity implements DynamicLightProvider {
    /** Every rocket flies for one flight level. */
    private static final byte FLIGHT = 1;

    /** Whether the trigger was up at the last tick, so a held trigger fires once. */
    private boolean triggered;
    /** The last rocket launched, while it flies. */
    private class_1671 shot;

    public FireworkLauncherBlockEntity(class_2338 pos, class_2680 state) {
        this(BlockEntities.FIREWORK_LAUNCHER.get(), pos, state);
        setChannelCount(1);
    }

    protected FireworkLauncherBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    /** The ticker the launcher blocks hand out, for this and the RGB launcher. */
    public static <T extends class_2586> void tick(class_1937 level, class_2338 pos, class_2680 state, T blockEntity) {
        ((FireworkLauncherBlockEntity) blockEntity).tick();
    }

    @Override
    public void tick() {
        // Rockets are entities: only the server launches them and follows them.
        if (!field_11863.field_9236) {
            boolean up = intensity > 0;
            // Fires only on the step from zero to above zero. A level held up, or one moving
            // between two non-zero values, launches nothing.
            if (up && !triggered) {
                launch();
            }
            // This is stored on every server tick, so the trigger must be seen at zero on some
            // tick before it can fire again.
            triggered = up;
            // The light comes off while shot still names the rocket. From then until the next
            // launch, shot is null.
            if (shot != null && shot.method_31481()) {
                FireworkLightCompat.remove(this);
                shot = null;
            } else if (shot != null) {
                // On each tick of the flight, the light is moved to the rocket's current block.
                FireworkLightCompat.sync(this);
            }
        }
        // This runs on both sides every tick, even when the tick launched or removed nothing.
        FireworkLightCompat.flushPending();
    }

    /** Launches a rocket from the top of the block, carrying one explosion. */
    private void launch() {
        class_2499 explosions = new class_2499();
        explosions.add(explosion());
        class_2487 fireworks = new class_2487();
        // Flight is stored as a byte tag.
        fireworks.method_10567("Flight", FLIGHT);
        fireworks.method_10566("Explosions", explosions);
        class_1799 rocket = new class_1799(class_1802.field_8639);
        // The rocket reads its flight and explosions from the Fireworks compound under the stack's
        // tag.
        rocket.method_7948().method_10566("Fireworks", fireworks);
        // The rocket starts at the centre of the block's top face: a launcher at 10, 64, -3
        // launches from 10.5, 65, -2.5.
        shot = new class_1671(field_11863, field_11867.method_10263() + 0.5, field_11867.method_10264() + 1, field_11867.method_10260() + 0.5, rocket);
        field_11863.method_8649(shot);
    }

    /** The burst of this launcher: its block's preset. */
    protected class_2487 explosion() {
        // The preset belongs to the block type, not to saved data. The cast throws if this entity
        // sits on any other block.
        FireworkPreset preset = ((FireworkLauncherBlock) method_11010().method_26204()).getPreset();
        return explosion(preset.getShape(), preset.getColours(), preset.getFadeColours(), preset.hasTrail(), preset.hasFlicker());
    }

    /** A firework explosion as the rocket item holds it. */
    protected static class_2487 explosion(int shape, int[] colours, int[] fadeColours, boolean trail, boolean flicker) {
        class_2487 explosion = new class_2487();
        // The shape is narrowed to a byte, so values above 127 wrap: 200 is stored as -56.
        explosion.method_10567("Type", (byte) shape);
        explosion.method_10539("Colors", colours);
        explosion.method_10539("FadeColors", fadeColours);
        explosion.method_10556("Trail", trail);
        explosion.method_10556("Flicker", flicker);
        return explosion;
    }

    /** The block the rocket in flight is in. */
    @Override
    public class_2338 getLightPos() {
        // This reads shot, so it holds only while a rocket is in flight.
        return shot.method_24515();
    }

    /** A flying rocket shines at full brightness. */
    @Override
    public int getLightLevel() {
        // 15 is the highest block light level.
        return 15;
    }

    @Override
    public void consume(byte[] dmxValues) {
        // The start address is 1-based; copyOfRange pads channels past the end of the universe with zero.
        int start = getChannelStart() > 0 ? getChannelStart() - 1 : 0;
        byte[] ourValues = Arrays.copyOfRange(dmxValues, start, start + getChannelCount());
        intensity = convertByteToInt(ourValues[0]);
        if (storePrev()) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
        method_5431();
    }

    @Override
    public Fixture getFixture() {
        return Fixtures.FIREWORK_LAUNCHER.get();
    }

    @Override
    public int getDeviceTypeId() {
        // The flame projector, gerb and invisible light also give 2; the followspot gives 1.
        return 2;
    }

    @Override
    public String getModelName() {
        return "Firework Launcher";
    }

    @Override
    public class_2960 getFixtureId() {
        return Fixtures.FIREWORK_LAUNCHER.getId();
    }
}
