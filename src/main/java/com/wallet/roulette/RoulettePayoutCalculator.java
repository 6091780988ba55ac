/*
 * Settles one spin with a single stateless static method. It checks each staked bet against the
 * winning number, then totals the stakes and the returns.
 */
package com.wallet.roulette;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Calculates roulette wins and losses for one final number.
 */
public final class RoulettePayoutCalculator {
    private RoulettePayoutCalculator() {
    }

    /**
     * Rejects numbers outside 0 to 36 before looking at any bet. Null or non-positive stakes are
     * skipped and count toward neither total. Example: 100 on a matching bet and 50 on a losing
     * one give totalStake 150, totalPayout equal to returnAmount(100) for the first bet, and one
     * winning entry.
     */
    public static RouletteSpinResult resolve(Map<RouletteBet, Long> bets, int winningNumber) {
        if (winningNumber < 0 || winningNumber > 36) {
            throw new IllegalArgumentException("Roulette number must be between 0 and 36: " + winningNumber);
        }
        long totalStake = 0L;
        long totalPayout = 0L;
        List<RouletteSpinResult.WinningBet> winningBets = new ArrayList<>();

        for (Map.Entry<RouletteBet, Long> entry : bets.entrySet()) {
            long stake = entry.getValue() == null ? 0L : entry.getValue();
            if (stake <= 0L) {
                continue;
            }
            totalStake += stake;

            RouletteBet bet = entry.getKey();
            if (bet.matches(winningNumber)) {
                long payout = bet.returnAmount(stake);
                totalPayout += payout;
                winningBets.add(new RouletteSpinResult.WinningBet(bet, stake, payout));
            }
        }

        // Orders winning bets largest payout first. The list is then copied, so the returned
        // result cannot be changed through it.
        winningBets.sort(Comparator.comparingLong(RouletteSpinResult.WinningBet::payout).reversed());

        return new RouletteSpinResult(
                winningNumber,
                RouletteWheelColor.of(winningNumber),
                totalStake,
                totalPayout,
                List.copyOf(winningBets)
        );
    }
}
