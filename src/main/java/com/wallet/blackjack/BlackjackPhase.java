/*
 * Lists the stages of a blackjack round; isActive is false only for WAITING_FOR_PLAYERS.
 */
package com.wallet.blackjack;

public enum BlackjackPhase {
    WAITING_FOR_PLAYERS,
    BETTING,
    DEALING,
    INSURANCE,
    PLAYER_TURNS,
    DEALER_TURN,
    PAYOUT,
    ROUND_COOLDOWN;

    public boolean isActive() {
        return this != WAITING_FOR_PLAYERS;
    }
}
