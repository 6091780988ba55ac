/*
 * Declares the roulette network payloads and the versioned handshake capability. Each payload
 * record has a fixed type id in the wallet namespace and a codec that pairs a private write method
 * with a private buffer constructor, which reads the same fields back in the same order. Public
 * compact constructors reject nulls in required fields. The buffer constructors delegate to them,
 * so decoding fails the same way when a required value is missing. registerHandshakeCapability
 * passes the handshake id, protocol version and empty handshake codec to Polymer networking, at
 * most once per class load.
 */
package com.wallet.roulette;

import eu.pb4.polymer.networking.api.ContextByteBuf;
import eu.pb4.polymer.networking.api.PolymerNetworking;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class RoulettePayloads {
    public static final class_2960 HANDSHAKE_PACKET_ID = class_2960.method_60655("wallet", "roulette_handshake");
    /**
     * Version passed with the handshake id to the versioned registration. Changing a payload's
     * wire layout in this file does not change this value on its own.
     */
    public static final int ROULETTE_PROTOCOL_VERSION = 2;

    /**
     * Read and written only inside the synchronized register method. It is set before the
     * registration call, so if that call throws, later calls still return early and never retry.
     */
    private static boolean handshakeRegistered;

    private RoulettePayloads() {
    }

    /**
     * The first call registers and every later call returns at once. Synchronized so that two
     * threads calling together cannot both see the flag unset and register twice.
     */
    public static synchronized void registerHandshakeCapability() {
        if (handshakeRegistered) {
            return;
        }
        handshakeRegistered = true;
        PolymerNetworking.registerCommonVersioned(
                HANDSHAKE_PACKET_ID,
                ROULETTE_PROTOCOL_VERSION,
                RouletteHandshakePayload.CODEC
        );
    }

    /**
     * Has no record components, so its codec is built around one shared instance.
     */
    private record RouletteHandshakePayload() implements class_8710 {
        private static final class_8710.class_9154<RouletteHandshakePayload> TYPE =
                new class_8710.class_9154<>(HANDSHAKE_PACKET_ID);
        private static final class_9139<ContextByteBuf, RouletteHandshakePayload> CODEC = class_9139.method_56431(new RouletteHandshakePayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Wire order is the session id, then the table reference. write and the buffer constructor
     * must keep that order, because each reads exactly what the other wrote.
     */
    public record OpenRouletteS2CPayload(UUID sessionId, RouletteTableRef tableRef) implements class_8710 {
        public static final class_9154<OpenRouletteS2CPayload> TYPE =
                new class_9154<>(class_2960.method_60655("wallet", "roulette_open"));
        public static final class_9139<class_9129, OpenRouletteS2CPayload> CODEC = class_8710.method_56484(
                (payload, buf) -> payload.write(buf),
                (class_9129 buf) -> new OpenRouletteS2CPayload(buf)
        );

        private OpenRouletteS2CPayload(class_9129 buf) {
            this(buf.method_10790(), RoulettePayloadCodecs.readTableRef(buf));
        }

        /**
         * Also runs for decoded payloads, since the buffer constructor delegates here.
         */
        public OpenRouletteS2CPayload {
            Objects.requireNonNull(sessionId, "sessionId");
            Objects.requireNonNull(tableRef, "tableRef");
        }

        private void write(class_9129 buf) {
            buf.method_10797(sessionId);
            RoulettePayloadCodecs.writeTableRef(buf, tableRef);
        }

        @Override
        public class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * All encoding is delegated to the shared codec helpers. The record itself adds only the
     * non-null check on the snapshot.
     */
    public record RouletteSnapshotS2CPayload(RouletteTableSnapshot snapshot) implements class_8710 {
        public static final class_9154<RouletteSnapshotS2CPayload> TYPE =
                new class_9154<>(class_2960.method_60655("wallet", "roulette_snapshot"));
        public static final class_9139<class_9129, RouletteSnapshotS2CPayload> CODEC = class_8710.method_56484(
                (payload, buf) -> payload.write(buf),
                (class_9129 buf) -> new RouletteSnapshotS2CPayload(buf)
        );

        private RouletteSnapshotS2CPayload(class_9129 buf) {
            this(RoulettePayloadCodecs.readSnapshot(buf));
        }

        public RouletteSnapshotS2CPayload {
            Objects.requireNonNull(snapshot, "snapshot");
        }

        private void write(class_9129 buf) {
            RoulettePayloadCodecs.writeSnapshot(buf, snapshot);
        }

        @Override
        public class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Same shape as the snapshot payload, but it carries the visual snapshot through its own pair
     * of codec helpers.
     */
    public record RouletteVisualS2CPayload(RouletteVisualSnapshot snapshot) implements class_8710 {
        public static final class_9154<RouletteVisualS2CPayload> TYPE =
                new class_9154<>(class_2960.method_60655("wallet", "roulette_visual"));
        public static final class_9139<class_9129, RouletteVisualS2CPayload> CODEC = class_8710.method_56484(
                (payload, buf) -> payload.write(buf),
                (class_9129 buf) -> new RouletteVisualS2CPayload(buf)
        );

        private RouletteVisualS2CPayload(class_9129 buf) {
            this(RoulettePayloadCodecs.readVisualSnapshot(buf));
        }

        public RouletteVisualS2CPayload {
            Objects.requireNonNull(snapshot, "snapshot");
        }

        private void write(class_9129 buf) {
            RoulettePayloadCodecs.writeVisualSnapshot(buf, snapshot);
        }

        @Override
        public class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Only the session id is required. The reason may be null and travels through the
     * nullable-string helpers in both directions.
     */
    public record RouletteCloseS2CPayload(UUID sessionId, String reason) implements class_8710 {
        public static final class_9154<RouletteCloseS2CPayload> TYPE =
                new class_9154<>(class_2960.method_60655("wallet", "roulette_close"));
        public static final class_9139<class_9129, RouletteCloseS2CPayload> CODEC = class_8710.method_56484(
                (payload, buf) -> payload.write(buf),
                (class_9129 buf) -> new RouletteCloseS2CPayload(buf)
        );

        private RouletteCloseS2CPayload(class_9129 buf) {
            this(buf.method_10790(), RoulettePayloadCodecs.readNullableString(buf));
        }

        public RouletteCloseS2CPayload {
            Objects.requireNonNull(sessionId, "sessionId");
        }

        private void write(class_9129 buf) {
            buf.method_10797(sessionId);
            RoulettePayloadCodecs.writeNullableString(buf, reason);
        }

        @Override
        public class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * The session id is optional and the message is required. On the wire a presence flag comes
     * first, then the id only when the flag is true, then the message.
     */
    public record RouletteErrorS2CPayload(UUID sessionId, String message) implements class_8710 {
        public static final class_9154<RouletteErrorS2CPayload> TYPE =
                new class_9154<>(class_2960.method_60655("wallet", "roulette_error"));
        public static final class_9139<class_9129, RouletteErrorS2CPayload> CODEC = class_8710.method_56484(
                (payload, buf) -> payload.write(buf),
                (class_9129 buf) -> new RouletteErrorS2CPayload(buf)
        );

        private RouletteErrorS2CPayload(class_9129 buf) {
            // Reads the id only when the flag is true, mirroring write. Reading it unconditionally
            // would misread the message bytes whenever the id was absent.
            this(buf.readBoolean() ? buf.method_10790() : null, buf.method_19772());
        }

        public RouletteErrorS2CPayload {
            Objects.requireNonNull(message, "message");
        }

        private void write(class_9129 buf) {
            buf.method_52964(sessionId != null);
            if (sessionId != null) {
                buf.method_10797(sessionId);
            }
            buf.method_10814(message);
        }

        @Override
        public class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * The intent is encoded entirely by the codec helpers. Nothing here checks it beyond non-null.
     */
    public record RouletteIntentC2SPayload(RouletteIntent intent) implements class_8710 {
        public static final class_9154<RouletteIntentC2SPayload> TYPE =
                new class_9154<>(class_2960.method_60655("wallet", "roulette_intent"));
        public static final class_9139<class_9129, RouletteIntentC2SPayload> CODEC = class_8710.method_56484(
                (payload, buf) -> payload.write(buf),
                (class_9129 buf) -> new RouletteIntentC2SPayload(buf)
        );

        private RouletteIntentC2SPayload(class_9129 buf) {
            this(RoulettePayloadCodecs.readIntent(buf));
        }

        public RouletteIntentC2SPayload {
            Objects.requireNonNull(intent, "intent");
        }

        private void write(class_9129 buf) {
            RoulettePayloadCodecs.writeIntent(buf, intent);
        }

        @Override
        public class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
