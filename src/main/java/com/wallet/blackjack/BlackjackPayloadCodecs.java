/*
 * Writes blackjack snapshots and intents field by field into a class_9129 buffer and reads them
 * back. Each write method is paired with a read method that must consume exactly the same fields
 * in the same order. writeSnapshot nests the dealer, seat, hand and card-list writers, and
 * readSnapshot mirrors that nesting, so a field added on one side must be added at the same
 * position on the other. Enums travel as ordinals or through the buffer's enum methods, so both
 * sides must declare them in the same order.
 */
package com.wallet.blackjack;

import com.wallet.common.CasinoRewardMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_9129;

/**
 * Buffer read/write helpers for blackjack snapshot and intent payloads.
 */
public final class BlackjackPayloadCodecs {
    private BlackjackPayloadCodecs() {}

    // ── Individual types ──

    public static void writeCard(class_9129 buf, Card card) {
        // A card is the rank ordinal followed by the suit ordinal, so Rank and Suit must be
        // ordered the same on both sides.
        buf.method_10804(card.rank().ordinal());
        buf.method_10804(card.suit().ordinal());
    }

    public static Card readCard(class_9129 buf) {
        // Rank is read first, matching the order in writeCard.
        var rank = Card.Rank.values()[buf.method_10816()];
        var suit = Card.Suit.values()[buf.method_10816()];
        return new Card(rank, suit);
    }

    // ── List of Cards ──

    public static void writeCardList(class_9129 buf, List<Card> cards) {
        // Lists are prefixed with their length; an empty list writes only the count 0.
        buf.method_10804(cards.size());
        for (var card : cards) writeCard(buf, card);
    }

    public static List<Card> readCardList(class_9129 buf) {
        int size = buf.method_10816();
        // The count read here sets both the capacity and how many cards are read.
        var cards = new ArrayList<Card>(size);
        for (int i = 0; i < size; i++) cards.add(readCard(buf));
        return cards;
    }

    // ── Side bet amounts ──

    public static void writeSideBetAmounts(class_9129 buf, Map<SideBetType, Long> amounts) {
        // Entries are written in the map's iteration order. The reader puts each entry into an
        // EnumMap, so it does not depend on that order.
        buf.method_10804(amounts.size());
        for (var entry : amounts.entrySet()) {
            buf.method_10804(entry.getKey().ordinal());
            buf.method_10791(entry.getValue());
        }
    }

    public static Map<SideBetType, Long> readSideBetAmounts(class_9129 buf) {
        int size = buf.method_10816();
        var map = new EnumMap<SideBetType, Long>(SideBetType.class);
        for (int i = 0; i < size; i++) {
            // Each entry is the key ordinal followed by the amount, as in writeSideBetAmounts; if
            // a key repeats in the stream, the last amount wins.
            var type = SideBetType.values()[buf.method_10816()];
            long amount = buf.method_10792();
            map.put(type, amount);
        }
        return map;
    }

    // ── Side bet results ──

    public static void writeSideBetResults(class_9129 buf, Map<SideBetType, SideBetResult> results) {
        buf.method_10804(results.size());
        for (var entry : results.entrySet()) {
            buf.method_10804(entry.getKey().ordinal());
            // A result travels as its name string and then its multiplier, and is rebuilt as a new
            // SideBetResult on read.
            buf.method_10814(entry.getValue().name());
            buf.method_10804(entry.getValue().multiplier());
        }
    }

    public static Map<SideBetType, SideBetResult> readSideBetResults(class_9129 buf) {
        int size = buf.method_10816();
        var map = new EnumMap<SideBetType, SideBetResult>(SideBetType.class);
        for (int i = 0; i < size; i++) {
            var type = SideBetType.values()[buf.method_10816()];
            String name = buf.method_19772();
            int multiplier = buf.method_10816();
            map.put(type, new SideBetResult(name, multiplier));
        }
        return map;
    }

    // ── Snapshot sub-records ──

    public static void writeHandView(class_9129 buf, BlackjackTableSnapshot.HandView hand) {
        // The cards come first, then the bet, the value and the four flags, in the order
        // readHandView reads them.
        writeCardList(buf, hand.cards());
        buf.method_10791(hand.bet());
        buf.method_10804(hand.handValue());
        buf.method_52964(hand.standing());
        buf.method_52964(hand.busted());
        buf.method_52964(hand.doubledDown());
        buf.method_52964(hand.hasBlackjack());
    }

    public static BlackjackTableSnapshot.HandView readHandView(class_9129 buf) {
        var cards = readCardList(buf);
        long bet = buf.method_10792();
        int handValue = buf.method_10816();
        // The four flags must be read in the same order they are written: standing, busted,
        // doubled down, blackjack.
        boolean standing = buf.readBoolean();
        boolean busted = buf.readBoolean();
        boolean doubledDown = buf.readBoolean();
        boolean hasBlackjack = buf.readBoolean();
        return new BlackjackTableSnapshot.HandView(cards, bet, handValue,
                standing, busted, doubledDown, hasBlackjack);
    }

    public static void writeSeatView(class_9129 buf, BlackjackTableSnapshot.SeatView seat) {
        // Placeholder seats from buildSnapshot still write every field: an empty name, zero
        // amounts, and empty lists and maps.
        buf.method_52964(seat.occupied());
        buf.method_10814(seat.playerName());
        buf.method_52964(seat.bettingComplete());
        buf.method_10791(seat.selectedChip());
        buf.method_10791(seat.insuranceBet());
        buf.method_52964(seat.insuranceDecisionMade());
        // The hand count comes before the hands, and activeHandIndex comes after them.
        buf.method_10804(seat.hands().size());
        for (var hand : seat.hands()) writeHandView(buf, hand);
        buf.method_10804(seat.activeHandIndex());
        writeSideBetAmounts(buf, seat.sideBetAmounts());
        writeSideBetResults(buf, seat.sideBetResults());
    }

    public static BlackjackTableSnapshot.SeatView readSeatView(class_9129 buf) {
        boolean occupied = buf.readBoolean();
        String playerName = buf.method_19772();
        boolean bettingComplete = buf.readBoolean();
        long selectedChip = buf.method_10792();
        long insuranceBet = buf.method_10792();
        boolean insuranceDecisionMade = buf.readBoolean();
        // The hand count read here decides how many hand views follow before activeHandIndex.
        int handCount = buf.method_10816();
        var hands = new ArrayList<BlackjackTableSnapshot.HandView>(handCount);
        for (int i = 0; i < handCount; i++) hands.add(readHandView(buf));
        int activeHandIndex = buf.method_10816();
        var sideBetAmounts = readSideBetAmounts(buf);
        var sideBetResults = readSideBetResults(buf);
        return new BlackjackTableSnapshot.SeatView(occupied, playerName,
                bettingComplete, selectedChip, insuranceBet, insuranceDecisionMade,
                hands, activeHandIndex, sideBetAmounts, sideBetResults);
    }

    public static void writeDealerView(class_9129 buf, BlackjackTableSnapshot.DealerView dealer) {
        writeCardList(buf, dealer.visibleCards());
        // The flag travels next to the card list, so a hidden hole card shows up as a one-card
        // list with the flag set.
        buf.method_52964(dealer.holeCardHidden());
        buf.method_10804(dealer.handValue());
    }

    public static BlackjackTableSnapshot.DealerView readDealerView(class_9129 buf) {
        var visibleCards = readCardList(buf);
        boolean holeCardHidden = buf.readBoolean();
        int handValue = buf.method_10816();
        return new BlackjackTableSnapshot.DealerView(visibleCards, holeCardHidden, handValue);
    }

    // ── Full snapshot ──

    public static void writeSnapshot(class_9129 buf, BlackjackTableSnapshot snap) {
        // Header fields come first, then the dealer view, then a seat count and each seat;
        // readSnapshot reads in exactly this order.
        buf.method_10797(snap.tableId());
        buf.method_10807(snap.tablePos());
        buf.method_10817(snap.phase());
        buf.method_10804(snap.stateTimer());
        buf.method_10817(snap.rewardMode());
        buf.method_10814(snap.currencyId());
        buf.method_10791(snap.minBet());
        buf.method_10791(snap.maxBet());
        buf.method_10791(snap.balance());
        // mySeatIndex is -1 when the viewer holds no seat.
        buf.method_10804(snap.mySeatIndex());
        buf.method_10804(snap.activePlayerIndex());
        writeDealerView(buf, snap.dealer());
        buf.method_10804(snap.seats().size());
        for (var seat : snap.seats()) writeSeatView(buf, seat);
    }

    public static BlackjackTableSnapshot readSnapshot(class_9129 buf) {
        UUID tableId = buf.method_10790();
        class_2338 tablePos = buf.method_10811();
        // Enum fields are read with method_10818, paired with method_10817 on the write side.
        BlackjackPhase phase = buf.method_10818(BlackjackPhase.class);
        int stateTimer = buf.method_10816();
        CasinoRewardMode rewardMode = buf.method_10818(CasinoRewardMode.class);
        String currencyId = buf.method_19772();
        long minBet = buf.method_10792();
        long maxBet = buf.method_10792();
        long balance = buf.method_10792();
        int mySeatIndex = buf.method_10816();
        int activePlayerIndex = buf.method_10816();
        BlackjackTableSnapshot.DealerView dealer = readDealerView(buf);
        int seatCount = buf.method_10816();
        var seats = new ArrayList<BlackjackTableSnapshot.SeatView>(seatCount);
        for (int i = 0; i < seatCount; i++) seats.add(readSeatView(buf));
        return new BlackjackTableSnapshot(tableId, tablePos, phase, stateTimer,
                rewardMode, currencyId, minBet, maxBet, balance,
                mySeatIndex, activePlayerIndex, dealer, seats);
    }

    // ── Intent ──

    public static void writeIntent(class_9129 buf, BlackjackIntent intent) {
        // Action, table id, seat index and amount are always present; a boolean flag then says
        // whether a side bet ordinal follows.
        buf.method_10817(intent.action());
        buf.method_10797(intent.tableId());
        buf.method_10804(intent.seatIndex());
        buf.method_10791(intent.amount());
        buf.method_52964(intent.sideBetType() != null);
        if (intent.sideBetType() != null) {
            buf.method_10804(intent.sideBetType().ordinal());
        }
    }

    public static BlackjackIntent readIntent(class_9129 buf) {
        var action = buf.method_10818(BlackjackIntent.Action.class);
        UUID tableId = buf.method_10790();
        int seatIndex = buf.method_10816();
        long amount = buf.method_10792();
        // The flag decides whether one more value is consumed; a false flag gives a null side bet
        // type.
        SideBetType sideBetType = buf.readBoolean()
                ? SideBetType.values()[buf.method_10816()]
                : null;
        return new BlackjackIntent(action, tableId, seatIndex, amount, sideBetType);
    }

    // ── Helpers for nullable strings ──

    public static void writeNullableString(class_9129 buf, String value) {
        // Uses the same presence-flag pattern as the intent's side bet type: null writes only a
        // false flag and no string.
        buf.method_52964(value != null);
        if (value != null) buf.method_10814(value);
    }

    @org.jetbrains.annotations.Nullable
    public static String readNullableString(class_9129 buf) {
        // The leading flag decides whether a string is read at all; a false flag returns null.
        return buf.readBoolean() ? buf.method_19772() : null;
    }
}
