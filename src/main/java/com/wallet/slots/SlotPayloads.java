/*
 * Defines the custom network payloads for slot sessions. Each is a record with a fixed channel ID,
 * a codec, and a private buffer constructor whose read order mirrors its write method. The
 * server-to-client records open, refresh, close or report errors for a session keyed by UUID, and
 * the single client-to-server record carries a player intent. Snapshot and intent bodies and the
 * nullable close reason are encoded by SlotPayloadCodecs. Separately, registerHandshakeCapability
 * registers a versioned, data-free handshake with Polymer under HANDSHAKE_PACKET_ID.
 */
package com.wallet.slots;

import eu.pb4.polymer.networking.api.ContextByteBuf;
import eu.pb4.polymer.networking.api.PolymerNetworking;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class SlotPayloads {
	public static final class_2960 HANDSHAKE_PACKET_ID = class_2960.method_60655("wallet", "slots_handshake");
	/**
	 * Passed with the handshake ID to Polymer as the protocol version in
	 * registerHandshakeCapability.
	 */
	public static final int SLOTS_PROTOCOL_VERSION = 2;
	/**
	 * Read and written only inside the synchronized registration method, so concurrent first calls
	 * still register the handshake just once.
	 */
	private static boolean handshakeRegistered;

	private SlotPayloads() {
	}

	public static synchronized void registerHandshakeCapability() {
		if (handshakeRegistered) {
			return;
		}
		handshakeRegistered = true;
		PolymerNetworking.registerCommonVersioned(HANDSHAKE_PACKET_ID, SLOTS_PROTOCOL_VERSION, SlotsHandshakePayload.CODEC);
	}

	/**
	 * Marker payload with no fields, so its codec is built from one shared instance rather than
	 * from buffer reads.
	 */
	private record SlotsHandshakePayload() implements class_8710 {
		private static final class_8710.class_9154<SlotsHandshakePayload> TYPE = new class_8710.class_9154<>(HANDSHAKE_PACKET_ID);
		private static final class_9139<ContextByteBuf, SlotsHandshakePayload> CODEC = class_9139.method_56431(new SlotsHandshakePayload());

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record OpenSlotsS2CPayload(UUID sessionId, class_2338 machinePos) implements class_8710 {
		public static final class_8710.class_9154<OpenSlotsS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("wallet", "slots_open"));
		/**
		 * Encoding calls the record's write method and decoding calls the private buffer
		 * constructor, so in this and every record below the two must handle fields in the same
		 * order.
		 */
		public static final class_9139<class_9129, OpenSlotsS2CPayload> CODEC = class_8710.method_56484(
			(payload, buf) -> payload.write(buf),
			OpenSlotsS2CPayload::new
		);

		private OpenSlotsS2CPayload(class_9129 buf) {
			// Reads the UUID first and then the position, the same order write emits them.
			this(buf.method_10790(), buf.method_10811());
		}

		/**
		 * Rejects nulls, so both directly built and decoded payloads always have both fields.
		 */
		public OpenSlotsS2CPayload {
			Objects.requireNonNull(sessionId, "sessionId");
			Objects.requireNonNull(machinePos, "machinePos");
		}

		private void write(class_9129 buf) {
			buf.method_10797(sessionId);
			buf.method_10807(machinePos);
		}

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record SlotsSnapshotS2CPayload(SlotMachineSnapshot snapshot) implements class_8710 {
		public static final class_8710.class_9154<SlotsSnapshotS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("wallet", "slots_snapshot"));
		public static final class_9139<class_9129, SlotsSnapshotS2CPayload> CODEC = class_8710.method_56484(
			(payload, buf) -> payload.write(buf),
			SlotsSnapshotS2CPayload::new
		);

		private SlotsSnapshotS2CPayload(class_9129 buf) {
			// The whole snapshot layout lives in SlotPayloadCodecs, so readSnapshot and
			// writeSnapshot must stay symmetric.
			this(SlotPayloadCodecs.readSnapshot(buf));
		}

		public SlotsSnapshotS2CPayload {
			Objects.requireNonNull(snapshot, "snapshot");
		}

		private void write(class_9129 buf) {
			SlotPayloadCodecs.writeSnapshot(buf, snapshot);
		}

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record SlotsIntentC2SPayload(SlotMachineIntent intent) implements class_8710 {
		public static final class_8710.class_9154<SlotsIntentC2SPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("wallet", "slots_intent"));
		public static final class_9139<class_9129, SlotsIntentC2SPayload> CODEC = class_8710.method_56484(
			(payload, buf) -> payload.write(buf),
			SlotsIntentC2SPayload::new
		);

		private SlotsIntentC2SPayload(class_9129 buf) {
			this(SlotPayloadCodecs.readIntent(buf));
		}

		public SlotsIntentC2SPayload {
			Objects.requireNonNull(intent, "intent");
		}

		private void write(class_9129 buf) {
			SlotPayloadCodecs.writeIntent(buf, intent);
		}

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record SlotsCloseS2CPayload(UUID sessionId, String reason) implements class_8710 {
		public static final class_8710.class_9154<SlotsCloseS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("wallet", "slots_close"));
		public static final class_9139<class_9129, SlotsCloseS2CPayload> CODEC = class_8710.method_56484(
			(payload, buf) -> payload.write(buf),
			SlotsCloseS2CPayload::new
		);

		private SlotsCloseS2CPayload(class_9129 buf) {
			// Only the reason goes through the nullable-string helper, because the compact
			// constructor requires sessionId but lets reason be null.
			this(buf.method_10790(), SlotPayloadCodecs.readNullableString(buf));
		}

		public SlotsCloseS2CPayload {
			Objects.requireNonNull(sessionId, "sessionId");
		}

		private void write(class_9129 buf) {
			buf.method_10797(sessionId);
			SlotPayloadCodecs.writeNullableString(buf, reason);
		}

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record SlotsErrorS2CPayload(UUID sessionId, String message) implements class_8710 {
		public static final class_8710.class_9154<SlotsErrorS2CPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("wallet", "slots_error"));
		public static final class_9139<class_9129, SlotsErrorS2CPayload> CODEC = class_8710.method_56484(
			(payload, buf) -> payload.write(buf),
			SlotsErrorS2CPayload::new
		);

		private SlotsErrorS2CPayload(class_9129 buf) {
			// Arguments evaluate left to right: the presence flag, then the UUID only when the
			// flag is true, then the message, matching write.
			this(buf.readBoolean() ? buf.method_10790() : null, buf.method_19772());
		}

		public SlotsErrorS2CPayload {
			Objects.requireNonNull(message, "message");
		}

		private void write(class_9129 buf) {
			// sessionId may be null here, so a boolean flag is written first and the UUID only
			// follows when it is present; message is required and always written.
			buf.method_52964(sessionId != null);
			if (sessionId != null) {
				buf.method_10797(sessionId);
			}
			buf.method_10814(message);
		}

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}
}
