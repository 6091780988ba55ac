/*
 * Defines the payload records for a blackjack table, each pairing a channel id in the "wallet"
 * namespace with a codec. Each codec is built from the record's own write method and its
 * buffer-reading constructor. The records open a table view, carry a table snapshot, close a
 * table, report an error, or carry a player intent. Snapshot, intent and nullable-string encoding
 * is handed to BlackjackPayloadCodecs. Compact constructors reject null in required fields, so a
 * bad record fails when it is built rather than when it is written. A separate fieldless handshake
 * payload is registered once, with a protocol version, through PolymerNetworking.
 */
package com.wallet.blackjack;

import eu.pb4.polymer.networking.api.ContextByteBuf;
import eu.pb4.polymer.networking.api.PolymerNetworking;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Typed payload records for the Blackjack server-authoritative runtime.
 */
public final class BlackjackPayloads {
    /**
     * Shared by the handshake registration call and the handshake payload's TYPE, so both name the
     * same channel.
     */
    public static final class_2960 HANDSHAKE_PACKET_ID = class_2960.method_60655("wallet", "blackjack_handshake");
    /**
     * Sent along with the handshake registration, so changing it changes the version announced on
     * HANDSHAKE_PACKET_ID.
     */
    public static final int BLACKJACK_PROTOCOL_VERSION = 2;

    /**
     * Read and written only inside the synchronized registration method, so the class lock guards
     * it.
     */
    private static boolean handshakeRegistered;

    private BlackjackPayloads() {}

    /**
     * The first call sets the flag and registers, and later calls return at once. The flag is set
     * before the register call, so if that call throws, later calls will not try again.
     */
    public static synchronized void registerHandshakeCapability() {
        if (handshakeRegistered) {
            return;
        }
        handshakeRegistered = true;
        PolymerNetworking.registerCommonVersioned(HANDSHAKE_PACKET_ID, BLACKJACK_PROTOCOL_VERSION, BlackjackHandshakePayload.CODEC);
    }

    /**
     * The record has no components, so there is nothing to serialize, and its codec is built
     * around one prebuilt instance.
     */
    private record BlackjackHandshakePayload() implements class_8710 {
        private static final class_8710.class_9154<BlackjackHandshakePayload> TYPE = new class_8710.class_9154<>(HANDSHAKE_PACKET_ID);
        private static final class_9139<ContextByteBuf, BlackjackHandshakePayload> CODEC = class_9139.method_56431(new BlackjackHandshakePayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record OpenBlackjackS2CPayload(
            UUID tableId,
            class_2338 tablePos,
            PresentationHint presentationHint
    ) implements class_8710 {
        public static final class_8710.class_9154<OpenBlackjackS2CPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("wallet", "blackjack_open"));

        public static final class_9139<class_9129, OpenBlackjackS2CPayload> CODEC =
                class_8710.method_56484(OpenBlackjackS2CPayload::write, OpenBlackjackS2CPayload::new);

        /**
         * Reads the table UUID, then the position, then the hint, in the same order that write
         * emits them. Changing one side without the other would misread every field after the
         * change.
         */
        private OpenBlackjackS2CPayload(class_9129 buf) {
            this(buf.method_10790(), buf.method_10811(), buf.method_10818(PresentationHint.class));
        }

        /**
         * All three components are required; a null throws NullPointerException with the component
         * name as its message.
         */
        public OpenBlackjackS2CPayload {
            tableId = Objects.requireNonNull(tableId, "tableId");
            tablePos = Objects.requireNonNull(tablePos, "tablePos");
            presentationHint = Objects.requireNonNull(presentationHint, "presentationHint");
        }

        private void write(class_9129 buf) {
            buf.method_10797(tableId);
            buf.method_10807(tablePos);
            buf.method_10817(presentationHint);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record BlackjackSnapshotS2CPayload(BlackjackTableSnapshot snapshot) implements class_8710 {
        public static final class_8710.class_9154<BlackjackSnapshotS2CPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("wallet", "blackjack_snapshot"));

        public static final class_9139<class_9129, BlackjackSnapshotS2CPayload> CODEC =
                class_8710.method_56484(BlackjackSnapshotS2CPayload::write, BlackjackSnapshotS2CPayload::new);

        private BlackjackSnapshotS2CPayload(class_9129 buf) {
            // The whole snapshot layout lives in BlackjackPayloadCodecs, and this constructor and
            // write must use its matching read and write pair.
            this(BlackjackPayloadCodecs.readSnapshot(buf));
        }

        public BlackjackSnapshotS2CPayload {
            snapshot = Objects.requireNonNull(snapshot, "snapshot");
        }

        private void write(class_9129 buf) {
            BlackjackPayloadCodecs.writeSnapshot(buf, snapshot);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record BlackjackCloseS2CPayload(
            UUID tableId,
            String reason
    ) implements class_8710 {
        public static final class_8710.class_9154<BlackjackCloseS2CPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("wallet", "blackjack_close"));

        public static final class_9139<class_9129, BlackjackCloseS2CPayload> CODEC =
                class_8710.method_56484(BlackjackCloseS2CPayload::write, BlackjackCloseS2CPayload::new);

        private BlackjackCloseS2CPayload(class_9129 buf) {
            // The reason goes through the nullable-string helpers, so reason may be null here even
            // though tableId may not.
            this(buf.method_10790(), BlackjackPayloadCodecs.readNullableString(buf));
        }

        /**
         * Only tableId is checked; a null reason is allowed and survives the round trip.
         */
        public BlackjackCloseS2CPayload {
            tableId = Objects.requireNonNull(tableId, "tableId");
        }

        private void write(class_9129 buf) {
            buf.method_10797(tableId);
            BlackjackPayloadCodecs.writeNullableString(buf, reason);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record BlackjackErrorS2CPayload(
            UUID tableId,
            String message
    ) implements class_8710 {
        public static final class_8710.class_9154<BlackjackErrorS2CPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("wallet", "blackjack_error"));

        public static final class_9139<class_9129, BlackjackErrorS2CPayload> CODEC =
                class_8710.method_56484(BlackjackErrorS2CPayload::write, BlackjackErrorS2CPayload::new);

        private BlackjackErrorS2CPayload(class_9129 buf) {
            // A presence flag comes first: false means no UUID follows and tableId decodes as
            // null, and the message string is read after it. For example, an error with no table
            // writes false and then only the message.
            this(buf.readBoolean() ? buf.method_10790() : null, buf.method_19772());
        }

        /**
         * Unlike the other records, tableId is optional here and only message is required.
         */
        public BlackjackErrorS2CPayload {
            message = Objects.requireNonNull(message, "message");
        }

        private void write(class_9129 buf) {
            // The flag must be written before the optional UUID so the reading constructor knows
            // whether to consume one.
            buf.method_52964(tableId != null);
            if (tableId != null) {
                buf.method_10797(tableId);
            }
            buf.method_10814(message);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record BlackjackIntentC2SPayload(BlackjackIntent intent) implements class_8710 {
        public static final class_8710.class_9154<BlackjackIntentC2SPayload> TYPE =
                new class_8710.class_9154<>(class_2960.method_60655("wallet", "blackjack_intent"));

        public static final class_9139<class_9129, BlackjackIntentC2SPayload> CODEC =
                class_8710.method_56484(BlackjackIntentC2SPayload::write, BlackjackIntentC2SPayload::new);

        private BlackjackIntentC2SPayload(class_9129 buf) {
            // Intent decoding is delegated to BlackjackPayloadCodecs and must mirror writeIntent.
            this(BlackjackPayloadCodecs.readIntent(buf));
        }

        public BlackjackIntentC2SPayload {
            intent = Objects.requireNonNull(intent, "intent");
        }

        private void write(class_9129 buf) {
            BlackjackPayloadCodecs.writeIntent(buf, intent);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Carried in the open payload; the reader passes this enum class in to turn the encoded value
     * back into a constant.
     */
    public enum PresentationHint {
        WORLD_ONLY,
        OPEN_BACKUP_SCREEN
    }
}
