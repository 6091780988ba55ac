// Replacement for Polymer's PolymerBlockUtils: only what this mod calls.
package eu.pb4.polymer.core.api.block;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2591;

/** Keeps the block-entity types marked as server-side only (never synced to clients). */
public final class PolymerBlockUtils {
    private static final Set<class_2591<?>> BLOCK_ENTITY_TYPES = ConcurrentHashMap.newKeySet();

    private PolymerBlockUtils() {
    }

    public static void registerBlockEntity(class_2591<?>... types) {
        Collections.addAll(BLOCK_ENTITY_TYPES, types);
    }

    public static boolean isPolymerBlockEntityType(class_2591<?> type) {
        return BLOCK_ENTITY_TYPES.contains(type);
    }
}
