/*
 * Scores two side bets from the player's first two cards. Perfect Pairs compares their rank, suit
 * and colour. 21+3 adds the dealer's up card and checks for trips, straights and flushes. Each
 * result carries its payout multiplier, with LOSS returned for fewer than two cards or no match,
 * and evaluate dispatches on the enum constant.
 */
package com.wallet.blackjack;

import java.util.Arrays;
import java.util.List;

public enum SideBetType {
    PERFECT_PAIRS,
    TWENTY_ONE_PLUS_THREE;

    public static SideBetResult evaluatePerfectPairs(List<Card> playerCards) {
        if (playerCards.size() < 2) {
            return SideBetResult.LOSS;
        }

        Card first = playerCards.get(0);
        Card second = playerCards.get(1);
        if (first.rank() != second.rank()) {
            return SideBetResult.LOSS;
        }
        // Checks run from the best payout down. Two hearts sevens pay 25, a hearts and a diamonds
        // seven pay 12, and a hearts and a spades seven pay 5.
        if (first.suit() == second.suit()) {
            return new SideBetResult("Perfect Pair", 25);
        }
        if (sameColour(first.suit(), second.suit())) {
            return new SideBetResult("Coloured Pair", 12);
        }
        return new SideBetResult("Mixed Pair", 5);
    }

    public static SideBetResult evaluateTwentyOnePlusThree(List<Card> playerCards, Card upCard) {
        if (playerCards.size() < 2) {
            return SideBetResult.LOSS;
        }

        Card first = playerCards.get(0);
        Card second = playerCards.get(1);
        Card third = upCard;
        boolean flush = first.suit() == second.suit() && second.suit() == third.suit();
        boolean trips = first.rank() == second.rank() && second.rank() == third.rank();
        boolean straight = isStraight(first.rank(), second.rank(), third.rank());

        // Combined hands are tested first so they take the higher payout; three identical suited
        // cards would otherwise match Three of a Kind (30) or Flush (5).
        if (trips && flush) {
            return new SideBetResult("Suited Trips", 100);
        }
        if (straight && flush) {
            return new SideBetResult("Straight Flush", 40);
        }
        if (trips) {
            return new SideBetResult("Three of a Kind", 30);
        }
        if (straight) {
            return new SideBetResult("Straight", 10);
        }
        if (flush) {
            return new SideBetResult("Flush", 5);
        }
        return SideBetResult.LOSS;
    }

    public SideBetResult evaluate(List<Card> playerCards, Card upCard) {
        return switch (this) {
            case PERFECT_PAIRS -> evaluatePerfectPairs(playerCards);
            case TWENTY_ONE_PLUS_THREE -> evaluateTwentyOnePlusThree(playerCards, upCard);
        };
    }

    public String displayName() {
        return switch (this) {
            case PERFECT_PAIRS -> "Perfect Pairs";
            case TWENTY_ONE_PLUS_THREE -> "21+3";
        };
    }

    private static boolean sameColour(Card.Suit firstSuit, Card.Suit secondSuit) {
        return isRed(firstSuit) == isRed(secondSuit);
    }

    private static boolean isRed(Card.Suit suit) {
        return suit == Card.Suit.HEARTS || suit == Card.Suit.DIAMONDS;
    }

    public static boolean isStraight(Card.Rank a, Card.Rank b, Card.Rank c) {
        // Rank ordinals are compared, so what counts as a straight follows Rank's declaration
        // order.
        int[] values = {a.ordinal(), b.ordinal(), c.ordinal()};
        Arrays.sort(values);
        if (values[2] - values[1] == 1 && values[1] - values[0] == 1) {
            return true;
        }
        // After sorting, ordinals 0, 11 and 12 are the only non-consecutive run accepted; a run
        // like 4, 5, 6 passes the first test.
        return values[0] == 0 && values[1] == 11 && values[2] == 12;
    }
}
