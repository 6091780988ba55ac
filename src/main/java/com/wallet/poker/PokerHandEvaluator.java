/*
 * Ranks poker hands. bestOfSeven scores every five-card subset of a 5-to-7-card hand with
 * evaluateFive and keeps the strongest. evaluateFive maps ranks to 2..14 with ace high, detects
 * flush and straight, and groups equal ranks. It then tests categories from strongest to weakest
 * and returns the first match with a tiebreak list. EvaluatedHand.compareTo orders hands by
 * HandCategory ordinal and then by tiebreak lists, so the category order and each tiebreak layout
 * together define strength.
 */
package com.wallet.poker;

import com.wallet.blackjack.Card;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PokerHandEvaluator {
    private PokerHandEvaluator() {
    }

    /**
     * Each of the indices a<b<c<d<e stops early enough to leave room for the later ones, so every
     * subset is tried exactly once: 1 for 5 cards, 6 for 6 and 21 for 7. Only a strictly stronger
     * candidate replaces best, so among equal hands the first subset found is returned.
     */
    public static EvaluatedHand bestOfSeven(List<Card> cards) {
        if (cards.size() < 5 || cards.size() > 7) {
            throw new IllegalArgumentException("Expected 5 to 7 cards, got " + cards.size());
        }

        EvaluatedHand best = null;
        for (int a = 0; a < cards.size() - 4; a++) {
            for (int b = a + 1; b < cards.size() - 3; b++) {
                for (int c = b + 1; c < cards.size() - 2; c++) {
                    for (int d = c + 1; d < cards.size() - 1; d++) {
                        for (int e = d + 1; e < cards.size(); e++) {
                            EvaluatedHand candidate = evaluateFive(List.of(
                                    cards.get(a),
                                    cards.get(b),
                                    cards.get(c),
                                    cards.get(d),
                                    cards.get(e)
                            ));
                            if (best == null || candidate.compareTo(best) > 0) {
                                best = candidate;
                            }
                        }
                    }
                }
            }
        }

        return best;
    }

    static EvaluatedHand evaluateFive(List<Card> cards) {
        if (cards.size() != 5) {
            throw new IllegalArgumentException("Expected exactly 5 cards, got " + cards.size());
        }

        // Descending, e.g. K,2,K,9,5 gives [13,13,9,5,2]; FLUSH and HIGH_CARD use the whole array
        // as their tiebreak.
        int[] ranks = cards.stream().mapToInt(PokerHandEvaluator::rankValue).sorted().toArray();
        reverse(ranks);

        boolean flush = cards.stream().map(Card::suit).distinct().count() == 1L;
        int straightHigh = straightHigh(cards);
        boolean straight = straightHigh > 0;

        Map<Integer, Integer> counts = new HashMap<>();
        for (int rank : ranks) {
            counts.merge(rank, 1, Integer::sum);
        }

        // Sorted by count, then by rank, both descending, so the first group is the largest set:
        // K,K,7,7,2 gives (13,2),(7,2),(2,1).
        List<RankGroup> groups = counts.entrySet().stream()
                .map(entry -> new RankGroup(entry.getKey(), entry.getValue()))
                .sorted(Comparator.comparingInt(RankGroup::count).reversed()
                        .thenComparing(Comparator.comparingInt(RankGroup::rank).reversed()))
                .toList();

        // Tested first because a straight flush also passes the flush and straight tests below. An
        // ace-high one with ten through ace present becomes ROYAL_FLUSH; otherwise the tiebreak is
        // the top rank, which is 5 for A-2-3-4-5.
        if (flush && straight) {
            if (straightHigh == 14 && containsRoyalRanks(cards)) {
                return new EvaluatedHand(HandCategory.ROYAL_FLUSH, List.of(14), cards);
            }
            return new EvaluatedHand(HandCategory.STRAIGHT_FLUSH, List.of(straightHigh), cards);
        }

        if (groups.getFirst().count() == 4) {
            return new EvaluatedHand(
                    HandCategory.FOUR_OF_A_KIND,
                    List.of(groups.getFirst().rank(), groups.get(1).rank()),
                    cards
            );
        }

        if (groups.getFirst().count() == 3 && groups.get(1).count() == 2) {
            return new EvaluatedHand(
                    HandCategory.FULL_HOUSE,
                    List.of(groups.getFirst().rank(), groups.get(1).rank()),
                    cards
            );
        }

        // Flush outranks straight, so it is tested before it; every straight flush has already
        // returned.
        if (flush) {
            return new EvaluatedHand(HandCategory.FLUSH, asList(ranks), cards);
        }

        if (straight) {
            return new EvaluatedHand(HandCategory.STRAIGHT, List.of(straightHigh), cards);
        }

        // Full house has returned already, so this is trips plus two singles: the trips rank, then
        // the kickers high to low, e.g. 8,8,8,K,3 gives [8,13,3].
        if (groups.getFirst().count() == 3) {
            List<Integer> tiebreak = new ArrayList<>();
            tiebreak.add(groups.getFirst().rank());
            groups.stream()
                    .filter(group -> group.count() == 1)
                    .map(RankGroup::rank)
                    .sorted(Comparator.reverseOrder())
                    .forEach(tiebreak::add);
            return new EvaluatedHand(HandCategory.THREE_OF_A_KIND, List.copyOf(tiebreak), cards);
        }

        // Tiebreak example: K,K,7,7,2 gives [13,7,2].
        if (groups.getFirst().count() == 2 && groups.get(1).count() == 2) {
            int highPair = Math.max(groups.getFirst().rank(), groups.get(1).rank());
            int lowPair = Math.min(groups.getFirst().rank(), groups.get(1).rank());
            int kicker = groups.stream()
                    .filter(group -> group.count() == 1)
                    .map(RankGroup::rank)
                    .findFirst()
                    .orElseThrow();
            return new EvaluatedHand(HandCategory.TWO_PAIR, List.of(highPair, lowPair, kicker), cards);
        }

        // One pair: the pair rank, then the three kickers high to low.
        if (groups.getFirst().count() == 2) {
            List<Integer> tiebreak = new ArrayList<>();
            tiebreak.add(groups.getFirst().rank());
            groups.stream()
                    .filter(group -> group.count() == 1)
                    .map(RankGroup::rank)
                    .sorted(Comparator.reverseOrder())
                    .forEach(tiebreak::add);
            return new EvaluatedHand(HandCategory.ONE_PAIR, List.copyOf(tiebreak), cards);
        }

        return new EvaluatedHand(HandCategory.HIGH_CARD, asList(ranks), cards);
    }

    private static boolean containsRoyalRanks(List<Card> cards) {
        boolean hasTen = false;
        boolean hasJack = false;
        boolean hasQueen = false;
        boolean hasKing = false;
        boolean hasAce = false;
        for (Card card : cards) {
            switch (rankValue(card)) {
                case 10 -> hasTen = true;
                case 11 -> hasJack = true;
                case 12 -> hasQueen = true;
                case 13 -> hasKing = true;
                case 14 -> hasAce = true;
                default -> {
                }
            }
        }
        return hasTen && hasJack && hasQueen && hasKing && hasAce;
    }

    /**
     * Marks the ranks present, with an ace also filling slot 1 so it can close A-2-3-4-5. Windows
     * high..high-4 are tried from 14 down to 5, so the highest straight wins and the wheel returns
     * 5. A result of 0 means no straight, hence the > 0 test. Example: 9,T,J,Q,K fails at 14
     * because there is no ace, and returns 13.
     */
    private static int straightHigh(List<Card> cards) {
        boolean[] present = new boolean[15];
        for (Card card : cards) {
            int value = rankValue(card);
            present[value] = true;
            if (value == 14) {
                present[1] = true;
            }
        }

        for (int high = 14; high >= 5; high--) {
            boolean straight = true;
            for (int offset = 0; offset < 5; offset++) {
                if (!present[high - offset]) {
                    straight = false;
                    break;
                }
            }
            if (straight) {
                return high;
            }
        }

        return 0;
    }

    /**
     * Ace is always 14 here; only straightHigh also treats it as 1.
     */
    private static int rankValue(Card card) {
        return switch (card.rank()) {
            case TWO -> 2;
            case THREE -> 3;
            case FOUR -> 4;
            case FIVE -> 5;
            case SIX -> 6;
            case SEVEN -> 7;
            case EIGHT -> 8;
            case NINE -> 9;
            case TEN -> 10;
            case JACK -> 11;
            case QUEEN -> 12;
            case KING -> 13;
            case ACE -> 14;
        };
    }

    private static List<Integer> asList(int[] ranks) {
        List<Integer> values = new ArrayList<>(ranks.length);
        for (int rank : ranks) {
            values.add(rank);
        }
        return List.copyOf(values);
    }

    /**
     * Swaps from both ends inward; the middle element of an odd-length array stays put.
     */
    private static void reverse(int[] values) {
        for (int i = 0; i < values.length / 2; i++) {
            int tmp = values[i];
            values[i] = values[values.length - 1 - i];
            values[values.length - 1 - i] = tmp;
        }
    }

    /**
     * Declaration order is strength order, because compareTo compares ordinals; reordering the
     * constants changes which hand wins.
     */
    public enum HandCategory {
        HIGH_CARD,
        ONE_PAIR,
        TWO_PAIR,
        THREE_OF_A_KIND,
        STRAIGHT,
        FLUSH,
        FULL_HOUSE,
        FOUR_OF_A_KIND,
        STRAIGHT_FLUSH,
        ROYAL_FLUSH
    }

    /**
     * A rank and how many of the five cards have it.
     */
    private record RankGroup(int rank, int count) {
    }

    /**
     * Both lists are stored as List.copyOf results, so later changes to the caller's lists do not
     * reach the hand.
     */
    public record EvaluatedHand(HandCategory category, List<Integer> tiebreak, List<Card> cards)
            implements Comparable<EvaluatedHand> {
        public EvaluatedHand {
            tiebreak = List.copyOf(tiebreak);
            cards = List.copyOf(cards);
        }

        /**
         * Category comes first. Within a category, tiebreaks compare pairwise from the front and
         * the first difference decides, e.g. [13,7,2] beats [13,7,1]. If one list is a prefix of
         * the other, the longer wins; equal lists give 0.
         */
        @Override
        public int compareTo(EvaluatedHand other) {
            int categoryCompare = Integer.compare(category.ordinal(), other.category.ordinal());
            if (categoryCompare != 0) {
                return categoryCompare;
            }

            int length = Math.min(tiebreak.size(), other.tiebreak.size());
            for (int i = 0; i < length; i++) {
                int compare = Integer.compare(tiebreak.get(i), other.tiebreak.get(i));
                if (compare != 0) {
                    return compare;
                }
            }

            return Integer.compare(tiebreak.size(), other.tiebreak.size());
        }
    }
}
