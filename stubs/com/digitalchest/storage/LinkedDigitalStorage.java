// Stand-in for Digital Chest's LinkedDigitalStorage: only what this mod calls.
package com.digitalchest.storage;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1767;
import net.minecraft.server.MinecraftServer;

/** The shared storage channels of a server, one per dye color. */
public final class LinkedDigitalStorage {
    private static final Map<MinecraftServer, LinkedDigitalStorage> BY_SERVER = new WeakHashMap<>();

    private final Map<class_1767, DigitalStorage> channels = new EnumMap<>(class_1767.class);

    public static synchronized LinkedDigitalStorage get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new LinkedDigitalStorage());
    }

    public synchronized DigitalStorage getOrCreateChannel(class_1767 color) {
        return channels.computeIfAbsent(color, c -> new DigitalStorage(DigitalStorage.Tier.BASIC));
    }
}
