// Stand-in for Digital Chest's PrivateDigitalStorage: only what this mod calls.
package com.digitalchest.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1767;
import net.minecraft.server.MinecraftServer;

/** The private storage channels of a server, one per owner and dye color. */
public final class PrivateDigitalStorage {
    private static final Map<MinecraftServer, PrivateDigitalStorage> BY_SERVER = new WeakHashMap<>();

    private final Map<UUID, Map<class_1767, DigitalStorage>> channels = new HashMap<>();

    public static synchronized PrivateDigitalStorage get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new PrivateDigitalStorage());
    }

    public synchronized DigitalStorage getOrCreateChannel(UUID owner, class_1767 color) {
        return channels.computeIfAbsent(owner, o -> new HashMap<>())
                .computeIfAbsent(color, c -> new DigitalStorage(DigitalStorage.Tier.BASIC));
    }
}
