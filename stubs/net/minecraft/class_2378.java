// Stand-in for Minecraft's Registry (class_2378): only what this mod calls; SimpleRegistry (class_2370) holds the maps.
package net.minecraft;

public interface class_2378<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        return method_39197(registry, class_5321.method_29179(registry.method_30517(), id), entry);
    }

    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        ((class_2370<V>) registry).add(key, entry);
        return entry;
    }

    class_5321<? extends class_2378<T>> method_30517();

    class_2960 method_10221(T value);

    java.util.Set<class_2960> method_10235();

    T method_63535(class_2960 id);

    class_6880<T> method_47983(T value);

    class_6880.class_6883<T> method_46747(class_5321<T> key);
}
