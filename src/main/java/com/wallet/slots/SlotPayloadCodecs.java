/*
 * Binary encoding for the slot companion payloads, where each write method emits fields in a fixed
 * order and its paired read method consumes them in that same order, so the two must change
 * together. Lists go out as a count followed by the elements. Nullable strings, the optional
 * primary line and the optional last result go out as a boolean presence flag followed by the
 * value. Enums are written and read back by their class. writeSnapshot nests the symbol view, spin
 * result, winning line and symbol info helpers, while intents use a flat four-field layout.
 */
package com.wallet.slots;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_9129;

/**
 * Layered codecs for slot machine payloads.
 *
 * <p>Every payload-level codec is built from smaller read/write helpers
 * that compose into the larger packet structure.
 */
public final class SlotPayloadCodecs {

    private SlotPayloadCodecs() {}

    // ── Symbol views ────────────────────────────────────────────────

    public static void writeSymbolView(class_9129 buf, SlotMachineSnapshot.SymbolView sym) {
        buf.method_10814(sym.itemId());
        buf.method_10814(sym.displayName());
        buf.method_52964(sym.wild());
    }

    public static SlotMachineSnapshot.SymbolView readSymbolView(class_9129 buf) {
        // Java evaluates constructor arguments left to right, so the two string reads fill itemId
        // then displayName, matching the write order.
        return new SlotMachineSnapshot.SymbolView(
                buf.method_19772(), buf.method_19772(), buf.readBoolean());
    }

    // ── Spin result views ───────────────────────────────────────────

    public static void writeSpinResultView(class_9129 buf, SlotMachineSnapshot.SpinResultView result) {
        buf.method_10817(result.outcome());
        writeNullableString(buf, result.matchedSymbolName());
        buf.method_10804(result.matchCount());
        buf.method_10791(result.spinCost());
        buf.method_10791(result.grossPayout());
        buf.method_10791(result.netDelta());
        // winningLineCount is the engine's own figure and is sent apart from the list size that
        // follows; the two are never compared.
        buf.method_10804(result.winningLineCount());
        buf.method_10804(result.winningLines().size());
        for (SlotMachineSnapshot.WinningLineView line : result.winningLines()) {
            writeWinningLineView(buf, line);
        }
        buf.method_10804(result.itemRewardDescriptions().size());
        for (String desc : result.itemRewardDescriptions()) {
            buf.method_10814(desc);
        }
        // The presence flag comes first; readSpinResultView reads the line only when the flag is
        // true, and a false flag means null.
        buf.method_52964(result.primaryLine() != null);
        if (result.primaryLine() != null) {
            buf.method_10817(result.primaryLine());
        }
    }

    public static SlotMachineSnapshot.SpinResultView readSpinResultView(class_9129 buf) {
        SlotMachineEngine.SpinResult.Outcome outcome = buf.method_10818(SlotMachineEngine.SpinResult.Outcome.class);
        String matchedSymbolName = readNullableString(buf);
        int matchCount = buf.method_10816();
        long spinCost = buf.method_10792();
        long grossPayout = buf.method_10792();
        long netDelta = buf.method_10792();
        int winningLineCount = buf.method_10816();
        // The count read from the buffer pre-sizes the list; a negative count makes the ArrayList
        // constructor throw IllegalArgumentException.
        int winningLineSize = buf.method_10816();
        List<SlotMachineSnapshot.WinningLineView> winningLines = new ArrayList<>(winningLineSize);
        for (int i = 0; i < winningLineSize; i++) {
            winningLines.add(readWinningLineView(buf));
        }
        int descCount = buf.method_10816();
        List<String> descs = new ArrayList<>(descCount);
        for (int i = 0; i < descCount; i++) {
            descs.add(buf.method_19772());
        }
        SlotMachineEngine.Payline primaryLine = buf.readBoolean()
                ? buf.method_10818(SlotMachineEngine.Payline.class) : null;
        return new SlotMachineSnapshot.SpinResultView(
                outcome, matchedSymbolName, matchCount,
                spinCost, grossPayout, netDelta, winningLineCount,
                winningLines, descs, primaryLine);
    }

    // ── Winning line views ──────────────────────────────────────────

    public static void writeWinningLineView(class_9129 buf, SlotMachineSnapshot.WinningLineView line) {
        // Same shape as a spin result without outcome and totals: payline, optional symbol name,
        // count, payout, then the description list.
        buf.method_10817(line.payline());
        writeNullableString(buf, line.matchedSymbolName());
        buf.method_10804(line.matchCount());
        buf.method_10791(line.payout());
        buf.method_10804(line.itemRewardDescriptions().size());
        for (String desc : line.itemRewardDescriptions()) {
            buf.method_10814(desc);
        }
    }

    public static SlotMachineSnapshot.WinningLineView readWinningLineView(class_9129 buf) {
        SlotMachineEngine.Payline payline = buf.method_10818(SlotMachineEngine.Payline.class);
        String matchedSymbolName = readNullableString(buf);
        int matchCount = buf.method_10816();
        long payout = buf.method_10792();
        int descCount = buf.method_10816();
        List<String> descs = new ArrayList<>(descCount);
        for (int i = 0; i < descCount; i++) {
            descs.add(buf.method_19772());
        }
        return new SlotMachineSnapshot.WinningLineView(payline, matchedSymbolName, matchCount, payout, descs);
    }

    // ── Symbol info ─────────────────────────────────────────────────

    public static void writeSymbolInfo(class_9129 buf, SlotMachineSnapshot.SymbolInfo info) {
        buf.method_10814(info.itemId());
        buf.method_10814(info.displayName());
        // Both multipliers go through the same int writer used for counts, and readSymbolInfo
        // reads them back in three-then-two order.
        buf.method_10804(info.threeMatchMultiplier());
        buf.method_10804(info.twoMatchMultiplier());
        buf.method_52964(info.wild());
    }

    public static SlotMachineSnapshot.SymbolInfo readSymbolInfo(class_9129 buf) {
        return new SlotMachineSnapshot.SymbolInfo(
                buf.method_19772(), buf.method_19772(),
                buf.method_10816(), buf.method_10816(),
                buf.readBoolean());
    }

    // ── Full snapshot ───────────────────────────────────────────────

    public static void writeSnapshot(class_9129 buf, SlotMachineSnapshot snapshot) {
        // Header fields come first, then the grid, the three reel flags, the three cycle offsets,
        // the optional last result and the symbol table; readSnapshot mirrors this sequence
        // exactly.
        buf.method_10797(snapshot.sessionId());
        buf.method_10807(snapshot.machinePos());
        buf.method_10817(snapshot.rewardMode());
        buf.method_10814(snapshot.currencyId());
        buf.method_10817(snapshot.phase());
        buf.method_10804(snapshot.stateTimer());
        buf.method_10791(snapshot.currentBet());
        buf.method_10791(snapshot.minBet());
        buf.method_10791(snapshot.maxBet());
        buf.method_10791(snapshot.balance());
        buf.method_10817(snapshot.paylineTier());

        // Grid
        buf.method_10804(snapshot.grid().size());
        // The grid's size is sent rather than fixed at nine, so readSnapshot accepts any count
        // that was written.
        for (SlotMachineSnapshot.SymbolView sym : snapshot.grid()) {
            writeSymbolView(buf, sym);
        }

        // Reel states
        buf.method_52964(snapshot.reel0Stopped());
        buf.method_52964(snapshot.reel1Stopped());
        buf.method_52964(snapshot.reel2Stopped());

        // Cycle offsets
        buf.method_10804(snapshot.cycleOffset0());
        buf.method_10804(snapshot.cycleOffset1());
        buf.method_10804(snapshot.cycleOffset2());

        // Last result
        buf.method_52964(snapshot.lastResult() != null);
        // lastResult is null until the engine has produced a result, in which case only the false
        // flag is written.
        if (snapshot.lastResult() != null) {
            writeSpinResultView(buf, snapshot.lastResult());
        }

        // Symbol table
        buf.method_10804(snapshot.symbolTable().size());
        for (SlotMachineSnapshot.SymbolInfo info : snapshot.symbolTable()) {
            writeSymbolInfo(buf, info);
        }
    }

    public static SlotMachineSnapshot readSnapshot(class_9129 buf) {
        // Each field is read into a local first, so the read sequence is explicit, then handed to
        // the constructor in the record's parameter order.
        UUID sessionId = buf.method_10790();
        class_2338 machinePos = buf.method_10811();
        SlotRewardMode rewardMode = buf.method_10818(SlotRewardMode.class);
        String currencyId = buf.method_19772();
        SlotMachineEngine.Phase phase = buf.method_10818(SlotMachineEngine.Phase.class);
        int stateTimer = buf.method_10816();
        long currentBet = buf.method_10792();
        long minBet = buf.method_10792();
        long maxBet = buf.method_10792();
        long balance = buf.method_10792();
        SlotMachineEngine.PaylineTier paylineTier = buf.method_10818(SlotMachineEngine.PaylineTier.class);

        int gridSize = buf.method_10816();
        List<SlotMachineSnapshot.SymbolView> grid = new ArrayList<>(gridSize);
        for (int i = 0; i < gridSize; i++) {
            grid.add(readSymbolView(buf));
        }

        boolean reel0Stopped = buf.readBoolean();
        boolean reel1Stopped = buf.readBoolean();
        boolean reel2Stopped = buf.readBoolean();

        int cycleOffset0 = buf.method_10816();
        int cycleOffset1 = buf.method_10816();
        int cycleOffset2 = buf.method_10816();

        SlotMachineSnapshot.SpinResultView lastResult = buf.readBoolean()
                ? readSpinResultView(buf) : null;

        int symbolTableSize = buf.method_10816();
        List<SlotMachineSnapshot.SymbolInfo> symbolTable = new ArrayList<>(symbolTableSize);
        for (int i = 0; i < symbolTableSize; i++) {
            symbolTable.add(readSymbolInfo(buf));
        }

        return new SlotMachineSnapshot(
                sessionId, machinePos, rewardMode, currencyId,
                phase, stateTimer, currentBet, minBet, maxBet, balance,
                paylineTier, grid,
                reel0Stopped, reel1Stopped, reel2Stopped,
                cycleOffset0, cycleOffset1, cycleOffset2,
                lastResult, symbolTable);
    }

    // ── Intent ──────────────────────────────────────────────────────

    public static void writeIntent(class_9129 buf, SlotMachineIntent intent) {
        // Layout is action, session id, machine position and bet; the bet is sent for every
        // action, though handleIntent reads it only for SPIN.
        buf.method_10817(intent.action());
        buf.method_10797(intent.sessionId());
        buf.method_10807(intent.machinePos());
        buf.method_10791(intent.betAmount());
    }

    public static SlotMachineIntent readIntent(class_9129 buf) {
        SlotMachineIntent.Action action = buf.method_10818(SlotMachineIntent.Action.class);
        UUID sessionId = buf.method_10790();
        class_2338 machinePos = buf.method_10811();
        long betAmount = buf.method_10792();
        return new SlotMachineIntent(action, sessionId, machinePos, betAmount);
    }

    // ── Utilities ───────────────────────────────────────────────────

    public static void writeNullableString(class_9129 buf, String value) {
        // A false flag alone encodes null, and a true flag is followed by the string, so an empty
        // string and null stay distinct.
        buf.method_52964(value != null);
        if (value != null) buf.method_10814(value);
    }

    public static String readNullableString(class_9129 buf) {
        return buf.readBoolean() ? buf.method_19772() : null;
    }
}
