// Stand-in for Minecraft's SimpleRegistry (class_2370): a registry is a pair of maps (id -> value, value -> id).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    /** Adds a value under a key; an id or value may be registered only once. */
    public class_6880.class_6883<T> add(class_5321<T> entryKey, T value) {
        // No frozen check is made, so values can be added at any time; Minecraft's registry throws
        // once it has been frozen.
        class_2960 id = entryKey.method_29177();
        if (value == null) {
            throw new IllegalArgumentException("Null value for " + id + " in registry " + key.method_29177());
        }
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + key.method_29177());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in registry " + key.method_29177() + ": " + id);
        }
        class_6880.class_6883<T> reference = new class_6880.class_6883<>(entryKey, value);
        byId.put(id, reference);
        byValue.put(value, reference);
        return reference;
    }

    /** Every registered id, in registration order. */
    @Override
    public java.util.Set<class_2960> method_10235() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() {
        return key;
    }

    @Override
    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> reference = byValue.get(value);
        return reference == null ? null : reference.method_40237().method_29177();
    }

    @Override
    public T method_63535(class_2960 id) {
        class_6880.class_6883<T> reference = byId.get(id);
        return reference == null ? null : reference.comp_349();
    }

    /** The registered Reference for a value, or a Direct entry for an unregistered one. */
    @Override
    public class_6880<T> method_47983(T value) {
        class_6880.class_6883<T> reference = byValue.get(value);
        return reference != null ? reference : class_6880.method_40223(value);
    }

    @Override
    public class_6880.class_6883<T> method_46747(class_5321<T> entryKey) {
        class_6880.class_6883<T> reference = byId.get(entryKey.method_29177());
        if (reference == null) {
            throw new IllegalStateException("Missing key in " + key.method_29177() + ": " + entryKey.method_29177());
        }
        return reference;
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
