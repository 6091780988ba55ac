// Stand-in for Fabric API's FabricDefaultAttributeRegistry: only what this mod calls.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

public final class FabricDefaultAttributeRegistry {
    private static final Map<class_1299<?>, class_5132.class_5133> ATTRIBUTES = new ConcurrentHashMap<>();

    private FabricDefaultAttributeRegistry() {
    }

    public static void register(class_1299<? extends class_1309> type, class_5132.class_5133 builder) {
        ATTRIBUTES.put(type, builder);
    }

    /** Host lookup: the attribute builder registered for the entity type, or null. */
    public static class_5132.class_5133 get(class_1299<?> type) {
        return ATTRIBUTES.get(type);
    }
}
