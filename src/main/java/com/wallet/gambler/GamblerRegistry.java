/*
 * Registers the gambler entity type, its default attributes and its spawn egg item under the
 * wallet namespace, and keeps a shared set of control UUIDs. register() fills the two public
 * static fields, which stay null until it runs, so it must be called before anything builds a
 * GamblerEntity or uses the egg. The set is changed only through the register and unregister
 * methods, and both ignore null.
 */
package com.wallet.gambler;

import eu.pb4.polymer.core.api.entity.PolymerEntityUtils;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class GamblerRegistry {

    private static final class_2960 GAMBLER_ID = class_2960.method_60655("wallet", "gambler");
    private static final class_2960 GAMBLER_SPAWN_EGG_ID = class_2960.method_60655("wallet", "gambler_spawn_egg");
    /**
     * Backed by a concurrent key set, so adds, removes and lookups from different threads need no
     * outside locking.
     */
    private static final Set<UUID> CONTROL_UUIDS = ConcurrentHashMap.newKeySet();

    public static class_1299<GamblerEntity> GAMBLER_ENTITY_TYPE;
    public static class_1792 GAMBLER_SPAWN_EGG_ITEM;

    private GamblerRegistry() {
    }

    public static void register() {
        // Entity type with a 0.6 by 1.95 box, keyed by the same id as its registry entry. The
        // attribute and Polymer registrations below take this instance, so it must be registered
        // first.
        GAMBLER_ENTITY_TYPE = class_2378.method_10230(
                class_7923.field_41177,
                GAMBLER_ID,
                class_1299.class_1300.method_5903(GamblerEntity::new, class_1311.field_17715)
                        .method_17687(0.6f, 1.95f)
                        .method_27299(10)
                        .method_5905(class_5321.method_29179(class_7924.field_41266, GAMBLER_ID))
        );
        FabricDefaultAttributeRegistry
                .register(GAMBLER_ENTITY_TYPE, GamblerEntity.createAttributes());
        PolymerEntityUtils.registerType(GAMBLER_ENTITY_TYPE);

        GAMBLER_SPAWN_EGG_ITEM = class_2378.method_10230(
                class_7923.field_41178,
                GAMBLER_SPAWN_EGG_ID,
                new GamblerSpawnEggItem(new class_1792.class_1793()
                        .method_63686(class_5321.method_29179(class_7924.field_41197, GAMBLER_SPAWN_EGG_ID)))
        );
    }

    public static void registerControlUuid(UUID controlUuid) {
        if (controlUuid != null) {
            CONTROL_UUIDS.add(controlUuid);
        }
    }

    public static void unregisterControlUuid(UUID controlUuid) {
        if (controlUuid != null) {
            CONTROL_UUIDS.remove(controlUuid);
        }
    }

    public static boolean isControlUuid(UUID uuid) {
        return uuid != null && CONTROL_UUIDS.contains(uuid);
    }

    /**
     * Returns an immutable snapshot; later changes to the set don't show in it, and its order
     * follows no rule.
     */
    public static List<UUID> controlUuids() {
        return List.copyOf(CONTROL_UUIDS);
    }
}
