// Stand-in for the parent lighting mod's DMX network: who may configure it, and the universes it sends to the fixtures patched to it.
package dev.imabad.theatrical.dmx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.imabad.theatrical.blockentities.light.BaseDMXConsumerLightBlockEntity;

public final class DMXNetwork {
    private static final Map<UUID, DMXNetwork> NETWORKS = new LinkedHashMap<>();
    private static final Set<BaseDMXConsumerLightBlockEntity> CONSUMERS = Collections.newSetFromMap(new WeakHashMap<>());

    private final UUID id;
    private final Set<UUID> configurators = new HashSet<>();

    private DMXNetwork(UUID id) {
        this.id = id;
    }

    /** Makes a network (the name is not kept); its owner is a member who may configure it. */
    public static DMXNetwork create(UUID id, String name, UUID owner) {
        DMXNetwork network = new DMXNetwork(id);
        network.addMember(owner, true);
        NETWORKS.put(id, network);
        return network;
    }

    /** The network with this id, or null. */
    public static DMXNetwork get(UUID id) {
        return NETWORKS.get(id);
    }

    /** Every light block entity made registers here, so universes can reach it. */
    public static void addConsumer(BaseDMXConsumerLightBlockEntity consumer) {
        CONSUMERS.add(consumer);
    }

    public UUID getId() {
        return id;
    }

    public void addMember(UUID player, boolean mayConfigure) {
        if (mayConfigure) {
            configurators.add(player);
        } else {
            configurators.remove(player);
        }
    }

    /** Whether this player may patch and configure the fixtures on this network. */
    public boolean canConfigure(UUID player) {
        return configurators.contains(player);
    }

    /**
     * Sends one universe to every fixture patched to this network and universe that is placed in a level
     * (the level still holds it at its position); returns how many got it.
     */
    public int sendUniverse(int universe, byte[] data) {
        List<BaseDMXConsumerLightBlockEntity> targets = new ArrayList<>();
        for (BaseDMXConsumerLightBlockEntity consumer : CONSUMERS) {
            if (id.equals(consumer.getNetworkId()) && consumer.getUniverse() == universe && consumer.m_58904_() != null
                    && consumer.m_58904_().m_7702_(consumer.m_58899_()) == consumer) {
                targets.add(consumer);
            }
        }
        targets.forEach(consumer -> consumer.consume(data));
        return targets.size();
    }
}
