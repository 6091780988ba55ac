// Stand-in for Fabric API's ServerPlayNetworking: only what this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile BiConsumer<class_3222, class_8710> sentListener = (player, payload) -> {
    };

    private ServerPlayNetworking() {
    }

    /** Returns false when a receiver for the type is already registered. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Whether the player's client registered the channel. The clients of this server (console, fake players,
     * vanilla clients) register no mod channels, so this is always false.
     */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return false;
    }

    /** Sends an S2C payload of a registered type to the player (handed to the host's listener). */
    public static void send(class_3222 player, class_8710 payload) {
        if (PayloadTypeRegistry.playS2C().get(payload.method_56479()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479() + " is not registered for play S2C");
        }
        sentListener.accept(player, payload);
    }

    public static PacketSender getSender(class_3222 player) {
        return payload -> send(player, payload);
    }

    /** Host hook: called with each payload sent to a player (the console prints them). */
    public static void setSentListener(BiConsumer<class_3222, class_8710> listener) {
        sentListener = listener;
    }

    /** Host hook: delivers a C2S payload from the player to its receiver; false if none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean receive(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null || PayloadTypeRegistry.playC2S().get(payload.method_56479()) == null) {
            return false;
        }
        handler.receive(payload, () -> player);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}
