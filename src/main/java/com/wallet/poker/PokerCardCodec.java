/*
 * Packs a Card into one int and back, so card lists can be stored as int arrays. Decoding rejects
 * values outside the rank and suit ranges.
 */
package com.wallet.poker;

import com.wallet.blackjack.Card;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class PokerCardCodec {
    private PokerCardCodec() {}

    public static int encode(Card card) {
        // The code is the rank ordinal times the number of suits plus the suit ordinal. With four
        // suits, rank index 2 and suit index 3 give 11.
        return card.rank().ordinal() * Card.Suit.values().length + card.suit().ordinal();
    }

    @Nullable
    public static Card decode(int encoded) {
        Card.Rank[] ranks = Card.Rank.values();
        Card.Suit[] suits = Card.Suit.values();
        int suitCount = suits.length;
        // Negative codes return null, and so do codes whose rank index runs past the last rank.
        if (encoded < 0) {
            return null;
        }

        int rankIndex = encoded / suitCount;
        int suitIndex = encoded % suitCount;
        if (rankIndex < 0 || rankIndex >= ranks.length || suitIndex < 0 || suitIndex >= suitCount) {
            return null;
        }
        return new Card(ranks[rankIndex], suits[suitIndex]);
    }

    public static int[] encodeCards(List<Card> cards) {
        int[] encoded = new int[cards.size()];
        for (int i = 0; i < cards.size(); i++) {
            encoded[i] = encode(cards.get(i));
        }
        return encoded;
    }

    public static List<Card> decodeCards(int[] encoded) {
        List<Card> cards = new ArrayList<>(encoded.length);
        for (int value : encoded) {
            Card card = decode(value);
            if (card == null) {
                throw new IllegalArgumentException("Invalid encoded card: " + value);
            }
            cards.add(card);
        }
        // One invalid code fails the whole list with an exception instead of being skipped. The
        // returned list is unmodifiable.
        return List.copyOf(cards);
    }
}
