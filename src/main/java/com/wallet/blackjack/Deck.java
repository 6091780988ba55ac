/*
 * Models a multi-deck shoe. rebuild fills the list with deckCount copies of every rank and suit
 * and then shuffles it. draw deals by advancing drawIndex rather than removing cards, and the
 * whole shoe is rebuilt once every card has been dealt. The order and the draw position are
 * persisted as an int array of encoded cards plus the index, and restore falls back to a fresh
 * shuffled shoe when the saved data does not fit.
 */
package com.wallet.blackjack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_11368;
import net.minecraft.class_11372;

public class Deck {
    public static final int DEFAULT_DECK_COUNT = 6;
    public static final int CARDS_PER_DECK = 52;
    /**
     * The reshuffle point is one deck's worth of cards left: with six decks (312 cards),
     * needsReshuffle turns true once 260 cards have been drawn.
     */
    private static final int RESHUFFLE_THRESHOLD = CARDS_PER_DECK;

    private final List<Card> cards;
    private final int deckCount;
    private int drawIndex = 0;

    public Deck() {
        this(DEFAULT_DECK_COUNT);
    }

    public Deck(int deckCount) {
        // Counts below one are raised to one, so the shoe is never built empty.
        this.deckCount = Math.max(1, deckCount);
        this.cards = new ArrayList<>(this.deckCount * CARDS_PER_DECK);
        rebuild();
    }

    public void rebuild() {
        cards.clear();
        for (int index = 0; index < deckCount; index++) {
            for (Card.Suit suit : Card.Suit.values()) {
                for (Card.Rank rank : Card.Rank.values()) {
                    cards.add(new Card(rank, suit));
                }
            }
        }
        shuffle();
    }

    public void shuffle() {
        Collections.shuffle(cards);
        // Resetting the index makes dealing start from the top of the new order.
        drawIndex = 0;
    }

    public Card draw() {
        // Cards stay in the list, so once the index passes the end the shoe is rebuilt and
        // reshuffled; draw therefore always returns a card, independent of needsReshuffle.
        if (drawIndex >= cards.size()) {
            rebuild();
        }

        return cards.get(drawIndex++);
    }

    public int remaining() {
        return cards.size() - drawIndex;
    }

    public boolean needsReshuffle() {
        return remaining() <= RESHUFFLE_THRESHOLD;
    }

    public int size() {
        return cards.size();
    }

    public int getDeckCount() {
        return deckCount;
    }

    public int getDrawIndex() {
        return drawIndex;
    }

    // ── Persistence ──────────────────────────────────────────────────

    public int[] snapshotOrder() {
        int[] snapshot = new int[cards.size()];
        for (int i = 0; i < cards.size(); i++) {
            snapshot[i] = encode(cards.get(i));
        }
        return snapshot;
    }

    public void restore(int[] snapshot, int savedDrawIndex) {
        // A null array, or one whose length is not deckCount times 52, is discarded in favour of a
        // fresh shuffled shoe.
        if (snapshot == null || snapshot.length != deckCount * CARDS_PER_DECK) {
            rebuild();
            return;
        }

        // Decoding into a separate list first means a bad value part way through leaves the
        // current cards untouched until rebuild replaces them.
        List<Card> restored = new ArrayList<>(snapshot.length);
        for (int value : snapshot) {
            Card card = decode(value);
            if (card == null) {
                rebuild();
                return;
            }
            restored.add(card);
        }

        cards.clear();
        cards.addAll(restored);
        // The index is clamped into 0..size, so a saved -3 becomes 0, and a value past the end
        // makes the next draw rebuild.
        drawIndex = Math.max(0, Math.min(savedDrawIndex, cards.size()));
    }

    public void saveAdditional(class_11372 output, String prefix) {
        output.method_71465(prefix + "DrawIndex", drawIndex);
        output.method_71473(prefix + "Cards", snapshotOrder());
    }

    public void loadAdditional(class_11368 input, String prefix) {
        // The index is read before the lambda that uses it; if no card array is stored, rebuild
        // runs instead and resets the index to 0, ignoring the saved value.
        int savedDrawIndex = input.method_71424(prefix + "DrawIndex", 0);
        input.method_71442(prefix + "Cards")
            .ifPresentOrElse(
                snapshot -> restore(snapshot, savedDrawIndex),
                this::rebuild
            );
    }

    private static int encode(Card card) {
        // Packs rank and suit into one int; with four suits, rank ordinal 3 and suit ordinal 2
        // encode as 3*4+2 = 14.
        return card.rank().ordinal() * Card.Suit.values().length + card.suit().ordinal();
    }

    private static Card decode(int value) {
        Card.Rank[] ranks = Card.Rank.values();
        Card.Suit[] suits = Card.Suit.values();
        int suitCount = suits.length;

        if (value < 0) {
            return null;
        }

        // This is the inverse of encode: 14 with four suits gives rank 14/4 = 3 and suit 14%4 = 2;
        // an out-of-range result yields null, which makes restore rebuild.
        int rankIndex = value / suitCount;
        int suitIndex = value % suitCount;

        if (rankIndex < 0 || rankIndex >= ranks.length || suitIndex < 0 || suitIndex >= suitCount) {
            return null;
        }

        return new Card(ranks[rankIndex], suits[suitIndex]);
    }
}
