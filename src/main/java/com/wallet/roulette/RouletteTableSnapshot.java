/*
 * Captures one session's view of a table: config, selected chip, engine phase and timers, active
 * bets, and the latest result or settlement error. The constructor requires the identifying and
 * phase fields and filters the bet map.
 */
package com.wallet.roulette;

import com.wallet.common.CasinoRewardMode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public record RouletteTableSnapshot(
        UUID sessionId,
        RouletteTableRef tableRef,
        CasinoRewardMode rewardMode,
        String currencyId,
        long minBet,
        long maxBet,
        long selectedChip,
        RouletteEngine.Phase phase,
        int stateTimer,
        int trackedPocketNumber,
        @Nullable RouletteEngine.BallPhase ballPhase,
        Map<RouletteBet, Long> activeBets,
        long totalStake,
        @Nullable RouletteSpinResult lastResult,
        @Nullable String settlementError,
        boolean interactive
) {
    public RouletteTableSnapshot {
        Objects.requireNonNull(sessionId, "sessionId");
        Objects.requireNonNull(tableRef, "tableRef");
        Objects.requireNonNull(rewardMode, "rewardMode");
        Objects.requireNonNull(currencyId, "currencyId");
        Objects.requireNonNull(phase, "phase");

        // Bets are copied in iteration order, dropping null keys, null amounts and amounts of zero
        // or below, so {A=50, B=0} keeps only A. A null map yields an empty read-only map.
        LinkedHashMap<RouletteBet, Long> betsCopy = new LinkedHashMap<>();
        if (activeBets != null) {
            for (Map.Entry<RouletteBet, Long> entry : activeBets.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null || entry.getValue() <= 0L) {
                    continue;
                }
                betsCopy.put(entry.getKey(), entry.getValue());
            }
        }
        activeBets = Collections.unmodifiableMap(betsCopy);
    }
}
