/*
 * Carries what the table visuals need from a session: phase, timer, tracked pocket, optional
 * winning number, and the bets that hold chips.
 */
package com.wallet.roulette;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public record RouletteVisualSnapshot(
        RouletteTableRef tableRef,
        RouletteEngine.Phase phase,
        int stateTimer,
        int trackedPocketNumber,
        @Nullable RouletteEngine.BallPhase ballPhase,
        @Nullable Integer winningNumber,
        List<RouletteBet> occupiedBets) {

    public RouletteVisualSnapshot {
        Objects.requireNonNull(tableRef, "tableRef");
        Objects.requireNonNull(phase, "phase");
        // Duplicates are removed in first-seen order, the result is read-only, and null becomes an
        // empty list; List.copyOf rejects null elements.
        occupiedBets = occupiedBets == null
                ? List.of()
                : Collections.unmodifiableList(List.copyOf(new LinkedHashSet<>(occupiedBets)));
    }
}
