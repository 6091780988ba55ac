// Replacement for Polymer's PolymerNetworking: only what this mod calls.
package eu.pb4.polymer.networking.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/** Keeps the versioned payloads that client and server announce to each other in the handshake. */
public final class PolymerNetworking {
    private static final Map<class_2960, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    private PolymerNetworking() {
    }

    public static <T extends class_8710> void registerCommonVersioned(class_2960 id, int version,
                                                                      class_9139<ContextByteBuf, T> codec) {
        PAYLOADS.put(id, new Registration<>(version, codec));
    }

    @Nullable
    public static Registration<?> getRegistration(class_2960 id) {
        return PAYLOADS.get(id);
    }

    /** One registered payload: the version this server speaks and how to read and write it. */
    public record Registration<T extends class_8710>(int version, class_9139<ContextByteBuf, T> codec) {
    }
}
