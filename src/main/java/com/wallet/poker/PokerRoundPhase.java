/*
 * Names the phases a poker table can be in and splits them into in-hand and between-hand groups.
 */
package com.wallet.poker;

public enum PokerRoundPhase {
    WAITING_FOR_PLAYERS,
    BETWEEN_HANDS,
    PREFLOP,
    FLOP,
    TURN,
    RIVER,
    SHOWDOWN,
    HAND_COOLDOWN;

    public boolean isActiveHand() {
        return this == PREFLOP
                || this == FLOP
                || this == TURN
                || this == RIVER
                || this == SHOWDOWN;
    }

    /**
     * This is true for exactly the three phases where isActiveHand is false.
     */
    public boolean allowsBankrollChanges() {
        return this == WAITING_FOR_PLAYERS
                || this == BETWEEN_HANDS
                || this == HAND_COOLDOWN;
    }
}
