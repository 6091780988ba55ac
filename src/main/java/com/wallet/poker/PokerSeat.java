/*
 * Holds one seat's occupant, chip stack, betting totals, status flags and up to two hole cards.
 * sit and leave start and end an occupancy, while resetForNewHand clears only the per-hand fields
 * and keeps the player and stack. bindPlayer and restoreOccupant reattach or reload an occupant by
 * UUID. Occupancy depends on the UUID alone, so a seat with no live player object can still count
 * as taken. takeFromStack moves chips into both commitment totals and marks the seat all-in when
 * its stack empties.
 */
package com.wallet.poker;

import com.wallet.blackjack.Card;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public class PokerSeat {
    @Nullable
    private UUID playerUuid;
    @Nullable
    private class_3222 player;
    private boolean sitOut;
    private boolean leaveAfterHand;
    private boolean disconnected;
    private boolean folded;
    private boolean allIn;
    private boolean awaitingAction;
    private boolean raiseOpen = true;

    private long stack;
    /**
     * Both totals grow by every amount takeFromStack moves. The street total resets only through
     * its setter or a hand reset.
     */
    private long committedThisStreet;
    private long committedThisHand;
    /**
     * The staged wager is kept apart from the stack: takeFromStack does not touch it, and folding
     * clears it.
     */
    private long stagedWager;
    /**
     * addHoleCard caps this list at two cards, but setHoleCards and restoreHoleCards replace it
     * without that check.
     */
    private final ArrayList<Card> holeCards = new ArrayList<>(2);

    /**
     * Leaves the stack as it was; only leave zeroes it.
     */
    public void sit(class_3222 player) {
        this.playerUuid = player.method_5667();
        this.player = player;
        this.disconnected = false;
        this.leaveAfterHand = false;
        this.sitOut = false;
        this.folded = false;
        this.allIn = false;
        this.awaitingAction = false;
        this.raiseOpen = true;
        this.committedThisStreet = 0L;
        this.committedThisHand = 0L;
        this.stagedWager = 0L;
        this.holeCards.clear();
    }

    /**
     * A null player marks the seat disconnected but keeps the UUID, so the seat stays occupied.
     */
    public void bindPlayer(@Nullable class_3222 player) {
        this.player = player;
        this.disconnected = player == null;
        if (player != null) {
            this.playerUuid = player.method_5667();
        }
    }

    /**
     * A non-null UUID comes back disconnected because no live player object is attached yet. The
     * stack is not touched.
     */
    void restoreOccupant(@Nullable UUID playerUuid) {
        this.playerUuid = playerUuid;
        this.player = null;
        this.disconnected = playerUuid != null;
    }

    public void leave() {
        this.playerUuid = null;
        this.player = null;
        this.stack = 0L;
        this.sitOut = false;
        this.leaveAfterHand = false;
        resetForNewHand();
    }

    public void resetForNewHand() {
        this.folded = false;
        this.allIn = false;
        this.awaitingAction = false;
        this.raiseOpen = true;
        this.committedThisStreet = 0L;
        this.committedThisHand = 0L;
        this.stagedWager = 0L;
        this.holeCards.clear();
    }

    public boolean isOccupied() {
        return this.playerUuid != null;
    }

    public boolean isAvailable() {
        return this.playerUuid == null;
    }

    public boolean isFunded() {
        return this.stack > 0L;
    }

    public boolean isActiveForNextHand() {
        return isOccupied() && this.stack > 0L && !this.sitOut;
    }

    /**
     * The seat needs exactly two hole cards, so one that has been dealt only one card is not yet
     * in the hand.
     */
    public boolean isInHand() {
        return isOccupied() && !this.folded && this.holeCards.size() == 2;
    }

    /**
     * A zero stack rules the seat out even if allIn was never set.
     */
    public boolean canAct() {
        return isOccupied() && !this.folded && !this.allIn && this.stack > 0L;
    }

    @Nullable
    public UUID getPlayerUuid() {
        return this.playerUuid;
    }

    @Nullable
    public class_3222 getPlayer() {
        return this.player;
    }

    public boolean isSitOut() {
        return this.sitOut;
    }

    public void setSitOut(boolean sitOut) {
        this.sitOut = sitOut;
    }

    public boolean shouldLeaveAfterHand() {
        return this.leaveAfterHand;
    }

    public void setLeaveAfterHand(boolean leaveAfterHand) {
        this.leaveAfterHand = leaveAfterHand;
    }

    public boolean isDisconnected() {
        return this.disconnected;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public boolean isFolded() {
        return this.folded;
    }

    /**
     * Folding also drops the staged wager and any pending action; unfolding restores neither.
     */
    public void setFolded(boolean folded) {
        this.folded = folded;
        if (folded) {
            this.awaitingAction = false;
            this.stagedWager = 0L;
        }
    }

    public boolean isAllIn() {
        return this.allIn;
    }

    public void setAllIn(boolean allIn) {
        this.allIn = allIn;
        if (allIn) {
            this.awaitingAction = false;
        }
    }

    public boolean isAwaitingAction() {
        return this.awaitingAction;
    }

    public void setAwaitingAction(boolean awaitingAction) {
        this.awaitingAction = awaitingAction;
    }

    public boolean isRaiseOpen() {
        return this.raiseOpen;
    }

    public void setRaiseOpen(boolean raiseOpen) {
        this.raiseOpen = raiseOpen;
    }

    public long getStack() {
        return this.stack;
    }

    /**
     * Negative values clamp to 0. When the result is 0, allIn is recomputed: an occupied, unfolded
     * seat holding two cards becomes all-in, while one with no cards has allIn cleared.
     */
    public void setStack(long stack) {
        this.stack = Math.max(0L, stack);
        if (this.stack == 0L) {
            this.allIn = isOccupied() && this.holeCards.size() == 2 && !this.folded;
        }
    }

    public long getCommittedThisStreet() {
        return this.committedThisStreet;
    }

    public void setCommittedThisStreet(long committedThisStreet) {
        this.committedThisStreet = Math.max(0L, committedThisStreet);
    }

    public long getCommittedThisHand() {
        return this.committedThisHand;
    }

    public void setCommittedThisHand(long committedThisHand) {
        this.committedThisHand = Math.max(0L, committedThisHand);
    }

    public long getStagedWager() {
        return this.stagedWager;
    }

    public void setStagedWager(long stagedWager) {
        this.stagedWager = Math.max(0L, stagedWager);
    }

    public void clearStagedWager() {
        this.stagedWager = 0L;
    }

    public List<Card> getHoleCards() {
        return List.copyOf(this.holeCards);
    }

    public void setHoleCards(List<Card> cards) {
        this.holeCards.clear();
        this.holeCards.addAll(cards);
    }

    public void addHoleCard(Card card) {
        if (this.holeCards.size() >= 2) {
            throw new IllegalStateException("Seat already has two hole cards");
        }
        this.holeCards.add(card);
    }

    /**
     * The request is clamped to 0..stack. For example, asking for 500 with a stack of 300 takes
     * 300, adds 300 to both totals and, since the stack is now 0 on an occupied seat, sets allIn.
     * Returns the amount actually taken.
     */
    public long takeFromStack(long amount) {
        long taken = Math.min(Math.max(0L, amount), this.stack);
        this.stack -= taken;
        this.committedThisStreet += taken;
        this.committedThisHand += taken;
        if (this.stack == 0L && isOccupied()) {
            this.allIn = true;
        }
        return taken;
    }

    /**
     * Zero or negative amounts are ignored, and allIn stays set even when the stack becomes
     * positive again.
     */
    public void awardToStack(long amount) {
        if (amount <= 0L) {
            return;
        }
        this.stack += amount;
    }

    public int[] holeCardSnapshot() {
        return PokerCardCodec.encodeCards(this.holeCards);
    }

    public void restoreHoleCards(int[] encoded) {
        this.holeCards.clear();
        this.holeCards.addAll(PokerCardCodec.decodeCards(encoded));
    }
}
