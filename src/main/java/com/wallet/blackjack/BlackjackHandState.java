package com.wallet.blackjack;

import java.util.ArrayList;
import java.util.List;

/**
 * One hand of a seat: its cards, its bet and how it has been played.
 */
public class BlackjackHandState {

    private final List<Card> cards = new ArrayList<>();
    private long bet;
    private boolean standing;
    private boolean busted;
    private boolean doubledDown;
    private boolean fromSplit;
    private boolean splitAces;

    public void addCard(Card card) {
        cards.add(card);
    }

    /**
     * Removes and returns the card at index; an index outside the list throws.
     */
    public Card removeCard(int index) {
        return cards.remove(index);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change the hand.
     */
    public List<Card> getCards() {
        return cards;
    }

    public long getBet() {
        return bet;
    }

    public void setBet(long bet) {
        this.bet = bet;
    }

    public boolean isStanding() {
        return standing;
    }

    public void setStanding(boolean standing) {
        this.standing = standing;
    }

    public boolean isBusted() {
        // The flag only adds to the total check: setBusted(false) cannot clear a hand whose value
        // is over 21.
        return busted || handValue() > 21;
    }

    public void setBusted(boolean busted) {
        this.busted = busted;
    }

    public boolean isDoubledDown() {
        return doubledDown;
    }

    public void setDoubledDown(boolean doubledDown) {
        this.doubledDown = doubledDown;
    }

    public void setFromSplit(boolean fromSplit) {
        this.fromSplit = fromSplit;
    }

    public boolean isSplitAces() {
        return splitAces;
    }

    public void setSplitAces(boolean splitAces) {
        this.splitAces = splitAces;
    }

    public int handValue() {
        return Card.handValue(cards);
    }

    /** A split hand making 21 is not a blackjack. */
    public boolean hasBlackjack() {
        return !fromSplit && Card.isBlackjack(cards);
    }

    /** Split aces take exactly one more card; 21 or more ends the turn. */
    public boolean isTurnDone() {
        // For example, split aces A and 9 make 20 with two cards, so the turn ends without a
        // stand.
        return standing || isBusted() || handValue() >= 21 || (splitAces && cards.size() >= 2);
    }

    /** Two cards of the same value, such as K and Q, or two aces. */
    public boolean canSplit() {
        return cards.size() == 2 && cards.get(0).value() == cards.get(1).value();
    }
}
