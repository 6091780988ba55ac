/*
 * Runs the server side of a companion slot-machine UI. It registers payload types and an intent
 * receiver once, and opens a session for a player and machine when the client advertises the
 * handshake capability and can receive all four server-to-client payloads. It then sends snapshots
 * built from the engine and block entity. Sessions live in one shared concurrent map keyed by a
 * random UUID. Intents are checked against that map, the sender's UUID and the block entity at the
 * stored position before the engine is touched. Snapshot pushes drop sessions whose player lookup
 * fails, and a close or a missing machine removes the session.
 */
package com.wallet.slots;

import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.service.SqliteWalletService;

import eu.pb4.polymer.networking.api.server.PolymerServerNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side networking for the slot machine companion UI.
 *
 * <p>Lifecycle:
 * <ol>
 *   <li>Server checks companion capability → sends
 *       {@link SlotPayloads.OpenSlotsS2CPayload} + first snapshot.</li>
 *   <li>Snapshots are pushed to every companion session targeting a machine
 *       via {@link #pushSnapshotToCompanions}.</li>
 *   <li>Client sends {@link SlotPayloads.SlotsIntentC2SPayload} for
 *       SPIN / CYCLE_PAYLINES / CLOSE.</li>
 *   <li>Server validates the intent, calls the engine, sends an
 *       updated snapshot back.</li>
 * </ol>
 */
public final class SlotNetworking {

    private static final Logger LOGGER = LoggerFactory.getLogger("wallet-slots-net");

    /**
     * Set by the first init call; later calls return at once, so payloads and the receiver are
     * registered once per class load.
     */
    private static boolean initialized;

    /** Active companion sessions: sessionId → session. */
    private static final Map<UUID, CompanionSession> companionSessions = new ConcurrentHashMap<>();

    private SlotNetworking() {
    }

    // ── Initialisation ──────────────────────────────────────────────

    public static void init() {
        if (initialized) return;
        initialized = true;

        // Registers the handshake capability whose advertised version clientSupportsSlots reads,
        // then the payload codecs, then the intent receiver that depends on the C2S codec.
        SlotPayloads.registerHandshakeCapability();
        registerPayloads();
        registerHandlers();
    }

    // ── Companion detection ─────────────────────────────────────────

    public static boolean clientSupportsSlots(class_3222 player) {
        // A supported version above zero for the handshake id counts as a companion client; zero
        // or below makes openPreferredUi return false.
        return PolymerServerNetworking.getSupportedVersion(
                player.field_13987, SlotPayloads.HANDSHAKE_PACKET_ID) > 0;
    }

    private static boolean canSendAll(class_3222 player) {
        // Every one of the four server-to-client payload types must be sendable; if any is
        // missing, openPreferredUi returns false before a session is created.
        return ServerPlayNetworking.canSend(player, SlotPayloads.OpenSlotsS2CPayload.TYPE)
                && ServerPlayNetworking.canSend(player, SlotPayloads.SlotsSnapshotS2CPayload.TYPE)
                && ServerPlayNetworking.canSend(player, SlotPayloads.SlotsCloseS2CPayload.TYPE)
                && ServerPlayNetworking.canSend(player, SlotPayloads.SlotsErrorS2CPayload.TYPE);
    }

    // ── Open / close ────────────────────────────────────────────────

    /**
     * Try to open the companion slot UI for the given player.
     * Returns {@code true} if the player has the companion mod and the
     * companion packets were sent; the caller should NOT fall through to
     * the vanilla GUI in that case.
     */
    public static boolean openPreferredUi(
            class_3222 player,
            SlotMachineBlockEntity machine,
            SlotMachineEngine engine,
            long minBet,
            long maxBet) {
        boolean supports = clientSupportsSlots(player) && canSendAll(player);
        if (!supports) return false;

        // A fresh random id is made on every open, so one player opening the same machine twice
        // gets two sessions; the earlier one is not removed here.
        UUID sessionId = UUID.randomUUID();
        class_2338 pos = machine.method_11016();
        String dimId = player.method_51469().method_27983().method_29177().toString();
        companionSessions.put(sessionId,
                new CompanionSession(sessionId, player.method_5667(), pos, dimId));

        // The open payload and the first snapshot go out on the same player connection in this
        // order, so the client has the session id and position before the snapshot.
        ServerPlayNetworking.send(player,
                new SlotPayloads.OpenSlotsS2CPayload(sessionId, pos));
        sendSnapshot(player, sessionId, machine, engine);
        return true;
    }

    /**
     * Sends a snapshot to a player with an active companion session.
     */
    public static void sendSnapshot(
            class_3222 player, UUID sessionId,
            SlotMachineBlockEntity machine,
            SlotMachineEngine engine) {
        // When either player check is true nothing is sent, and the session is left in the map.
        if (player.method_31481() || player.method_14239()) return;
        SlotMachineSnapshot snapshot = buildSnapshot(sessionId, machine, engine, player);
        ServerPlayNetworking.send(player, new SlotPayloads.SlotsSnapshotS2CPayload(snapshot));
    }

    /**
     * Pushes snapshots to all companion sessions targeting this machine,
     * dropping sessions whose player is gone.
     */
    public static void pushSnapshotToCompanions(
            SlotMachineBlockEntity machine,
            SlotMachineEngine engine) {
        class_2338 pos = machine.method_11016();
        // Sessions are matched by block position alone, and each match resolves its player through
        // the machine's level.
        for (CompanionSession session : companionSessions.values()) {
            if (!session.machinePos.equals(pos)) continue;
            class_3222 player = findPlayer(machine, session.playerUuid);
            // findPlayer gives null when the machine's level is not a server level or the UUID is
            // not in the player list; in that case, or when a player check is true, the session is
            // removed.
            if (player == null || player.method_31481() || player.method_14239()) {
                // Removing while iterating the values view is permitted for ConcurrentHashMap,
                // whose iterator is weakly consistent and never throws
                // ConcurrentModificationException.
                companionSessions.remove(session.sessionId);
                continue;
            }
            sendSnapshot(player, session.sessionId, machine, engine);
        }
    }

    /** Closes the companion UI for a player. */
    public static void sendClose(class_3222 player, UUID sessionId, @Nullable String reason) {
        // Returning here happens before the removal, so the session stays in the map until a push
        // drops it or removeSession is called.
        if (player.method_31481() || player.method_14239()) return;
        companionSessions.remove(sessionId);
        ServerPlayNetworking.send(player, new SlotPayloads.SlotsCloseS2CPayload(sessionId, reason));
    }

    /** Removes a session without sending close. */
    public static void removeSession(UUID sessionId) {
        companionSessions.remove(sessionId);
    }

    /** Checks whether any companion session targets a machine. */
    public static boolean hasCompanionSession(class_2338 machinePos) {
        // Linear scan over all sessions; returns true on the first position match, and false for
        // an empty map.
        for (CompanionSession session : companionSessions.values()) {
            if (session.machinePos.equals(machinePos)) return true;
        }
        return false;
    }

    // ── Snapshot building ───────────────────────────────────────────

    /**
     * Builds a snapshot of the current machine state.
     */
    static SlotMachineSnapshot buildSnapshot(
            UUID sessionId, SlotMachineBlockEntity machine,
            SlotMachineEngine engine, class_3222 viewer) {
        SlotMachineTheme theme = engine.getTheme();

        // Build grid snapshot
        List<SlotMachineSnapshot.SymbolView> grid = new ArrayList<>(9);
        // Cells are read row by row, then reel by reel, so list index is row times three plus
        // reel; row 1, reel 2 lands at index 5. buildGrid must return at least three rows of
        // three.
        SlotSymbol[][] gridArray = engine.buildGrid();
        for (int row = 0; row < 3; row++) {
            for (int reel = 0; reel < 3; reel++) {
                SlotSymbol sym = gridArray[row][reel];
                if (sym != null) {
                    // The id string comes from looking the symbol's item up in
                    // class_7923.field_41178.
                    grid.add(new SlotMachineSnapshot.SymbolView(
                            class_7923.field_41178.method_10221(sym.item()).toString(),
                            sym.displayName(),
                            sym.wild()));
                } else {
                    // A null cell becomes a barrier placeholder named "?" and not wild, so the
                    // grid list always holds exactly nine entries.
                    grid.add(new SlotMachineSnapshot.SymbolView(
                            "minecraft:barrier", "?", false));
                }
            }
        }

        // Build last result snapshot
        SlotMachineSnapshot.SpinResultView lastResult = null;
        SlotMachineEngine.SpinResult result = engine.getLastResult();
        // With no result yet, lastResult stays null and the codec sends only a false presence flag
        // for it.
        if (result != null) {
            List<SlotMachineSnapshot.WinningLineView> winningLines = new ArrayList<>();
            for (SlotMachineEngine.SpinResult.LineResult line : result.winningLines()) {
                List<String> lineItemDescs = new ArrayList<>();
                for (class_1799 stack : line.itemRewards()) {
                    // Each stack is shown as its number, a multiplication sign and its display
                    // text, for example 3× Diamond.
                    lineItemDescs.add(stack.method_7947() + "× " + stack.method_7964().getString());
                }
                winningLines.add(new SlotMachineSnapshot.WinningLineView(
                        line.payline(),
                        line.matchedSymbol() != null ? line.matchedSymbol().displayName() : null,
                        line.matchCount(),
                        line.payout(),
                        lineItemDescs));
            }

            List<String> itemDescs = new ArrayList<>();
            // The result-level reward list is null-checked, unlike the per-line lists; a null list
            // becomes empty descriptions.
            if (result.itemRewards() != null) {
                for (class_1799 stack : result.itemRewards()) {
                    itemDescs.add(stack.method_7947() + "× " + stack.method_7964().getString());
                }
            }

            lastResult = new SlotMachineSnapshot.SpinResultView(
                    result.outcome(),
                    result.matchedSymbol() != null ? result.matchedSymbol().displayName() : null,
                    result.matchCount(),
                    result.spinCost(),
                    result.grossPayout(),
                    result.netDelta(),
                    result.winningLineCount(),
                    winningLines,
                    itemDescs,
                    result.primaryLine());
        }

        // Build symbol table
        List<SlotMachineSnapshot.SymbolInfo> symbolTable = new ArrayList<>();
        for (SlotSymbol sym : theme.symbols()) {
            symbolTable.add(new SlotMachineSnapshot.SymbolInfo(
                    class_7923.field_41178.method_10221(sym.item()).toString(),
                    sym.displayName(),
                    sym.threeMatchMultiplier(),
                    sym.twoMatchMultiplier(),
                    sym.wild()));
        }

        // Get player balance
        long balance = getPlayerBalance(viewer, engine);

        // During IDLE show the player's preferred bet instead of the engine's current bet.
        long displayedBet = engine.getPhase() == SlotMachineEngine.Phase.IDLE
                ? machine.getPreferredBet(viewer.method_5667())
                : engine.getCurrentBet();

        // Reel flags and cycle offsets are taken for reels 0 to 2 only, matching the three-reel
        // grid; arguments follow the record's constructor order.
        return new SlotMachineSnapshot(
                sessionId,
                machine.method_11016(),
                engine.getRewardMode(),
                engine.getCurrencyId(),
                engine.getPhase(),
                engine.getStateTimer(),
                displayedBet,
                machine.getMinBet(),
                machine.getMaxBet(),
                balance,
                engine.getPaylineTier(),
                grid,
                engine.isReelStopped(0),
                engine.isReelStopped(1),
                engine.isReelStopped(2),
                engine.getCycleOffset(0),
                engine.getCycleOffset(1),
                engine.getCycleOffset(2),
                lastResult,
                symbolTable);
    }

    private static long getPlayerBalance(class_3222 player, SlotMachineEngine engine) {
        // Chip modes return the chip value the player holds; other value-stake modes ask the
        // wallet for the engine's currency, creating the player's account if needed. Any exception
        // yields 0, so a snapshot can still be built.
        try {
            // Modes without a value stake have no balance to show.
            if (!engine.getRewardMode().usesValueStake()) return 0;
            if (engine.getRewardMode().usesChips()) {
                return CasinoChipHelper.countChipValue(player);
            }
            SqliteWalletService wallet = WalletMod.getService();
            AccountRef account = wallet.getOrCreatePlayerAccount(player.method_5667());
            return wallet.getBalance(account, engine.getCurrencyId());
        } catch (Exception e) {
            return 0;
        }
    }

    private static @Nullable class_3222 findPlayer(SlotMachineBlockEntity machine, UUID playerUuid) {
        // The player is looked up in the player list of the server owning the machine's level; a
        // level that is not a server level gives null.
        if (machine.method_10997() instanceof class_3218 serverLevel) {
            return serverLevel.method_8503().method_3760().method_14602(playerUuid);
        }
        return null;
    }

    // ── Payload registration & handling ─────────────────────────────

    private static void registerPayloads() {
        // Only the intent payload is registered client-to-server; the server-to-client
        // registrations are the four types canSendAll checks.
        PayloadTypeRegistry.playC2S().register(
                SlotPayloads.SlotsIntentC2SPayload.TYPE,
                SlotPayloads.SlotsIntentC2SPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(
                SlotPayloads.OpenSlotsS2CPayload.TYPE,
                SlotPayloads.OpenSlotsS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                SlotPayloads.SlotsSnapshotS2CPayload.TYPE,
                SlotPayloads.SlotsSnapshotS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                SlotPayloads.SlotsCloseS2CPayload.TYPE,
                SlotPayloads.SlotsCloseS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                SlotPayloads.SlotsErrorS2CPayload.TYPE,
                SlotPayloads.SlotsErrorS2CPayload.CODEC);
    }

    private static void registerHandlers() {
        ServerPlayNetworking.registerGlobalReceiver(SlotPayloads.SlotsIntentC2SPayload.TYPE,
                (payload, context) -> {
                    class_3222 player = context.player();
                    SlotMachineIntent intent = payload.intent();
                    // Each decoded intent is passed to handleIntent with the sending player; all
                    // session and machine checks happen there.
                    handleIntent(player, intent);
                });
    }

    private static void handleIntent(class_3222 player, SlotMachineIntent intent) {
        // Checks run in order: the session exists, the sender owns it, the player is in a server
        // level, the stored position still holds a slot machine, and an engine is available. Each
        // failure sends an error payload except the level check.
        CompanionSession session = companionSessions.get(intent.sessionId());
        if (session == null) {
            ServerPlayNetworking.send(player,
                    new SlotPayloads.SlotsErrorS2CPayload(intent.sessionId(), "Session not found."));
            return;
        }

        if (!session.playerUuid.equals(player.method_5667())) {
            ServerPlayNetworking.send(player,
                    new SlotPayloads.SlotsErrorS2CPayload(intent.sessionId(), "Not your session."));
            return;
        }

        // A player outside a server level is ignored with no error sent. The machine is looked up
        // in the player's current level, not in the dimension stored with the session.
        if (!(player.method_51469() instanceof class_3218 serverLevel)) return;
        class_2586 be = serverLevel.method_8321(session.machinePos);
        if (!(be instanceof SlotMachineBlockEntity machine)) {
            ServerPlayNetworking.send(player,
                    new SlotPayloads.SlotsErrorS2CPayload(intent.sessionId(), "Machine not found."));
            // A missing machine ends the session; the other failures keep it.
            companionSessions.remove(intent.sessionId());
            return;
        }

        SlotMachineEngine engine = machine.getOrCreateEngine(player.method_5667());
        // A null engine is reported as the machine being in use; the session is kept, so a later
        // intent can try again.
        if (engine == null) {
            ServerPlayNetworking.send(player,
                    new SlotPayloads.SlotsErrorS2CPayload(intent.sessionId(), "Machine is in use."));
            return;
        }

        try {
            switch (intent.action()) {
                case SPIN -> {
                    // Clamp the requested bet into [minBet, maxBet] so the server
                    // is authoritative regardless of client-side UI.
                    long bet = Math.max(machine.getMinBet(),
                                        Math.min(intent.betAmount(), machine.getMaxBet()));
                    // Persist the chosen bet for this player.
                    machine.rememberPlayerSettings(player.method_5667(), bet, engine.getPaylineTier());
                    // The clamped bet is remembered before tryStartSpin, so it is kept even when
                    // the spin is refused. With bounds 10 to 100, a request of 500 becomes 100 and
                    // -5 becomes 10; if minBet exceeds maxBet, minBet wins. A non-null string is
                    // the refusal text, sent as an error with no snapshot.
                    String err = engine.tryStartSpin(player, bet);
                    if (err != null) {
                        ServerPlayNetworking.send(player,
                                new SlotPayloads.SlotsErrorS2CPayload(intent.sessionId(), err));
                        return;
                    }
                }
                case CYCLE_PAYLINES -> {
                    // Only the payline tier changes; the stored bet is re-saved unchanged from the
                    // player's preferred bet.
                    engine.cyclePaylineTier();
                    machine.rememberPlayerSettings(player.method_5667(),
                            machine.getPreferredBet(player.method_5667()),
                            engine.getPaylineTier());
                }
                case CLOSE -> {
                    // Close removes the session and returns, so no snapshot follows it.
                    sendClose(player, intent.sessionId(), null);
                    return;
                }
                default -> {
                }
            }
        } catch (Exception e) {
            // The exception message is logged and also sent to the client as the error text, so it
            // can be null there.
            LOGGER.warn("Error handling slots intent {} from {}: {}",
                    intent.action(), player.method_5477().getString(), e.getMessage());
            ServerPlayNetworking.send(player,
                    new SlotPayloads.SlotsErrorS2CPayload(intent.sessionId(), e.getMessage()));
            return;
        }

        // Send updated snapshot
        sendSnapshot(player, intent.sessionId(), machine, engine);
    }

    // ── Session tracking ────────────────────────────────────────────

    record CompanionSession(UUID sessionId, UUID playerUuid, class_2338 machinePos,
                             String dimensionId) {}
}
