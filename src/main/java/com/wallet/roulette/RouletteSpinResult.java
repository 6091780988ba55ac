/*
 * Immutable outcome of one spin: winning pocket and color, totals staked and paid, and each
 * winning bet with its stake and payout.
 */
package com.wallet.roulette;

import java.util.List;

public record RouletteSpinResult(
        int winningNumber,
        RouletteWheelColor winningColor,
        long totalStake,
        long totalPayout,
        List<WinningBet> winningBets) {

    public boolean isWin() {
        return totalPayout > 0L;
    }

    /**
     * Linear scan matching bets by equals, so any equal bet counts.
     */
    public boolean isWinningBet(RouletteBet bet) {
        for (WinningBet winningBet : winningBets) {
            if (winningBet.bet().equals(bet)) {
                return true;
            }
        }
        return false;
    }

    public record WinningBet(RouletteBet bet, long stake, long payout) {}
}
