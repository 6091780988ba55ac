/*
 * Writes and reads the roulette payload bodies field by field on the network buffer, with a paired
 * write and read method for each type. Each reader must take fields in exactly the order its
 * writer put them, so any change to one side needs the same change on the other. A nullable field
 * goes out as a boolean flag, and the value follows only when the flag is true. A collection goes
 * out as a count followed by that many entries. Snapshots, visual snapshots, intents and spin
 * results reuse the table-reference, bet and nullable-string helpers.
 */
package com.wallet.roulette;

import com.wallet.common.CasinoRewardMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_9129;

public final class RoulettePayloadCodecs
{
    private RoulettePayloadCodecs() {}

    /**
     * A table reference is its dimension id followed by its block position, and readTableRef reads
     * them back in that order.
     */
    public static void writeTableRef(class_9129 buf, RouletteTableRef tableRef)
    {
        buf.method_10814(tableRef.dimensionId());
        buf.method_10807(tableRef.blockPos());
    }

    public static RouletteTableRef readTableRef(class_9129 buf)
    {
        return new RouletteTableRef(buf.method_19772(), buf.method_10811());
    }

    public static void writeBet(class_9129 buf, RouletteBet bet)
    {
        // The number is always written after the kind, so readBet never has to branch on the kind.
        buf.method_10817(bet.kind());
        buf.method_10804(bet.number());
    }

    public static RouletteBet readBet(class_9129 buf)
    {
        RouletteBet.Kind kind = buf.method_10818(RouletteBet.Kind.class);
        int number = buf.method_10816();
        return new RouletteBet(kind, number);
    }

    public static void writeSnapshot(class_9129 buf, RouletteTableSnapshot snapshot)
    {
        // This field order is the wire format: readSnapshot mirrors it one for one, including
        // where the ballPhase and lastResult flags sit.
        buf.method_10797(snapshot.sessionId());
        writeTableRef(buf, snapshot.tableRef());
        buf.method_10817(snapshot.rewardMode());
        buf.method_10814(snapshot.currencyId());
        buf.method_10791(snapshot.minBet());
        buf.method_10791(snapshot.maxBet());
        buf.method_10791(snapshot.selectedChip());
        buf.method_10817(snapshot.phase());
        buf.method_10804(snapshot.stateTimer());
        buf.method_10804(snapshot.trackedPocketNumber());
        // ballPhase may be null, so a flag comes first and the phase follows only when it is
        // present.
        buf.method_52964(snapshot.ballPhase() != null);
        if (snapshot.ballPhase() != null) {
            buf.method_10817(snapshot.ballPhase());
        }
        writeBetAmounts(buf, snapshot.activeBets());
        buf.method_10791(snapshot.totalStake());
        buf.method_52964(snapshot.lastResult() != null);
        if (snapshot.lastResult() != null) {
            writeSpinResult(buf, snapshot.lastResult());
        }
        writeNullableString(buf, snapshot.settlementError());
        buf.method_52964(snapshot.interactive());
    }

    public static RouletteTableSnapshot readSnapshot(class_9129 buf)
    {
        UUID sessionId = buf.method_10790();
        RouletteTableRef tableRef = readTableRef(buf);
        CasinoRewardMode rewardMode = buf.method_10818(CasinoRewardMode.class);
        String currencyId = buf.method_19772();
        long minBet = buf.method_10792();
        long maxBet = buf.method_10792();
        long selectedChip = buf.method_10792();
        RouletteEngine.Phase phase = buf.method_10818(RouletteEngine.Phase.class);
        int stateTimer = buf.method_10816();
        int trackedPocketNumber = buf.method_10816();
        // The flag written by writeSnapshot decides whether a phase follows; false leaves
        // ballPhase null and reading goes on with the bets.
        RouletteEngine.BallPhase ballPhase = buf.readBoolean()
            ? buf.method_10818(RouletteEngine.BallPhase.class)
            : null;
        // Bets come back in wire order into a LinkedHashMap, so the iteration order matches the
        // sender's.
        Map<RouletteBet, Long> activeBets = readBetAmounts(buf);
        long totalStake = buf.method_10792();
        RouletteSpinResult lastResult = buf.readBoolean() ? readSpinResult(buf) : null;
        String settlementError = readNullableString(buf);
        boolean interactive = buf.readBoolean();
        return new RouletteTableSnapshot(
            sessionId,
            tableRef,
            rewardMode,
            currencyId,
            minBet,
            maxBet,
            selectedChip,
            phase,
            stateTimer,
            trackedPocketNumber,
            ballPhase,
            activeBets,
            totalStake,
            lastResult,
            settlementError,
            interactive);
    }

    public static void writeVisualSnapshot(class_9129 buf, RouletteVisualSnapshot snapshot)
    {
        writeTableRef(buf, snapshot.tableRef());
        buf.method_10817(snapshot.phase());
        buf.method_10804(snapshot.stateTimer());
        buf.method_10804(snapshot.trackedPocketNumber());
        buf.method_52964(snapshot.ballPhase() != null);
        if (snapshot.ballPhase() != null) {
            buf.method_10817(snapshot.ballPhase());
        }
        buf.method_52964(snapshot.winningNumber() != null);
        if (snapshot.winningNumber() != null) {
            buf.method_10804(snapshot.winningNumber());
        }
        writeBetList(buf, snapshot.occupiedBets());
    }

    public static RouletteVisualSnapshot readVisualSnapshot(class_9129 buf)
    {
        RouletteTableRef tableRef = readTableRef(buf);
        RouletteEngine.Phase phase = buf.method_10818(RouletteEngine.Phase.class);
        int stateTimer = buf.method_10816();
        int trackedPocketNumber = buf.method_10816();
        RouletteEngine.BallPhase ballPhase = buf.readBoolean()
            ? buf.method_10818(RouletteEngine.BallPhase.class)
            : null;
        // A boxed Integer keeps the absent case apart from any real number, so a winning 0 arrives
        // as 0 and not as null.
        Integer winningNumber = buf.readBoolean() ? Integer.valueOf(buf.method_10816()) : null;
        List<RouletteBet> occupiedBets = readBetList(buf);
        return new RouletteVisualSnapshot(
            tableRef,
            phase,
            stateTimer,
            trackedPocketNumber,
            ballPhase,
            winningNumber,
            occupiedBets);
    }

    public static void writeIntent(class_9129 buf, RouletteIntent intent)
    {
        buf.method_10817(intent.action());
        buf.method_10797(intent.sessionId());
        writeTableRef(buf, intent.tableRef());
        // The bet is optional for intents, but amount is always sent, even when no bet follows.
        buf.method_52964(intent.bet() != null);
        if (intent.bet() != null) {
            writeBet(buf, intent.bet());
        }
        buf.method_10791(intent.amount());
    }

    public static RouletteIntent readIntent(class_9129 buf)
    {
        RouletteIntent.Action action = buf.method_10818(RouletteIntent.Action.class);
        UUID sessionId = buf.method_10790();
        RouletteTableRef tableRef = readTableRef(buf);
        RouletteBet bet = buf.readBoolean() ? readBet(buf) : null;
        long amount = buf.method_10792();
        return new RouletteIntent(action, sessionId, tableRef, bet, amount);
    }

    public static void writeSpinResult(class_9129 buf, RouletteSpinResult result)
    {
        buf.method_10804(result.winningNumber());
        buf.method_10817(result.winningColor());
        buf.method_10791(result.totalStake());
        buf.method_10791(result.totalPayout());
        // The count goes first, so readSpinResult knows how many bet, stake and payout triples to
        // read.
        buf.method_10804(result.winningBets().size());
        for (RouletteSpinResult.WinningBet winningBet : result.winningBets()) {
            writeBet(buf, winningBet.bet());
            buf.method_10791(winningBet.stake());
            buf.method_10791(winningBet.payout());
        }
    }

    public static RouletteSpinResult readSpinResult(class_9129 buf)
    {
        int winningNumber = buf.method_10816();
        RouletteWheelColor winningColor = buf.method_10818(RouletteWheelColor.class);
        long totalStake = buf.method_10792();
        long totalPayout = buf.method_10792();
        int size = buf.method_10816();
        // The list is sized from the count on the wire, and a negative count would make the
        // ArrayList constructor throw.
        List<RouletteSpinResult.WinningBet> winningBets = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            RouletteBet bet = readBet(buf);
            long stake = buf.method_10792();
            long payout = buf.method_10792();
            winningBets.add(new RouletteSpinResult.WinningBet(bet, stake, payout));
        }
        return new RouletteSpinResult(
            winningNumber,
            winningColor,
            totalStake,
            totalPayout,
            List.copyOf(winningBets));
    }

    private static void writeBetAmounts(class_9129 buf, Map<RouletteBet, Long> bets)
    {
        buf.method_10804(bets.size());
        for (Map.Entry<RouletteBet, Long> entry : bets.entrySet()) {
            writeBet(buf, entry.getKey());
            buf.method_10791(entry.getValue());
        }
    }

    private static Map<RouletteBet, Long> readBetAmounts(class_9129 buf)
    {
        int size = buf.method_10816();
        // Math.max keeps the capacity at least 1, so a count of 0 still gives an empty map; a bet
        // repeated on the wire keeps its last amount.
        LinkedHashMap<RouletteBet, Long> bets = new LinkedHashMap<>(Math.max(size, 1));
        for (int i = 0; i < size; i++) {
            bets.put(readBet(buf), buf.method_10792());
        }
        return bets;
    }

    private static void writeBetList(class_9129 buf, List<RouletteBet> bets)
    {
        buf.method_10804(bets.size());
        for (RouletteBet bet : bets) {
            writeBet(buf, bet);
        }
    }

    private static List<RouletteBet> readBetList(class_9129 buf)
    {
        int size = buf.method_10816();
        List<RouletteBet> bets = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            bets.add(readBet(buf));
        }
        // List.copyOf returns an unmodifiable list, so callers cannot change the decoded bets.
        return List.copyOf(bets);
    }

    public static void writeNullableString(class_9129 buf, String value)
    {
        // Null becomes a false flag with no string after it, and readNullableString turns that
        // flag back into null.
        buf.method_52964(value != null);
        if (value != null) {
            buf.method_10814(value);
        }
    }

    public static String readNullableString(class_9129 buf)
    {
        return buf.readBoolean() ? buf.method_19772() : null;
    }
}
