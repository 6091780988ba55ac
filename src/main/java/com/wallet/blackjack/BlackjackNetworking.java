/*
 * Connects blackjack tables to clients that announced the blackjack handshake. init registers the
 * capability, payload codecs and the intent receiver. Games are looked up by table id in
 * gameRegistry, and companionPlayers records which players hold an open companion view at each
 * table. A session opens through openPreferredUi or openCompanionSession, which record the player
 * and send the open payload; snapshots then reach those players through pushSnapshotToCompanions.
 * Client intents flow through handleIntent, which drives the BlackjackGame and answers with a
 * fresh snapshot, an error or a close. registerGame must have run for a table before its intents
 * can be served.
 */
package com.wallet.blackjack;

import com.wallet.WalletMod;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.common.CasinoRewardMode;
import com.wallet.common.ItemSettlement;

import eu.pb4.polymer.networking.api.server.PolymerServerNetworking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the server-side networking for blackjack tables: payload registration,
 * companion session tracking, snapshot pushes and client intent handling.
 */
public final class BlackjackNetworking {
    private static final Logger LOGGER = LoggerFactory.getLogger("wallet-blackjack-net");
    /**
     * Set by the first init call so that later calls do not register the payload types and the
     * receiver a second time.
     */
    private static boolean initialized;

    /** companionPlayers[tableUuid] = set of player UUIDs with an active session at that table. */
    private static final Map<UUID, Set<UUID>> companionPlayers = new ConcurrentHashMap<>();
    /** tableUuid → active game. */
    private static final Map<UUID, BlackjackGame> gameRegistry = new ConcurrentHashMap<>();

    private BlackjackNetworking() {}

    // ── Table registry ───────────────────────────────────────────────────────

    public static void registerGame(UUID tableId, BlackjackGame game) {
        // Replaces any game already stored under the same table id; handleIntent can only reach
        // games stored here.
        gameRegistry.put(tableId, game);
    }

    public static void unregisterGame(UUID tableId) {
        // Dropping the game means later intents for this table get the "Table not found." error,
        // and the companion records are dropped along with it.
        gameRegistry.remove(tableId);
        companionPlayers.remove(tableId);
    }

    // ── Initialization ───────────────────────────────────────────────────────

    public static void init() {
        // Only the first call does any work; the handshake capability is registered before the
        // payload types and the receiver.
        if (initialized) return;
        initialized = true;
        BlackjackPayloads.registerHandshakeCapability();
        registerPayloads();
        registerHandlers();
    }

    // ── Handshake / session detection ────────────────────────────────────────

    /**
     * Returns {@code true} if the client announced the blackjack handshake through Polymer.
     */
    public static boolean clientSupportsBlackjack(class_3222 player) {
        // A supported version above zero counts as an announced handshake; zero or below counts as
        // no support.
        return PolymerServerNetworking.getSupportedVersion(player.field_13987, BlackjackPayloads.HANDSHAKE_PACKET_ID) > 0;
    }

    /**
     * Returns {@code true} if the client supports blackjack and can receive every
     * blackjack S2C payload type.
     */
    public static boolean playerSupportsBlackjack(class_3222 player) {
        // Both checks must pass, because a client can announce the handshake yet still lack a
        // channel for one of the four server-to-client payloads.
        return clientSupportsBlackjack(player) && canSendAll(player);
    }

    private static boolean canSendAll(class_3222 player) {
        // Checks the same four server-to-client types that registerPayloads registers.
        return ServerPlayNetworking.canSend(player, BlackjackPayloads.OpenBlackjackS2CPayload.TYPE)
                && ServerPlayNetworking.canSend(player, BlackjackPayloads.BlackjackSnapshotS2CPayload.TYPE)
                && ServerPlayNetworking.canSend(player, BlackjackPayloads.BlackjackCloseS2CPayload.TYPE)
                && ServerPlayNetworking.canSend(player, BlackjackPayloads.BlackjackErrorS2CPayload.TYPE);
    }

    // ── Companion session tracking ────────────────────────────────────────────

    public static boolean isCompanion(UUID tableId, UUID playerUuid) {
        // A table with no entry has no companions, so this returns false instead of failing on a
        // null set.
        var set = companionPlayers.get(tableId);
        return set != null && set.contains(playerUuid);
    }

    public static void addCompanion(UUID tableId, UUID playerUuid) {
        // The per-table set is created on first use and wrapped as synchronized so adds and
        // removes for one table stay consistent across threads; adding an id that is already
        // present leaves the set unchanged.
        companionPlayers.computeIfAbsent(tableId, k -> Collections.synchronizedSet(new HashSet<>()))
                .add(playerUuid);
    }

    public static void removeCompanion(UUID tableId, UUID playerUuid) {
        var set = companionPlayers.get(tableId);
        if (set != null) {
            set.remove(playerUuid);
            // Drops the table entry once its last companion is gone, so a table without companions
            // has no entry at all.
            if (set.isEmpty()) companionPlayers.remove(tableId);
        }
    }

    // ── Open UI ───────────────────────────────────────────────────────────────

    /**
     * Opens a companion session for {@code player} at {@code game}'s table if the client
     * supports it. Otherwise clears any companion record for the player and returns
     * {@code false}.
     */
    public static boolean openPreferredUi(class_3222 player, BlackjackGame game, BlackjackSeat seat) {
        if (!playerSupportsBlackjack(player)) {
            UUID tableUuid = game.getDealer().getTableId();
            // Clients without full support lose any earlier companion record, so
            // pushSnapshotToCompanions stops sending to them.
            removeCompanion(tableUuid, player.method_5667());
            return false;
        }
        // The public overload always applies the WORLD_ONLY hint.
        openCompanionSession(player, game, seat);
        return true;
    }

    /** Opens a companion session for {@code player} with the world-only presentation hint. */
    public static void openCompanionSession(class_3222 player, BlackjackGame game,
                                            @Nullable BlackjackSeat seat) {
        openCompanionSession(player, game, seat,
                BlackjackPayloads.PresentationHint.WORLD_ONLY);
    }

    private static void openCompanionSession(class_3222 player, BlackjackGame game,
                                             @Nullable BlackjackSeat seat,
                                             BlackjackPayloads.PresentationHint hint) {
        // Does nothing when the dealer has no table id or the player lacks support. Otherwise the
        // companion is recorded before the open payload is sent.
        UUID tableUuid = game.getDealer().getTableId();
        if (tableUuid == null) return;
        if (!playerSupportsBlackjack(player)) return;

        addCompanion(tableUuid, player.method_5667());

        // The open payload carries the dealer's table position, falling back to the player's
        // method_24515 value when the dealer has none.
        ServerPlayNetworking.send(player, new BlackjackPayloads.OpenBlackjackS2CPayload(
                tableUuid, game.getDealer().getTablePos() != null
                            ? game.getDealer().getTablePos() : player.method_24515(),
                hint));

        // Without a seat the client gets only the open payload; snapshots come later from
        // handleIntent or from pushSnapshotToCompanions once the player is seated.
        if (seat != null) sendSnapshot(player, game);
    }

    // ── Snapshot push ─────────────────────────────────────────────────────────

    public static void sendSnapshot(class_3222 player, BlackjackGame game) {
        // Nothing is built or sent when method_14239 or method_31481 is true for the player.
        if (player.method_14239() || player.method_31481()) return;
        // Each viewer gets its own snapshot, because mySeatIndex and the balance depend on who is
        // viewing.
        var snap = buildSnapshot(game, player);
        ServerPlayNetworking.send(player, new BlackjackPayloads.BlackjackSnapshotS2CPayload(snap));
    }

    /** Pushes snapshots to all seated companion players at this table. */
    public static void pushSnapshotToCompanions(BlackjackGame game) {
        UUID tableUuid = game.getDealer().getTableId();
        var companions = companionPlayers.get(tableUuid);
        if (companions == null || companions.isEmpty()) return;
        // Only players who are both seated at this table and recorded as companions receive a
        // snapshot. Unseated companions and seated players without a companion record get nothing.
        for (var seat : game.getSeats()) {
            if (!seat.isOccupied()) continue;
            var p = seat.getPlayer();
            if (p != null && !p.method_14239() && !p.method_31481()
                    && companions.contains(p.method_5667())) {
                sendSnapshot(p, game);
            }
        }
    }

    // ── Close ─────────────────────────────────────────────────────────────────

    public static void sendClose(class_3222 player, UUID tableId, @Nullable String reason) {
        // Returns early when method_14239 or method_31481 is true, so in that case the companion
        // record is kept.
        if (player.method_14239() || player.method_31481()) return;
        // The record is removed first, so later pushes skip this player.
        removeCompanion(tableId, player.method_5667());
        ServerPlayNetworking.send(player, new BlackjackPayloads.BlackjackCloseS2CPayload(tableId, reason));
    }

    /** Removes all companion session records for this table. */
    public static void removeAllCompanions(UUID tableId) {
        // Unlike unregisterGame, this leaves the game registered, so intents for the table are
        // still handled.
        companionPlayers.remove(tableId);
    }

    // ── Snapshot builder ─────────────────────────────────────────────────────

    static BlackjackTableSnapshot buildSnapshot(BlackjackGame game, class_3222 viewer) {
        // Builds the view for one viewer. It finds the viewer's seat, hides the dealer's hole card
        // in the early phases, turns every seat into a SeatView and adds the viewer's balance in
        // the table's reward mode.
        var dealer = game.getDealer();
        var tableUuid = dealer.getTableId();
        var seats = game.getSeats();

        // Stays -1 when the viewer holds no seat; the first matching seat wins.
        int mySeatIndex = -1;
        for (int i = 0; i < seats.length; i++) {
            if (viewer.method_5667().equals(seats[i].getPlayerUuid())) { mySeatIndex = i; break; }
        }

        var dealerCards = game.getDealerHand();
        // Hidden only in DEALING, INSURANCE and PLAYER_TURNS, and only once the dealer holds at
        // least two cards. Example: in PLAYER_TURNS with two dealer cards, only the first card is
        // sent, the value is computed from that card alone, and holeCardHidden is true. In any
        // later phase both cards and the full hand value are sent.
        boolean hideHole = (game.getPhase() == BlackjackPhase.DEALING
                || game.getPhase() == BlackjackPhase.INSURANCE
                || game.getPhase() == BlackjackPhase.PLAYER_TURNS)
                && dealerCards.size() >= 2;
        // List.copyOf gives the snapshot its own list, so later changes to the dealer's hand do
        // not reach a snapshot that is already built.
        List<Card> visibleCards = hideHole ? List.of(dealerCards.getFirst()) : List.copyOf(dealerCards);
        int visibleValue = hideHole ? Card.handValue(visibleCards) : Card.handValue(dealerCards);
        var dealerView = new BlackjackTableSnapshot.DealerView(visibleCards, hideHole, visibleValue);

        // The capacity of four is only a size hint; one view is added for each seat, whatever the
        // seat count.
        var seatViews = new ArrayList<BlackjackTableSnapshot.SeatView>(4);
        for (var seat : seats) {
            // Empty seats still get a placeholder view, so list positions line up with game seat
            // indexes, mySeatIndex and the active player index.
            if (seat.isEmpty()) {
                seatViews.add(new BlackjackTableSnapshot.SeatView(
                        false, "", false, 0L, 0L, false, List.of(), 0, Map.of(), Map.of()));
                continue;
            }

            var handViews = new ArrayList<BlackjackTableSnapshot.HandView>();
            for (var hand : seat.getHands()) {
                handViews.add(new BlackjackTableSnapshot.HandView(
                        List.copyOf(hand.getCards()),
                        hand.getBet(),
                        hand.handValue(),
                        hand.isStanding(),
                        hand.isBusted(),
                        hand.isDoubledDown(),
                        hand.hasBlackjack()));
            }

            // An occupied seat whose player object is null shows the name "???".
            String playerName = seat.getPlayer() != null
                    ? seat.getPlayer().method_5477().getString() : "???";

            // The side bet maps are copied into new EnumMaps, so the snapshot does not share the
            // seat's own maps.
            seatViews.add(new BlackjackTableSnapshot.SeatView(
                    true, playerName, seat.isBettingComplete(),
                    game.selectedChip(seat),
                    seat.getInsuranceBet(),
                    seat.isInsuranceDecisionMade(),
                    handViews,
                    seat.getActiveHandIndex(),
                    copySideBetMap(seat.getSideBetAmounts()),
                    copySideBetMap(seat.getSideBetResults())));
        }

        // The balance is always the viewer's, never that of the player in any seat.
        long balance = getPlayerBalance(viewer, dealer.getRewardMode(), dealer.getCurrencyId());

        // The table position falls back to the dealer's own method_24515 value when no table
        // position is set.
        return new BlackjackTableSnapshot(
                tableUuid,
                dealer.getTablePos() != null ? dealer.getTablePos() : dealer.method_24515(),
                game.getPhase(),
                game.getStateTimer(),
                dealer.getRewardMode(),
                dealer.getCurrencyId(),
                dealer.getMinBet(),
                dealer.getMaxBet(),
                balance,
                mySeatIndex,
                game.getActivePlayerIndex(),
                dealerView,
                seatViews);
    }

    /**
     * Copies into a fresh EnumMap, which iterates in SideBetType declaration order; an empty
     * source gives an empty map.
     */
    static <V> EnumMap<SideBetType, V> copySideBetMap(Map<SideBetType, ? extends V> source) {
        EnumMap<SideBetType, V> copy = new EnumMap<>(SideBetType.class);
        copy.putAll(source);
        return copy;
    }

    /**
     * Picks the balance source from the reward mode. Chip modes use the chip value, direct-item
     * modes count mode.item(), and all other modes read currencyId from the account returned by
     * getOrCreatePlayerAccount.
     */
    private static long getPlayerBalance(class_3222 player, CasinoRewardMode mode, String currencyId) {
        try {
            if (mode.usesChips()) {
                return CasinoChipHelper.countChipValue(player);
            } else if (mode.usesDirectItem()) {
                return ItemSettlement.countItems(player, mode.item());
            } else {
                var wallet = WalletMod.getService();
                var account = wallet.getOrCreatePlayerAccount(player.method_5667());
                return wallet.getBalance(account, currencyId);
            }
        } catch (Exception e) {
            // Any exception shows up as a zero balance, so the snapshot is still built.
            return 0L;
        }
    }

    // ── Payload registration ──────────────────────────────────────────────────

    private static void registerPayloads() {
        // Registers one client-to-server type for intents and the four server-to-client types that
        // canSendAll checks.
        PayloadTypeRegistry.playC2S().register(
                BlackjackPayloads.BlackjackIntentC2SPayload.TYPE,
                BlackjackPayloads.BlackjackIntentC2SPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                BlackjackPayloads.OpenBlackjackS2CPayload.TYPE,
                BlackjackPayloads.OpenBlackjackS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                BlackjackPayloads.BlackjackSnapshotS2CPayload.TYPE,
                BlackjackPayloads.BlackjackSnapshotS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                BlackjackPayloads.BlackjackCloseS2CPayload.TYPE,
                BlackjackPayloads.BlackjackCloseS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(
                BlackjackPayloads.BlackjackErrorS2CPayload.TYPE,
                BlackjackPayloads.BlackjackErrorS2CPayload.CODEC);
    }

    private static void registerHandlers() {
        // Every intent payload goes straight to handleIntent along with the player who sent it.
        ServerPlayNetworking.registerGlobalReceiver(
                BlackjackPayloads.BlackjackIntentC2SPayload.TYPE,
                (payload, context) -> {
                    var player = context.player();
                    var intent = payload.intent();
                    handleIntent(player, intent);
                });
    }

    // ── Intent handling ───────────────────────────────────────────────────────

    private static void handleIntent(class_3222 player, BlackjackIntent intent) {
        // An unknown table id gets only an error payload naming that id.
        var game = gameRegistry.get(intent.tableId());
        if (game == null) {
            ServerPlayNetworking.send(player,
                    new BlackjackPayloads.BlackjackErrorS2CPayload(
                            intent.tableId(), "Table not found."));
            return;
        }
        try {
            // Betting actions look up the sender's seat first and do nothing without one; play
            // actions hand the player to the game directly.
            switch (intent.action()) {
                case SIT -> game.onPlayerInteract(player);
                case PLACE_BET -> {
                    var seat = findSeatForPlayer(game, player);
                    if (seat != null) game.placeMainBet(seat, intent.amount());
                }
                case SET_SIDE_BET -> {
                    var seat = findSeatForPlayer(game, player);
                    // A side bet intent with no type changes nothing, but the sender still gets a
                    // snapshot.
                    if (seat != null && intent.sideBetType() != null) {
                        game.setSideBetAmount(seat, intent.sideBetType(), intent.amount());
                    }
                }
                case LOCK_BETS -> {
                    var seat = findSeatForPlayer(game, player);
                    if (seat != null) game.lockSideBets(seat);
                }
                case HIT -> game.playerHit(player);
                case STAND -> game.playerStand(player);
                case DOUBLE_DOWN -> game.playerDoubleDown(player);
                case SPLIT -> game.playerSplit(player);
                case LEAVE -> {
                    game.playerLeave(player);
                    // LEAVE answers with a close instead of a snapshot, and the close also removes
                    // the companion record.
                    sendClose(player, intent.tableId(), null);
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception from the game is logged with only its message and forwarded to the
            // client as an error payload; no snapshot follows.
            LOGGER.warn("Error handling blackjack intent {} from {}: {}",
                    intent.action(), player.method_5477().getString(), e.getMessage());
            ServerPlayNetworking.send(player,
                    new BlackjackPayloads.BlackjackErrorS2CPayload(
                            intent.tableId(), e.getMessage()));
            return;
        }
        // Reached after every handled action except LEAVE, including actions that changed nothing.
        // Only the sender is refreshed here, not the other companions.
        sendSnapshot(player, game);
    }

    @Nullable
    private static BlackjackSeat findSeatForPlayer(BlackjackGame game, class_3222 player) {
        // Compares the method_5667 id with each seat's player UUID; returns null when the player
        // holds no seat.
        for (var seat : game.getSeats()) {
            if (player.method_5667().equals(seat.getPlayerUuid())) return seat;
        }
        return null;
    }
}
