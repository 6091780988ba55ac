/*
 * Pairs a side-bet outcome name with its payout multiplier; zero means a loss.
 */
package com.wallet.blackjack;

public record SideBetResult(String name, int multiplier) {
    public static final SideBetResult LOSS = new SideBetResult("No Match", 0);

    public boolean isWin() {
        return multiplier > 0;
    }
}
