// Replacement for Polymer's PolymerEntityUtils: only what this mod calls.
package eu.pb4.polymer.core.api.entity;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1299;

/** Keeps the entity types marked as server-side (sent to clients as their Polymer type). */
public final class PolymerEntityUtils {
    private static final Set<class_1299<?>> ENTITY_TYPES = ConcurrentHashMap.newKeySet();

    private PolymerEntityUtils() {
    }

    public static void registerType(class_1299<?>... types) {
        Collections.addAll(ENTITY_TYPES, types);
    }

    public static boolean isRegisteredEntityType(class_1299<?> type) {
        return ENTITY_TYPES.contains(type);
    }
}
