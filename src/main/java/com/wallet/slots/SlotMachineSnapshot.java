/*
 * Holds an immutable picture of one slot machine session. It covers position, mode and currency,
 * engine phase and timer, bet limits and balance, payline tier, the visible grid, per-reel stop
 * flags and cycle offsets, the last result and the symbol pay table. The compact constructors
 * throw on null required fields and copy every list with List.copyOf, so later edits to a caller's
 * list do not reach the snapshot. List.copyOf also throws on a null list or null element. The
 * nested records carry symbols, lines and rewards as strings and numbers.
 */
package com.wallet.slots;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2338;

import org.jetbrains.annotations.Nullable;

public record SlotMachineSnapshot(
        UUID sessionId,
        class_2338 machinePos,
        SlotRewardMode rewardMode,
        String currencyId,
        SlotMachineEngine.Phase phase,
        int stateTimer,
        long currentBet,
        long minBet,
        long maxBet,
        long balance,
        SlotMachineEngine.PaylineTier paylineTier,
        List<SymbolView> grid,
        boolean reel0Stopped,
        boolean reel1Stopped,
        boolean reel2Stopped,
        int cycleOffset0,
        int cycleOffset1,
        int cycleOffset2,
        @Nullable SpinResultView lastResult,
        List<SymbolInfo> symbolTable
) {

    public SlotMachineSnapshot {
        Objects.requireNonNull(sessionId, "sessionId");
        Objects.requireNonNull(machinePos, "machinePos");
        Objects.requireNonNull(rewardMode, "rewardMode");
        Objects.requireNonNull(currencyId, "currencyId");
        Objects.requireNonNull(phase, "phase");
        Objects.requireNonNull(paylineTier, "paylineTier");
        grid = List.copyOf(grid);
        symbolTable = List.copyOf(symbolTable);
    }

    public record SymbolView(String itemId, String displayName, boolean wild) {
        public SymbolView {
            Objects.requireNonNull(itemId, "itemId");
            Objects.requireNonNull(displayName, "displayName");
        }
    }

    /**
     * Each pay table entry holds one multiplier for three matches and one for two.
     */
    public record SymbolInfo(
            String itemId,
            String displayName,
            int threeMatchMultiplier,
            int twoMatchMultiplier,
            boolean wild
    ) {
        public SymbolInfo {
            Objects.requireNonNull(itemId, "itemId");
            Objects.requireNonNull(displayName, "displayName");
        }
    }

    public record WinningLineView(
            SlotMachineEngine.Payline payline,
            @Nullable String matchedSymbolName,
            int matchCount,
            long payout,
            List<String> itemRewardDescriptions
    ) {
        /**
         * matchedSymbolName may be null here, while payline is required.
         */
        public WinningLineView {
            Objects.requireNonNull(payline, "payline");
            itemRewardDescriptions = List.copyOf(itemRewardDescriptions);
        }
    }

    public record SpinResultView(
            SlotMachineEngine.SpinResult.Outcome outcome,
            @Nullable String matchedSymbolName,
            int matchCount,
            long spinCost,
            long grossPayout,
            long netDelta,
            int winningLineCount,
            List<WinningLineView> winningLines,
            List<String> itemRewardDescriptions,
            @Nullable SlotMachineEngine.Payline primaryLine
    ) {
        /**
         * Only outcome is required. matchedSymbolName and primaryLine may be null.
         */
        public SpinResultView {
            Objects.requireNonNull(outcome, "outcome");
            winningLines = List.copyOf(winningLines);
            itemRewardDescriptions = List.copyOf(itemRewardDescriptions);
        }
    }
}
