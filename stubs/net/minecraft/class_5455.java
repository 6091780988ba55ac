// Stand-in for Minecraft's DynamicRegistryManager (class_5455): only what this mod calls.
package net.minecraft;

import java.util.Optional;

public interface class_5455 {
    /** The registry stored under the key, if any. */
    <E> Optional<class_2378<E>> getOptional(class_5321<? extends class_2378<? extends E>> key);

    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>getOptional(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** A manager over a registry of registries, looked up by registry id (e.g. class_7923.field_41167). */
    static class_5455 of(class_2378<? extends class_2378<?>> registries) {
        return new class_5455() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<class_2378<E>> getOptional(class_5321<? extends class_2378<? extends E>> key) {
                return Optional.ofNullable((class_2378<E>) (Object) registries.method_63535(key.method_29177()));
            }
        };
    }
}
