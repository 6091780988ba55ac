/*
 * A pot's amount and winnable seats, kept in an unmodifiable list.
 */
package com.wallet.poker;

import java.util.List;

public record PokerPot(long amount, List<Integer> eligibleSeats) {
    public PokerPot {
        eligibleSeats = List.copyOf(eligibleSeats);
    }
}
