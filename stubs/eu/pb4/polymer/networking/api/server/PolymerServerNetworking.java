// Replacement for Polymer's PolymerServerNetworking: only what this mod calls.
package eu.pb4.polymer.networking.api.server;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3244;

/**
 * What each connected client announced in the Polymer handshake. A client that never announced a
 * payload (a vanilla client, a console or fake player) supports no version of it: -1.
 */
public final class PolymerServerNetworking {
    private static final Map<class_3244, Map<class_2960, Integer>> SUPPORTED = new WeakHashMap<>();

    private PolymerServerNetworking() {
    }

    public static synchronized int getSupportedVersion(class_3244 handler, class_2960 id) {
        Map<class_2960, Integer> versions = SUPPORTED.get(handler);
        if (versions == null) {
            return -1;
        }
        return versions.getOrDefault(id, -1);
    }

    /** Records the version of a payload that the client on this connection announced. */
    public static synchronized void setSupportedVersion(class_3244 handler, class_2960 id, int version) {
        SUPPORTED.computeIfAbsent(handler, h -> new HashMap<>()).put(id, version);
    }
}
