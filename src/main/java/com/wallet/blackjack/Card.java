package com.wallet.blackjack;

import java.util.List;

/**
 * One playing card. Rank and suit ordinals are stable: they go on the wire and into saved shoes.
 */
public record Card(Rank rank, Suit suit) {

    /**
     * Reordering these constants changes every ordinal already saved or sent.
     */
    public enum Rank {
        /**
         * Aces start at 11 here; only bestTotal lets them count 1.
         */
        ACE("ace", "A", 11),
        TWO("two", "2", 2),
        THREE("three", "3", 3),
        FOUR("four", "4", 4),
        FIVE("five", "5", 5),
        SIX("six", "6", 6),
        SEVEN("seven", "7", 7),
        EIGHT("eight", "8", 8),
        NINE("nine", "9", 9),
        TEN("ten", "10", 10),
        JACK("jack", "J", 10),
        QUEEN("queen", "Q", 10),
        KING("king", "K", 10);

        public final String id;
        private final String label;
        private final int value;

        Rank(String id, String label, int value) {
            this.id = id;
            this.label = label;
            this.value = value;
        }

        public String displayLabel() {
            return label;
        }
    }

    public enum Suit {
        SPADES("spades", "♠", 0x555555),
        HEARTS("hearts", "♥", 0xFF5555),
        DIAMONDS("diamonds", "♦", 0xFF5555),
        CLUBS("clubs", "♣", 0x555555);

        public final String id;
        public final String symbol;
        public final int color;

        Suit(String id, String symbol, int color) {
            this.id = id;
            this.symbol = symbol;
            this.color = color;
        }
    }

    /** Resource-path id, such as "ace_of_spades". */
    public String id() {
        return rank.id + "_of_" + suit.id;
    }

    /** Blackjack value of this card alone: aces 11, tens and faces 10. */
    public int value() {
        return rank.value;
    }

    /** Best total: every ace counts 11, then drops to 1 while the total is over 21. */
    public static int handValue(List<Card> cards) {
        return bestTotal(cards)[0];
    }

    /** True when an ace still counts 11 in the best total. */
    public static boolean isSoftHand(List<Card> cards) {
        // A and 6 is soft 17; adding a K gives 27, the ace drops to 1, and the hard 17 is not
        // soft.
        return bestTotal(cards)[1] > 0;
    }

    public static boolean isBusted(List<Card> cards) {
        return handValue(cards) > 21;
    }

    /** Exactly two cards totalling 21. */
    public static boolean isBlackjack(List<Card> cards) {
        return cards.size() == 2 && handValue(cards) == 21;
    }

    /** {total, aces still counted as 11}. */
    private static int[] bestTotal(List<Card> cards) {
        int total = 0;
        int softAces = 0;
        for (Card card : cards) {
            total += card.value();
            if (card.rank == Rank.ACE) {
                softAces++;
            }
        }
        // Each pass turns one ace from 11 to 1. A, A, 9 starts at 31, drops once to 21 and keeps
        // one soft ace; A, K, 5 drops from 26 to 16 with none left.
        while (total > 21 && softAces > 0) {
            total -= 10;
            softAces--;
        }
        return new int[] {total, softAces};
    }
}
