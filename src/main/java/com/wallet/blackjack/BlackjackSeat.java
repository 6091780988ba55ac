/*
 * Holds one table seat's state: the occupant's UUID and live player reference, per-round flags, a
 * list of hands with an active index, the selected chip, the insurance bet, and side bet amounts
 * and results per type. The hand list is never empty, because reset() always leaves one fresh hand
 * and splitting only appends. As a result, the primary hand at index 0 always exists. Most
 * single-hand accessors delegate to the active hand, while getBet and setBet use the primary hand.
 * Callers must therefore move activeHandIndex before acting on a split hand.
 */
package com.wallet.blackjack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public class BlackjackSeat {
    /**
     * Occupancy is decided by playerUuid alone. Because bindPlayer(null) keeps the UUID, player
     * can be null while the seat is still occupied.
     */
    @Nullable
    private UUID playerUuid;
    @Nullable
    private class_3222 player;
    /**
     * These three flags, along with the hands, insurance and side bets, are cleared by reset()
     * each time it runs.
     */
    private boolean bettingComplete;
    private boolean leaveAfterRound;
    private boolean insuranceDecisionMade;
    private final List<BlackjackHandState> hands = new ArrayList<>();
    /**
     * This index points into hands, and setActiveHandIndex clamps it into range.
     */
    private int activeHandIndex;
    /**
     * selectedChip survives reset() and is cleared only by sit() and leave().
     */
    private long selectedChip;
    private long insuranceBet;
    /**
     * Amounts keep only positive values, so an entry exists exactly when a side bet is placed on
     * that type.
     */
    private final EnumMap<SideBetType, Long> sideBetAmounts = new EnumMap<>(SideBetType.class);
    private final EnumMap<SideBetType, SideBetResult> sideBetResults = new EnumMap<>(SideBetType.class);

    /**
     * Calling reset() here guarantees the hand list starts with one hand.
     */
    public BlackjackSeat() {
        reset();
    }

    /**
     * Stores both the UUID and the reference, clears the chip, then resets all round state.
     */
    public void sit(class_3222 player) {
        this.playerUuid = player.method_5667();
        this.player = player;
        this.selectedChip = 0L;
        reset();
    }

    /**
     * A null player clears only the reference and leaves the UUID unchanged. A non-null player
     * also overwrites the UUID.
     */
    public void bindPlayer(@Nullable class_3222 player) {
        this.player = player;
        if (player != null) {
            this.playerUuid = player.method_5667();
        }
    }

    public void leave() {
        this.playerUuid = null;
        this.player = null;
        this.selectedChip = 0L;
        reset();
    }

    /**
     * Leaves the occupant and selected chip untouched but replaces every hand with a single empty
     * one. Any hand bets are therefore dropped along with the cards.
     */
    public void reset() {
        this.bettingComplete = false;
        this.leaveAfterRound = false;
        this.insuranceDecisionMade = false;
        this.hands.clear();
        this.hands.add(new BlackjackHandState());
        this.activeHandIndex = 0;
        this.insuranceBet = 0L;
        this.sideBetAmounts.clear();
        this.sideBetResults.clear();
    }

    public boolean isOccupied() {
        return playerUuid != null;
    }

    public boolean isEmpty() {
        return playerUuid == null;
    }

    @Nullable
    public UUID getPlayerUuid() {
        return playerUuid;
    }

    @Nullable
    public class_3222 getPlayer() {
        return player;
    }

    public boolean isBettingComplete() {
        return bettingComplete;
    }

    public void setBettingComplete(boolean bettingComplete) {
        this.bettingComplete = bettingComplete;
    }

    public boolean shouldLeaveAfterRound() {
        return leaveAfterRound;
    }

    public void setLeaveAfterRound(boolean leaveAfterRound) {
        this.leaveAfterRound = leaveAfterRound;
    }

    public boolean isInsuranceDecisionMade() {
        return insuranceDecisionMade;
    }

    public void setInsuranceDecisionMade(boolean insuranceDecisionMade) {
        this.insuranceDecisionMade = insuranceDecisionMade;
    }

    public List<BlackjackHandState> getHands() {
        return hands;
    }

    public int getHandCount() {
        return hands.size();
    }

    /**
     * Index 0 always exists, because the list is never emptied without a hand being re-added.
     */
    public BlackjackHandState getPrimaryHand() {
        return hands.get(0);
    }

    public BlackjackHandState getActiveHand() {
        return hands.get(activeHandIndex);
    }

    public int getActiveHandIndex() {
        return activeHandIndex;
    }

    /**
     * The index is clamped to the current hand count. With two hands, 5 becomes 1 and -3 becomes
     * 0; with one hand, any value becomes 0.
     */
    public void setActiveHandIndex(int activeHandIndex) {
        this.activeHandIndex = Math.max(0, Math.min(activeHandIndex, hands.size() - 1));
    }

    public long getSelectedChip() {
        return selectedChip;
    }

    public void setSelectedChip(long selectedChip) {
        this.selectedChip = Math.max(0L, selectedChip);
    }

    public int getFirstPlayableHandIndex() {
        return getNextPlayableHandIndex(-1);
    }

    /**
     * Scans forward from afterIndex + 1 and returns -1 when every later hand has its turn done.
     * For hands [done, open, open], afterIndex 0 gives 1 and afterIndex 2 gives -1.
     */
    public int getNextPlayableHandIndex(int afterIndex) {
        for (int i = afterIndex + 1; i < hands.size(); i++) {
            if (!hands.get(i).isTurnDone()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requires exactly one hand, so a hand produced by a split can never be split again.
     */
    public boolean canSplit() {
        return hands.size() == 1 && !getActiveHand().isTurnDone() && getActiveHand().canSplit();
    }

    /**
     * Moves the active hand's second card into a new hand appended at the end, so the original
     * keeps its index. splitAces is set on both hands only when both cards are aces. The new hand
     * copies the bet, so a bet of 100 becomes a total of 200 across two hands.
     */
    public BlackjackHandState splitActiveHand() {
        BlackjackHandState original = getActiveHand();
        Card movedCard = original.removeCard(1);
        boolean splitAces = movedCard.rank() == Card.Rank.ACE && original.getCards().get(0).rank() == Card.Rank.ACE;
        original.setFromSplit(true);
        original.setSplitAces(splitAces);
        original.setStanding(false);
        original.setBusted(false);
        original.setDoubledDown(false);

        BlackjackHandState splitHand = new BlackjackHandState();
        splitHand.setBet(original.getBet());
        splitHand.setFromSplit(true);
        splitHand.setSplitAces(splitAces);
        splitHand.addCard(movedCard);
        hands.add(splitHand);
        return splitHand;
    }

    /**
     * Busted hands are left unchanged rather than marked standing.
     */
    public void standAllHands() {
        for (BlackjackHandState hand : hands) {
            if (!hand.isBusted()) {
                hand.setStanding(true);
            }
        }
    }

    public boolean hasLiveHand() {
        for (BlackjackHandState hand : hands) {
            if (!hand.isBusted()) {
                return true;
            }
        }
        return false;
    }

    public long getTotalBet() {
        long total = 0L;
        for (BlackjackHandState hand : hands) {
            total += hand.getBet();
        }
        return total;
    }

    /**
     * Adds hand bets, side bets and insurance. For example, a split 100 + 100, a 25 side bet and
     * 50 insurance give 275.
     */
    public long getOutstandingWagerAmount() {
        return getTotalBet() + getTotalSideBetAmount() + insuranceBet;
    }

    /**
     * Zeroes the hand bets and insurance and clears the insurance decision. Side bet amounts and
     * results are kept.
     */
    public void clearAllBets() {
        for (BlackjackHandState hand : hands) {
            hand.setBet(0L);
        }
        insuranceBet = 0L;
        insuranceDecisionMade = false;
    }

    /**
     * getBet and setBet act on the primary hand, unlike the active-hand accessors that follow.
     */
    public long getBet() {
        return getPrimaryHand().getBet();
    }

    public void setBet(long bet) {
        getPrimaryHand().setBet(bet);
    }

    public List<Card> getHand() {
        return getActiveHand().getCards();
    }

    public boolean isStanding() {
        return getActiveHand().isStanding();
    }

    public void setStanding(boolean standing) {
        getActiveHand().setStanding(standing);
    }

    public boolean isBusted() {
        return getActiveHand().isBusted();
    }

    public void setBusted(boolean busted) {
        getActiveHand().setBusted(busted);
    }

    public boolean isDoubledDown() {
        return getActiveHand().isDoubledDown();
    }

    public void setDoubledDown(boolean doubledDown) {
        getActiveHand().setDoubledDown(doubledDown);
    }

    public int handValue() {
        return getActiveHand().handValue();
    }

    public boolean hasBlackjack() {
        return getActiveHand().hasBlackjack();
    }

    public long getInsuranceBet() {
        return insuranceBet;
    }

    /**
     * Negative values are stored as 0.
     */
    public void setInsuranceBet(long insuranceBet) {
        this.insuranceBet = Math.max(0L, insuranceBet);
    }

    public long getSideBetAmount(SideBetType type) {
        return sideBetAmounts.getOrDefault(type, 0L);
    }

    /**
     * Zero or a negative amount removes the entry, so hasAnySideBets and getTotalSideBetAmount
     * only see positive bets.
     */
    public void setSideBetAmount(SideBetType type, long amount) {
        if (amount <= 0L) {
            sideBetAmounts.remove(type);
            return;
        }
        sideBetAmounts.put(type, amount);
    }

    public long getTotalSideBetAmount() {
        long total = 0L;
        for (long amount : sideBetAmounts.values()) {
            total += amount;
        }
        return total;
    }

    public boolean hasSideBet(SideBetType type) {
        return getSideBetAmount(type) > 0L;
    }

    public boolean hasAnySideBets() {
        return !sideBetAmounts.isEmpty();
    }

    /**
     * Map.copyOf returns an unmodifiable snapshot, so later changes to the seat are not reflected
     * in it.
     */
    public Map<SideBetType, Long> getSideBetAmounts() {
        return Map.copyOf(sideBetAmounts);
    }

    @Nullable
    public SideBetResult getSideBetResult(SideBetType type) {
        return sideBetResults.get(type);
    }

    /**
     * Passing a null result removes that type's entry instead of storing null.
     */
    public void setSideBetResult(SideBetType type, @Nullable SideBetResult result) {
        if (result == null) {
            sideBetResults.remove(type);
            return;
        }
        sideBetResults.put(type, result);
    }

    public Map<SideBetType, SideBetResult> getSideBetResults() {
        return Map.copyOf(sideBetResults);
    }

    /**
     * Needs both a positive primary-hand bet and bettingComplete; a bet alone does not count as
     * confirmed.
     */
    public boolean hasConfirmedBet() {
        return getPrimaryHand().getBet() > 0L && bettingComplete;
    }

    public void addCard(Card card) {
        getActiveHand().addCard(card);
    }

    public boolean isTurnDone() {
        return getActiveHand().isTurnDone();
    }
}
