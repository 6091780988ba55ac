// Stand-in for Minecraft's StateManager (class_2689): builds every combination of property values once.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689<O, S extends class_2688<O, S>> {
    private final O owner;
    private final List<class_2769<?>> properties;
    private final List<S> states;

    private class_2689(O owner, List<class_2769<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        // Properties combine in the order they were added, while Minecraft sorts them by name, so
        // the state list, and the default state at index 0, can differ.
        for (class_2769<?> property : this.properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> base : combinations) {
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> map = new LinkedHashMap<>(base);
                    map.put(property, value);
                    next.add(map);
                }
            }
            combinations = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> table = new LinkedHashMap<>();
        List<S> built = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> values : combinations) {
            S state = factory.create(owner, values);
            table.put(state.method_11656(), state);
            built.add(state);
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> shared = Collections.unmodifiableMap(table);
        for (S state : built) {
            state.table = shared;
        }
        this.states = List.copyOf(built);
    }

    public S method_11664() {
        return states.get(0);
    }

    public List<S> method_11662() {
        return states;
    }

    /** Makes one state of the owner from its property values. */
    public interface Factory<O, S> {
        S create(O owner, Map<class_2769<?>, Comparable<?>> entries);
    }

    // Stand-in for Minecraft's StateManager.Builder (class_2689.class_2690).
    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                // Only duplicate names are checked, while Minecraft's builder also rejects invalid
                // property names and properties with fewer than two values.
                if (properties.containsKey(property.method_11899())) {
                    throw new IllegalArgumentException("Duplicate property " + property.method_11899() + " on " + owner);
                }
                properties.put(property.method_11899(), property);
            }
            return this;
        }

        public class_2689<O, S> method_11668(Factory<O, S> factory) {
            return new class_2689<>(owner, new ArrayList<>(properties.values()), factory);
        }
    }
}
