package com.github.galvatia.theatricalextralights.compat.forge;

import dev.imabad.theatrical.api.DynamicLightProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Platform side of FireworkLightCompat: the dynamic lights of firework shots. sync and remove queue
 * a change for a provider; flushPending applies the queued changes to the lights in place; removeAt
 * takes away at once the lights of the block entity at a position.
 */
public final class FireworkLightCompatImpl {
    /** Where a provider's light shines and how bright, as it was when synced, and the block it comes from. */
    public record Light(BlockPos pos, int level, BlockPos source) {}

    /**
     * LinkedHashMap keeps insertion order, and lights() shows the lights in that order.
     */
    private static final Map<DynamicLightProvider, Light> LIGHTS = new LinkedHashMap<>();
    /** Changes not applied yet: the new light of a provider, or null to remove it. */
    private static final Map<DynamicLightProvider, Light> PENDING = new LinkedHashMap<>();

    private FireworkLightCompatImpl() {}

    public static void sync(DynamicLightProvider provider) {
        // source is null for a provider that is not a block entity, so removeAt never matches it.
        BlockPos source = provider instanceof BlockEntity blockEntity ? blockEntity.m_58899_() : null;
        // Position and level are read now, so later changes need another sync. A later sync or
        // remove before the flush replaces this one.
        PENDING.put(provider, new Light(provider.getLightPos(), provider.getLightLevel(), source));
    }

    public static void remove(DynamicLightProvider provider) {
        PENDING.put(provider, null);
    }

    public static void removeAt(BlockPos pos) {
        // This acts at once on both maps, with no flush needed. Queued removals (null) stay
        // queued.
        LIGHTS.values().removeIf(light -> pos.equals(light.source()));
        PENDING.values().removeIf(light -> light != null && pos.equals(light.source()));
    }

    public static void flushPending() {
        // Changes apply in queue order, and each provider holds only its last change.
        PENDING.forEach((provider, light) -> {
            if (light == null) {
                LIGHTS.remove(provider);
            } else {
                LIGHTS.put(provider, light);
            }
        });
        PENDING.clear();
    }

    /** The lights in place, by provider. */
    public static Map<DynamicLightProvider, Light> lights() {
        // This is a read-only view rather than a copy, so later flushes and removeAt show through
        // it.
        return Collections.unmodifiableMap(LIGHTS);
    }
}
