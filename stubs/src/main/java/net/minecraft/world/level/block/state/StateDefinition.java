// Stand-in for Minecraft's StateDefinition: every state of an owner, one per combination of the values of its properties (the first value of each property comes first).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final List<S> states = new ArrayList<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.m_6908_()) {
                    Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(combo);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            S state = factory.create(owner, Collections.unmodifiableMap(combo));
            states.add(state);
            byValues.put(combo, state);
        }
        for (S state : states) {
            Map<Property<?>, Map<Comparable<?>, S>> neighbours = new HashMap<>();
            for (Property<?> property : properties) {
                Map<Comparable<?>, S> byValue = new HashMap<>();
                for (Comparable<?> value : property.m_6908_()) {
                    Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(state.m_61148_());
                    changed.put(property, value);
                    byValue.put(value, byValues.get(changed));
                }
                neighbours.put(property, byValue);
            }
            state.neighbours = neighbours;
        }
    }

    public S m_61090_() { return states.get(0); }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> m_61104_(Property<?>... added) {
            for (Property<?> property : added) {
                // Repeats are skipped silently here; Minecraft's builder throws
                // IllegalArgumentException for a duplicate property name.
                if (!properties.contains(property)) properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) { return new StateDefinition<>(owner, properties, factory); }
    }
}
