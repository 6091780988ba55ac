// Stand-in for Minecraft's State (class_2688): a state is its owner plus one value per property.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class class_2688<O, S> {
    protected final O field_24739;
    private final Map<class_2769<?>, Comparable<?>> entries;
    /** All states of the owner, keyed by their property values; shared by every state of the same owner. */
    Map<Map<class_2769<?>, Comparable<?>>, S> table = Collections.emptyMap();

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.field_24739 = owner;
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = entries.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + field_24739);
        }
        return property.method_11902().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        Comparable<?> current = entries.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + field_24739);
        }
        if (current.equals(value)) {
            @SuppressWarnings("unchecked")
            S self = (S) this;
            return self;
        }
        Map<class_2769<?>, Comparable<?>> wanted = new LinkedHashMap<>(entries);
        wanted.put(property, value);
        S state = table.get(wanted);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + field_24739
                    + ", it is not an allowed value");
        }
        return state;
    }

    public boolean method_28498(class_2769<?> property) {
        return entries.containsKey(property);
    }

    public Map<class_2769<?>, Comparable<?>> method_11656() {
        return entries;
    }

    @Override
    public String toString() {
        // Values print through their own toString, where Minecraft prints each through the
        // property's method_11901 name, so enum values may read differently.
        String values = entries.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + e.getValue())
                .collect(Collectors.joining(","));
        return field_24739 + (values.isEmpty() ? "" : "[" + values + "]");
    }
}
