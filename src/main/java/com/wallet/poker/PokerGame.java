/*
 * Runs one Texas Hold'em table as a tick-driven state machine. tick refreshes which seated players
 * are online, then hands control to the handler for the current PokerRoundPhase, which deals,
 * advances streets, resolves showdowns and cleans up between hands. Player commands arrive through
 * the public methods. They check that the caller owns the seat, and for betting that the seat
 * holds the turn, before moving chips between a seat's stack and its committed amounts. The shared
 * state is the seats array, the action queue whose head is currentActorSeat, the bet to call, the
 * minimum full raise and stateTimer, which transitionTo, setActionQueue and popCurrentActor each
 * reset to zero. Money crosses the table boundary only at buy-in and cash-out, through the
 * settlement chosen by the table's reward mode.
 */
package com.wallet.poker;

import com.wallet.api.TransactionResult;
import com.wallet.blackjack.Card;
import com.wallet.blackjack.Deck;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.common.CasinoSound;
import com.wallet.common.ItemSettlement;
import com.wallet.common.OverflowChestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_124;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

public class PokerGame {
    /**
     * Seat indices run 0 to 5 and wrap clockwise through nextSeatIndex; messages show them
     * one-based, as Seat 1 to Seat 6.
     */
    public static final int MAX_SEATS = 6;

    /**
     * Tick thresholds compared against stateTimer: the wait in BETWEEN_HANDS before dealing, the
     * pause before showdown is evaluated, the pause after a hand before cleanup, and each actor's
     * turn limit.
     */
    private static final int AUTO_START_TICKS = 120;
    private static final int SHOWDOWN_TICKS = 70;
    private static final int HAND_COOLDOWN_TICKS = 80;
    private static final int ACTION_TIMEOUT_TICKS = 600;

    private final PokerDealerEntity dealer;
    private final PokerSeat[] seats = new PokerSeat[MAX_SEATS];
    /**
     * Board cards in deal order: three for the flop, then one each for turn and river; cleared at
     * each new hand and at cleanup.
     */
    private final ArrayList<Card> communityCards = new ArrayList<>(5);
    /**
     * Seat indices that still owe an action this street, in acting order; setActionQueue and
     * popCurrentActor copy its head into currentActorSeat.
     */
    private final ArrayList<Integer> actionQueue = new ArrayList<>(MAX_SEATS);
    /**
     * A single deck, rebuilt at the start of each hand and drawn from for hole cards, burns and
     * board cards.
     */
    private final Deck deck = new Deck(1);
    private final PokerWalletHelper walletHelper;
    @Nullable
    private PokerTableVisuals visuals;

    private PokerRoundPhase phase = PokerRoundPhase.WAITING_FOR_PLAYERS;
    /**
     * Ticks since the last phase change or the last change of actor; incremented at the end of
     * every tick.
     */
    private int stateTimer;
    /**
     * Seat indices for the button and blinds, with -1 meaning not assigned; cleanup resets the
     * blinds to -1 but keeps the button so it can move on next hand.
     */
    private int dealerButtonSeat = -1;
    private int smallBlindSeat = -1;
    private int bigBlindSeat = -1;
    private int currentActorSeat = -1;
    /**
     * Highest amount any seat has committed on this street; callAmount measures each seat against
     * it.
     */
    private long currentBetToCall;
    /**
     * Size of the last full raise this street, set either to the big blind or to a larger full
     * raise; a raise must add at least this much to count as full.
     */
    private long minFullRaise;
    /**
     * Marks that this hand's pot has been paid out, so the showdown is not evaluated a second
     * time.
     */
    private boolean showdownResolved;

    /**
     * The public constructor uses a fresh PokerWalletHelper; the package-private one lets another
     * helper be supplied.
     */
    public PokerGame(PokerDealerEntity dealer) {
        this(dealer, new PokerWalletHelper());
    }

    PokerGame(PokerDealerEntity dealer, PokerWalletHelper walletHelper) {
        this.dealer = dealer;
        this.walletHelper = walletHelper;
        // Each slot gets its PokerSeat once, here, so occupancy is tracked inside the seat rather
        // than by the array entry.
        for (int i = 0; i < MAX_SEATS; i++) {
            this.seats[i] = new PokerSeat();
        }
    }

    public void setVisuals(@Nullable PokerTableVisuals visuals) {
        this.visuals = visuals;
    }

    /**
     * Seat bindings are refreshed first so the phase handler sees current online state. The timer
     * is incremented after the handler, so a handler that just transitioned leaves stateTimer at 1
     * for the next tick.
     */
    public void tick() {
        syncSeatPlayers();

        switch (phase) {
            case WAITING_FOR_PLAYERS -> tickWaitingForPlayers();
            case BETWEEN_HANDS -> tickBetweenHands();
            case PREFLOP, FLOP, TURN, RIVER -> tickBettingStreet();
            case SHOWDOWN -> tickShowdown();
            case HAND_COOLDOWN -> tickHandCooldown();
            default -> {
            }
        }

        stateTimer++;
    }

    public PokerRoundPhase getPhase() {
        return phase;
    }

    public int getStateTimer() {
        return stateTimer;
    }

    public PokerSeat[] getSeats() {
        return seats;
    }

    public int getDealerButtonSeat() {
        return dealerButtonSeat;
    }

    public int getSmallBlindSeat() {
        return smallBlindSeat;
    }

    public int getBigBlindSeat() {
        return bigBlindSeat;
    }

    public int getCurrentActorSeat() {
        return currentActorSeat;
    }

    public long getCurrentBetToCall() {
        return currentBetToCall;
    }

    public long getMinFullRaise() {
        return minFullRaise;
    }

    /**
     * Returns an unmodifiable copy, unlike getSeats, which exposes the live array.
     */
    public List<Card> getCommunityCards() {
        return List.copyOf(communityCards);
    }

    /**
     * Sums every seat's committed-this-hand amount, folded seats included, so folded chips stay in
     * the pot. Example: seats in for 20, 20 and 5 (folded) give 45.
     */
    public long totalPot() {
        long total = 0L;
        for (PokerSeat seat : seats) {
            total += seat.getCommittedThisHand();
        }
        return total;
    }

    /**
     * Maps a bet-lane chip slot to a staging increment. With a small blind of 5 and a big blind of
     * 10, slot 0 gives 5, slot 1 gives 10, slot 2 gives 50 and slot 3 gives 250, and any other
     * slot falls back to 10.
     */
    public long chipIncrementForSlot(int chipSlot) {
        long bigBlind = dealer.getConfig().bigBlind();
        return switch (chipSlot) {
            case 0 -> dealer.getConfig().smallBlind();
            case 1 -> bigBlind;
            case 2 -> bigBlind * 5L;
            case 3 -> bigBlind * 25L;
            default -> bigBlind;
        };
    }

    /**
     * Matches by UUID rather than by player object, then binds the current player object to the
     * matched seat, so a player who rejoined with a new object still finds their seat.
     */
    @Nullable
    public PokerSeat getSeatForPlayer(class_3222 player) {
        UUID uuid = player.method_5667();
        for (PokerSeat seat : seats) {
            if (uuid.equals(seat.getPlayerUuid())) {
                seat.bindPlayer(player);
                return seat;
            }
        }
        return null;
    }

    public int getSeatIndex(PokerSeat target) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Seating takes no money; chips reach the seat only through buyIn.
     */
    public PokerActionResult claimSeat(class_3222 player, int seatIndex) {
        if (seatIndex < 0 || seatIndex >= MAX_SEATS) {
            return PokerActionResult.fail("invalid_seat", "That seat does not exist.");
        }
        PokerSeat current = getSeatForPlayer(player);
        // A player may hold only one seat at this table; asking again for the same seat succeeds
        // without changing anything.
        if (current != null) {
            int existingIndex = getSeatIndex(current);
            if (existingIndex == seatIndex) {
                return PokerActionResult.ok("Seat confirmed.");
            }
            return PokerActionResult.fail("already_seated", "You are already seated at this table.");
        }
        PokerSeat seat = seats[seatIndex];
        if (seat.isOccupied()) {
            return PokerActionResult.fail("seat_taken", "That seat is already occupied.");
        }
        seat.sit(player);
        // Someone sitting down mid-hand is marked as sitting out; a later buyIn clears that flag.
        if (phase.isActiveHand()) {
            seat.setSitOut(true);
            return PokerActionResult.ok("Seat claimed for the next hand.");
        }
        // Leaving WAITING_FOR_PLAYERS here starts the between-hands countdown; with fewer than two
        // eligible seats, tickBetweenHands moves straight back on the next tick.
        if (phase == PokerRoundPhase.WAITING_FOR_PLAYERS) {
            transitionTo(PokerRoundPhase.BETWEEN_HANDS);
        }
        return PokerActionResult.ok("Seat claimed.");
    }

    public PokerActionResult leaveSeat(class_3222 player) {
        PokerSeat seat = getSeatForPlayer(player);
        if (seat == null) {
            return PokerActionResult.fail("not_seated", "You are not seated at this table.");
        }
        // A seat still live in the hand, or folded with chips in the pot, cannot cash out yet,
        // because its chips are committed. It is marked to leave and is cashed out in
        // finishHandCleanup.
        if (phase.isActiveHand() && (seat.isInHand() || seat.getCommittedThisHand() > 0L)) {
            seat.setLeaveAfterHand(true);
            seat.setSitOut(true);
            // Only the seat whose turn it is gets folded at once; other seats marked to leave keep
            // their place in the hand.
            if (getSeatIndex(seat) == currentActorSeat) {
                autoFoldCurrentActor("Player left the table.");
            }
            return PokerActionResult.ok("You will cash out and leave after this hand.");
        }
        // Outside a hand, or for a seat with nothing in the pot, the stack is paid out
        // immediately.
        return cashOutAndRemoveSeat(seat, player);
    }

    public PokerActionResult toggleSitOut(class_3222 player) {
        PokerSeat seat = getSeatForPlayer(player);
        if (seat == null) {
            return PokerActionResult.fail("not_seated", "You are not seated at this table.");
        }
        // Flips the flag; sitting out folds the hand only when it is this seat's turn.
        boolean sitOut = !seat.isSitOut();
        seat.setSitOut(sitOut);
        if (sitOut && phase.isActiveHand() && seat.isInHand() && !seat.isFolded() && currentActorSeat == getSeatIndex(seat)) {
            autoFoldCurrentActor("Player sat out. Hand folded.");
        }
        return PokerActionResult.ok(sitOut ? "You will sit out." : "You are back in for the next hand.");
    }

    public PokerActionResult buyIn(class_3222 player, long amount) {
        PokerSeat seat = getSeatForPlayer(player);
        if (seat == null) {
            return PokerActionResult.fail("not_seated", "Claim a seat before buying in.");
        }
        // Only phases reporting allowsBankrollChanges accept buy-ins, so a stack cannot grow while
        // a hand is running.
        if (!phase.allowsBankrollChanges()) {
            return PokerActionResult.fail("hand_active", "Buy-ins are only allowed between hands.");
        }
        PokerTableConfig config = dealer.getConfig();
        // The request is cut down to what fits under the table maximum. Example: maxBuyIn 1000,
        // stack 400 and request 800 give 600. A full stack, or a zero or negative request, gives 0
        // or less and is refused.
        long clampedAmount = Math.min(config.maxBuyIn() - seat.getStack(), amount);
        if (clampedAmount <= 0L) {
            return PokerActionResult.fail("stack_full", "Your stack is already at the table maximum.");
        }
        if (seat.getStack() + clampedAmount > config.maxBuyIn()) {
            return PokerActionResult.fail("buyin_too_large", "That top-up would exceed the table maximum.");
        }
        // The minimum applies only to a first buy-in on an empty stack, so any positive top-up is
        // allowed. Example: minBuyIn 200, empty stack, request 100 is refused.
        if (seat.getStack() == 0L && clampedAmount < config.minBuyIn()) {
            return PokerActionResult.fail("buyin_too_small", "Initial buy-in must meet the table minimum.");
        }

        // Funds are collected before the stack is credited, so a failed collection leaves the seat
        // unchanged.
        TransactionResult collected = collectExternalFunds(player, clampedAmount, "Poker buy-in");
        if (!collected.success()) {
            return PokerActionResult.fail(collected.code(), collected.message());
        }

        seat.setStack(seat.getStack() + clampedAmount);
        // Buying in clears sit-out, which lets a seat that finishHandCleanup sat out with an empty
        // stack rejoin.
        seat.setSitOut(false);
        // A buy-in can be what brings the table to two eligible seats, so it starts the
        // between-hands countdown itself.
        if (phase == PokerRoundPhase.WAITING_FOR_PLAYERS && countEligibleForHand() >= 2) {
            transitionTo(PokerRoundPhase.BETWEEN_HANDS);
        }
        return PokerActionResult.ok("Bought in for " + dealer.getConfig().rewardMode().formatAmount(clampedAmount, dealer.getCurrency()));
    }

    public PokerActionResult cashOut(class_3222 player) {
        PokerSeat seat = getSeatForPlayer(player);
        if (seat == null) {
            return PokerActionResult.fail("not_seated", "You are not seated at this table.");
        }
        if (!phase.allowsBankrollChanges()) {
            return PokerActionResult.fail("hand_active", "Cashing out is only allowed between hands.");
        }
        return cashOutAndRemoveSeat(seat, player);
    }

    /**
     * Shared by cashOut, leaveSeat and finishHandCleanup. The stack is paid out before the seat is
     * vacated. If payment fails, the seat and its stack stay as they were and the failure is
     * returned.
     */
    private PokerActionResult cashOutAndRemoveSeat(PokerSeat seat, class_3222 player) {
        long amount = seat.getStack();
        if (amount > 0L) {
            TransactionResult payout = payExternalFunds(player, amount, "Poker cash-out", null);
            if (!payout.success()) {
                return PokerActionResult.fail(payout.code(), payout.message());
            }
        }
        seat.leave();
        // With fewer than two eligible seats left outside a hand, the table goes back to waiting.
        if (countEligibleForHand() < 2 && !phase.isActiveHand()) {
            transitionTo(PokerRoundPhase.WAITING_FOR_PLAYERS);
        }
        return PokerActionResult.ok("Seat cashed out.");
    }

    /**
     * Staging only fills the seat's bet lane and needs no turn; chips leave the stack only in
     * betOrRaise. The staged total is capped at the stack. Example: stack 30, staged 25 and
     * increment 10 give 30.
     */
    public PokerActionResult stageIncrement(class_3222 player, int seatIndex, int chipSlot) {
        PokerSeat seat = requireOwnSeat(player, seatIndex);
        if (seat == null) {
            return PokerActionResult.fail("wrong_seat", "Use your own seat controls.");
        }
        long increment = chipIncrementForSlot(chipSlot);
        long next = Math.min(seat.getStack(), seat.getStagedWager() + increment);
        seat.setStagedWager(next);
        return PokerActionResult.ok("Staged " + dealer.getConfig().rewardMode().formatAmount(next, dealer.getCurrency()) + ".");
    }

    public PokerActionResult clearStagedWager(class_3222 player, int seatIndex) {
        PokerSeat seat = requireOwnSeat(player, seatIndex);
        if (seat == null) {
            return PokerActionResult.fail("wrong_seat", "Use your own seat controls.");
        }
        seat.clearStagedWager();
        return PokerActionResult.ok("Bet lane cleared.");
    }

    public PokerActionResult fold(class_3222 player, int seatIndex) {
        PokerSeat seat = requireActingSeat(player, seatIndex);
        if (seat == null) {
            return PokerActionResult.fail("not_turn", "It is not your turn.");
        }
        applyFold(seatIndex, "Folded.");
        return PokerActionResult.ok("Folded.");
    }

    /**
     * A call that costs nothing is a check. A stack too short to call cannot use this method and
     * must go through allIn, which handles calling for less.
     */
    public PokerActionResult checkOrCall(class_3222 player, int seatIndex) {
        PokerSeat seat = requireActingSeat(player, seatIndex);
        if (seat == null) {
            return PokerActionResult.fail("not_turn", "It is not your turn.");
        }

        long needed = callAmount(seat);
        if (needed <= 0L) {
            finishPassiveAction(seatIndex, "Checked.");
            return PokerActionResult.ok("Checked.");
        }

        // The call is refused, with the stack untouched, when the stack is short of the amount needed.
        if (seat.getStack() < needed) {
            return PokerActionResult.fail("insufficient_stack", "You do not have enough chips to call.");
        }
        seat.takeFromStack(needed);
        finishPassiveAction(seatIndex, "Called " + formatAmount(needed) + ".");
        return PokerActionResult.ok("Called " + formatAmount(needed) + ".");
    }

    /**
     * Commits the whole staged wager, and newCommitted is the seat's street total after it.
     * Example: bet to call 20, minFullRaise 10, seat already in for 10, staged 25. newCommitted is
     * 35, which is above 20 and meets the minimum of 30, so it is accepted as a raise to 35.
     */
    public PokerActionResult betOrRaise(class_3222 player, int seatIndex) {
        PokerSeat seat = requireActingSeat(player, seatIndex);
        if (seat == null) {
            return PokerActionResult.fail("not_turn", "It is not your turn.");
        }
        // A seat whose own earlier action cleared raiseOpen may not raise while a bet stands,
        // unless a full raise has reopened it since.
        if (!seat.isRaiseOpen() && currentBetToCall > 0L) {
            return PokerActionResult.fail("raise_closed", "Betting has not been reopened to you.");
        }

        long staged = seat.getStagedWager();
        if (staged <= 0L) {
            return PokerActionResult.fail("no_stage", "Stage chips on your bet lane first.");
        }

        long newCommitted = seat.getCommittedThisStreet() + staged;
        long minimumTotal = legalMinimumRaiseTotal();
        long callNeeded = callAmount(seat);
        // Committing no more than the current bet is a call, which is refused here so that calls
        // go through checkOrCall.
        if (currentBetToCall > 0L && newCommitted <= currentBetToCall) {
            return PokerActionResult.fail("call_only", "Use Check/Call for a call.");
        }
        if (newCommitted < minimumTotal) {
            return PokerActionResult.fail("raise_too_small", "Minimum legal raise is " + formatAmount(minimumTotal) + " total.");
        }
        if (staged > seat.getStack()) {
            return PokerActionResult.fail("stack_short", "You do not have that much in your stack.");
        }
        if (!seat.isRaiseOpen() && staged > callNeeded) {
            return PokerActionResult.fail("raise_closed", "Betting has not been reopened to you.");
        }

        long paid = seat.takeFromStack(staged);
        if (paid < staged) {
            return PokerActionResult.fail("stack_short", "You do not have that much in your stack.");
        }

        // Tracing the example above: previousBet 20 and newCommitted 35 give raiseSize 15. That is
        // at least minFullRaise 10, so the raise is full and handleAggressiveAction sets
        // minFullRaise to 15.
        long previousBet = currentBetToCall;
        long raiseSize = newCommitted - previousBet;
        // An opening bet counts as a full raise once it reaches the big blind
        boolean fullRaise = previousBet == 0L
            ? newCommitted >= dealer.getConfig().bigBlind()
            : raiseSize >= minFullRaise;
        handleAggressiveAction(seatIndex, newCommitted, fullRaise, raiseSize,
            previousBet == 0L ? "Bet " + formatAmount(staged) + "." : "Raised to " + formatAmount(newCommitted) + ".");
        return PokerActionResult.ok(previousBet == 0L ? "Bet " + formatAmount(staged) + "." : "Raised to " + formatAmount(newCommitted) + ".");
    }

    /**
     * Pushes the entire stack. If that does not exceed the current bet, it is a call for less and
     * ends the seat's action passively. Otherwise it is a bet or raise, and it counts as full only
     * by the same thresholds as betOrRaise.
     */
    public PokerActionResult allIn(class_3222 player, int seatIndex) {
        PokerSeat seat = requireActingSeat(player, seatIndex);
        if (seat == null) {
            return PokerActionResult.fail("not_turn", "It is not your turn.");
        }

        long stack = seat.getStack();
        long needed = callAmount(seat);
        if (stack <= 0L) {
            return PokerActionResult.fail("empty_stack", "You have no chips left.");
        }
        // A seat with raising closed may still go all-in when its stack is no more than the call.
        if (!seat.isRaiseOpen() && stack > needed) {
            return PokerActionResult.fail("raise_closed", "You can only call or fold here.");
        }

        long previousBet = currentBetToCall;
        long newCommitted = seat.getCommittedThisStreet() + stack;
        seat.takeFromStack(stack);

        // Example: bet to call 50, and the seat is in for 10 with 30 behind. newCommitted is 40,
        // below 50, so this is an all-in call and the bet to call stays 50.
        if (newCommitted <= previousBet) {
            finishPassiveAction(seatIndex, "All-in call for " + formatAmount(stack) + ".");
            return PokerActionResult.ok("All-in call.");
        }

        // Short all-in example: bet to call 20, minFullRaise 10, and the seat is in for 0 with 25.
        // raiseSize 5 is not full, so the bet to call rises to 25, but seats that already acted
        // keep raising closed.
        long raiseSize = newCommitted - previousBet;
        boolean fullRaise = previousBet == 0L
            ? newCommitted >= dealer.getConfig().bigBlind()
            : raiseSize >= minFullRaise;
        handleAggressiveAction(seatIndex, newCommitted, fullRaise, raiseSize,
            "All-in for " + formatAmount(newCommitted) + ".");
        return PokerActionResult.ok("All-in for " + formatAmount(newCommitted) + ".");
    }

    /**
     * A seat still live in the hand is deferred here. Every other case goes through leaveSeat,
     * which may still defer a folded seat that has chips in the pot.
     */
    public PokerActionResult sitOutOrLeave(class_3222 player, int seatIndex) {
        PokerSeat seat = requireOwnSeat(player, seatIndex);
        if (seat == null) {
            return PokerActionResult.fail("wrong_seat", "Use your own seat controls.");
        }
        if (phase.isActiveHand() && seat.isInHand() && !seat.isFolded()) {
            seat.setSitOut(true);
            seat.setLeaveAfterHand(true);
            if (seatIndex == currentActorSeat) {
                autoFoldCurrentActor("Player left the table.");
            }
            return PokerActionResult.ok("You will leave after this hand.");
        }
        return leaveSeat(player);
    }

    /**
     * Keys for each seat are prefixed Seat0 to Seat5. The Player key is written only for occupied
     * seats, hole cards are stored through holeCardSnapshot, and the deck saves itself under the
     * name Deck.
     */
    void saveAdditional(class_11372 output) {
        output.method_71469("Phase", phase.name());
        output.method_71465("StateTimer", stateTimer);
        output.method_71465("DealerButtonSeat", dealerButtonSeat);
        output.method_71465("SmallBlindSeat", smallBlindSeat);
        output.method_71465("BigBlindSeat", bigBlindSeat);
        output.method_71465("CurrentActorSeat", currentActorSeat);
        output.method_71466("CurrentBetToCall", currentBetToCall);
        output.method_71466("MinFullRaise", minFullRaise);
        output.method_71472("ShowdownResolved", showdownResolved);

        output.method_71473("CommunityCards", PokerCardCodec.encodeCards(communityCards));
        output.method_71473("ActionQueue", actionQueue.stream().mapToInt(Integer::intValue).toArray());

        deck.saveAdditional(output, "Deck");

        for (int i = 0; i < seats.length; i++) {
            PokerSeat seat = seats[i];
            String prefix = "Seat" + i;
            if (seat.getPlayerUuid() != null) {
                output.method_71469(prefix + "Player", seat.getPlayerUuid().toString());
            }
            output.method_71472(prefix + "SitOut", seat.isSitOut());
            output.method_71472(prefix + "LeaveAfterHand", seat.shouldLeaveAfterHand());
            output.method_71472(prefix + "Disconnected", seat.isDisconnected());
            output.method_71472(prefix + "Folded", seat.isFolded());
            output.method_71472(prefix + "AllIn", seat.isAllIn());
            output.method_71472(prefix + "AwaitingAction", seat.isAwaitingAction());
            output.method_71472(prefix + "RaiseOpen", seat.isRaiseOpen());
            output.method_71466(prefix + "Stack", seat.getStack());
            output.method_71466(prefix + "CommittedStreet", seat.getCommittedThisStreet());
            output.method_71466(prefix + "CommittedHand", seat.getCommittedThisHand());
            output.method_71466(prefix + "StagedWager", seat.getStagedWager());
            output.method_71473(prefix + "HoleCards", seat.holeCardSnapshot());
        }
    }

    /**
     * Restores what saveAdditional wrote, using the default given on each read when a key is
     * missing. Player objects are not restored here; syncSeatPlayers binds them from the stored
     * UUIDs on the next tick.
     */
    void loadAdditional(class_11368 input) {
        try {
            phase = PokerRoundPhase.valueOf(input.method_71428("Phase", PokerRoundPhase.WAITING_FOR_PLAYERS.name()));
        } catch (IllegalArgumentException ignored) {
            phase = PokerRoundPhase.WAITING_FOR_PLAYERS;
        }
        stateTimer = input.method_71424("StateTimer", 0);
        dealerButtonSeat = input.method_71424("DealerButtonSeat", -1);
        smallBlindSeat = input.method_71424("SmallBlindSeat", -1);
        bigBlindSeat = input.method_71424("BigBlindSeat", -1);
        currentActorSeat = input.method_71424("CurrentActorSeat", -1);
        currentBetToCall = input.method_71425("CurrentBetToCall", 0L);
        minFullRaise = input.method_71425("MinFullRaise", 0L);
        showdownResolved = input.method_71433("ShowdownResolved", false);

        communityCards.clear();
        input.method_71442("CommunityCards").ifPresent(encoded -> communityCards.addAll(PokerCardCodec.decodeCards(encoded)));

        actionQueue.clear();
        input.method_71442("ActionQueue").ifPresent(encoded -> {
            for (int seatIndex : encoded) {
                actionQueue.add(seatIndex);
            }
        });

        deck.loadAdditional(input, "Deck");

        for (int i = 0; i < seats.length; i++) {
            PokerSeat seat = seats[i];
            String prefix = "Seat" + i;
            String playerId = input.method_71428(prefix + "Player", "");
            // seat.leave() runs on every seat first, so a seat saved without a Player entry is
            // restored as vacated instead of keeping earlier state.
            seat.leave();
            if (!playerId.isEmpty()) {
                try {
                    seat.restoreOccupant(UUID.fromString(playerId));
                } catch (IllegalArgumentException ignored) {
                    // An unparsable id still calls restoreOccupant, with null.
                    seat.restoreOccupant(null);
                }
            }
            seat.setSitOut(input.method_71433(prefix + "SitOut", false));
            seat.setLeaveAfterHand(input.method_71433(prefix + "LeaveAfterHand", false));
            seat.setDisconnected(input.method_71433(prefix + "Disconnected", false));
            seat.setFolded(input.method_71433(prefix + "Folded", false));
            seat.setAllIn(input.method_71433(prefix + "AllIn", false));
            seat.setAwaitingAction(input.method_71433(prefix + "AwaitingAction", false));
            // RaiseOpen defaults to true, the value finishHandCleanup leaves on every seat between
            // hands.
            seat.setRaiseOpen(input.method_71433(prefix + "RaiseOpen", true));
            seat.setStack(input.method_71425(prefix + "Stack", 0L));
            seat.setCommittedThisStreet(input.method_71425(prefix + "CommittedStreet", 0L));
            seat.setCommittedThisHand(input.method_71425(prefix + "CommittedHand", 0L));
            seat.setStagedWager(input.method_71425(prefix + "StagedWager", 0L));
            input.method_71442(prefix + "HoleCards").ifPresent(seat::restoreHoleCards);
        }
    }

    /**
     * Polled every tick; the ready message goes out on the tick that moves the table to
     * BETWEEN_HANDS.
     */
    private void tickWaitingForPlayers() {
        if (countEligibleForHand() >= 2) {
            transitionTo(PokerRoundPhase.BETWEEN_HANDS);
            broadcastMessage("Texas Hold'em table ready. New hand starts soon.");
        }
    }

    /**
     * Falls back to waiting if a seat drops out during the countdown; otherwise it deals once
     * AUTO_START_TICKS have passed since the phase began.
     */
    private void tickBetweenHands() {
        if (countEligibleForHand() < 2) {
            transitionTo(PokerRoundPhase.WAITING_FOR_PLAYERS);
            return;
        }
        if (stateTimer >= AUTO_START_TICKS) {
            startNewHand();
        }
    }

    /**
     * Each betting tick first settles a hand with a single contender left, then deals with an
     * absent or slow actor, and advances the street only once the action queue is empty.
     */
    private void tickBettingStreet() {
        if (resolveUncontestedIfApplicable()) {
            return;
        }

        // Fold the current actor if they went offline, were removed or walked away from their seat
        if (currentActorSeat >= 0) {
            PokerSeat seat = seats[currentActorSeat];
            class_3222 player = seat.getPlayer();
            if (player == null || player.method_14239() || player.method_31481()
                || !PokerTableLayout.isWithinSeatTether(dealer.getTablePos(), dealer.getTableFacing(), currentActorSeat, player.method_73189())) {
                autoFoldCurrentActor("Player unavailable. Hand folded.");
                return;
            }
        }

        // setActionQueue and popCurrentActor reset stateTimer, so this limit applies to each turn
        // separately, not to the whole street.
        if (currentActorSeat >= 0 && stateTimer >= ACTION_TIMEOUT_TICKS) {
            autoFoldCurrentActor("Turn timed out. Hand folded.");
            return;
        }

        if (actionQueue.isEmpty()) {
            advanceStreetOrShowdown();
        }
    }

    /**
     * Waits SHOWDOWN_TICKS before evaluating; showdownResolved keeps the payout to a single run.
     */
    private void tickShowdown() {
        if (!showdownResolved && stateTimer >= SHOWDOWN_TICKS) {
            resolveShowdown();
            showdownResolved = true;
            transitionTo(PokerRoundPhase.HAND_COOLDOWN);
        }
    }

    /**
     * Cleanup runs when the cooldown expires and is followed at once by a phase change, so it does
     * not repeat on later ticks.
     */
    private void tickHandCooldown() {
        if (stateTimer < HAND_COOLDOWN_TICKS) {
            return;
        }
        finishHandCleanup();
        if (countEligibleForHand() >= 2) {
            transitionTo(PokerRoundPhase.BETWEEN_HANDS);
        } else {
            transitionTo(PokerRoundPhase.WAITING_FOR_PLAYERS);
        }
    }

    /**
     * The order of steps matters. Bets and the deck are reset, the button moves, blinds are posted
     * and cards are dealt from the seat left of the button. Only then is the preflop queue built,
     * because it depends on the blind seats.
     */
    private void startNewHand() {
        List<Integer> activeSeats = eligibleSeatsForNewHand();
        if (activeSeats.size() < 2) {
            transitionTo(PokerRoundPhase.WAITING_FOR_PLAYERS);
            return;
        }

        communityCards.clear();
        actionQueue.clear();
        showdownResolved = false;
        deck.rebuild();
        currentBetToCall = 0L;
        minFullRaise = dealer.getConfig().bigBlind();

        for (int seatIndex : activeSeats) {
            PokerSeat seat = seats[seatIndex];
            // Only seats dealt into this hand are reset; seats sitting out keep their flags until
            // cleanup.
            seat.resetForNewHand();
            seat.setDisconnected(false);
        }

        // From -1 on the first hand, nextSeatIndex wraps to seat 0, so the button starts at the
        // lowest eligible seat. Later hands move it one eligible seat clockwise.
        dealerButtonSeat = nextEligibleSeat(dealerButtonSeat, activeSeats);
        assignBlinds(activeSeats);
        dealOpeningCards(activeSeats);
        setupPreflopQueue(activeSeats);
        transitionTo(PokerRoundPhase.PREFLOP);
        broadcastMessage("New hand. Dealer button: Seat " + (dealerButtonSeat + 1) + ".");
    }

    /**
     * Example with eligible seats 0, 2 and 4 and the button on 0: the small blind is seat 2 and
     * the big blind is seat 4.
     */
    private void assignBlinds(List<Integer> activeSeats) {
        // Heads-up: the button posts the small blind
        if (activeSeats.size() == 2) {
            smallBlindSeat = dealerButtonSeat;
            bigBlindSeat = activeSeats.stream()
                .filter(seatIndex -> seatIndex != dealerButtonSeat)
                .findFirst()
                .orElse(dealerButtonSeat);
        } else {
            smallBlindSeat = nextEligibleSeat(dealerButtonSeat, activeSeats);
            bigBlindSeat = nextEligibleSeat(smallBlindSeat, activeSeats);
        }

        postBlind(smallBlindSeat, dealer.getConfig().smallBlind(), "small blind");
        postBlind(bigBlindSeat, dealer.getConfig().bigBlind(), "big blind");
        // The bet to call is read back from the big blind seat's committed amount rather than
        // taken from the configured blind.
        currentBetToCall = seats[bigBlindSeat].getCommittedThisStreet();
        minFullRaise = dealer.getConfig().bigBlind();
    }

    /**
     * Two passes around the eligible seats, one card per seat per pass, starting left of the
     * button. Example: seats 0, 2 and 4 with the button on 2 are dealt in the order 4, 0, 2, then
     * 4, 0, 2.
     */
    private void dealOpeningCards(List<Integer> activeSeats) {
        int firstToDeal = nextEligibleSeat(dealerButtonSeat, activeSeats);
        int seatIndex = firstToDeal;
        for (int round = 0; round < 2; round++) {
            do {
                PokerSeat seat = seats[seatIndex];
                seat.addHoleCard(deck.draw());
                seatIndex = nextEligibleSeat(seatIndex, activeSeats);
            } while (seatIndex != firstToDeal);
        }
    }

    /**
     * Heads-up, the small blind, who is also the button, acts first preflop. Otherwise the seat
     * after the big blind acts first, and the queue wraps round so both blinds act last.
     */
    private void setupPreflopQueue(List<Integer> activeSeats) {
        for (int seatIndex : activeSeats) {
            PokerSeat seat = seats[seatIndex];
            seat.setRaiseOpen(true);
            seat.setAwaitingAction(false);
            seat.clearStagedWager();
        }
        int firstActor = activeSeats.size() == 2
            ? smallBlindSeat
            : nextEligibleSeat(bigBlindSeat, activeSeats);
        setActionQueue(orderFrom(firstActor, activeSeats));
    }

    /**
     * Street totals are zeroed so callAmount starts fresh, while the committed-this-hand totals
     * keep the pot. Only seats that canAct are reset and queued.
     */
    private void beginPostFlopStreet(PokerRoundPhase nextPhase) {
        List<Integer> activeSeats = activeSeatsInCurrentHand();
        for (int seatIndex : activeSeats) {
            PokerSeat seat = seats[seatIndex];
            seat.setCommittedThisStreet(0L);
            seat.setRaiseOpen(true);
            seat.setAwaitingAction(false);
            seat.clearStagedWager();
        }
        currentBetToCall = 0L;
        minFullRaise = dealer.getConfig().bigBlind();
        // After the flop, action starts with the first eligible seat left of the button. A lone
        // seat that can act has nobody to bet against, so nobody is queued.
        int firstActor = activeSeats.size() < 2 ? -1 : nextEligibleSeat(dealerButtonSeat, activeSeats);
        setActionQueue(orderFrom(firstActor, activeSeats));
        transitionTo(nextPhase);
        // With nobody queued, the next street is dealt at once; through advanceStreetOrShowdown
        // this can recurse through the turn and river to showdown within one call.
        if (actionQueue.isEmpty()) {
            advanceStreetOrShowdown();
        }
    }

    /**
     * Checks again for a lone contender before dealing, so no board cards go to a hand already
     * won.
     */
    private void advanceStreetOrShowdown() {
        if (resolveUncontestedIfApplicable()) {
            return;
        }

        // Each street burns one card before dealing its board cards. The river ends betting and
        // hands over to SHOWDOWN, whose tick evaluates the hands later.
        switch (phase) {
            case PREFLOP -> {
                burnCard();
                dealCommunityCards(3);
                beginPostFlopStreet(PokerRoundPhase.FLOP);
            }
            case FLOP -> {
                burnCard();
                dealCommunityCards(1);
                beginPostFlopStreet(PokerRoundPhase.TURN);
            }
            case TURN -> {
                burnCard();
                dealCommunityCards(1);
                beginPostFlopStreet(PokerRoundPhase.RIVER);
            }
            case RIVER -> transitionTo(PokerRoundPhase.SHOWDOWN);
            default -> {
            }
        }
    }

    private void burnCard() {
        deck.draw();
    }

    private void dealCommunityCards(int count) {
        for (int i = 0; i < count; i++) {
            communityCards.add(deck.draw());
        }
    }

    /**
     * A check or call closes the seat's right to raise until a full raise reopens it, then passes
     * the turn to the next queued seat.
     */
    private void finishPassiveAction(int seatIndex, String message) {
        PokerSeat seat = seats[seatIndex];
        seat.setRaiseOpen(false);
        seat.setAwaitingAction(false);
        seat.clearStagedWager();
        popCurrentActor();
        broadcastMessage("Seat " + (seatIndex + 1) + ": " + message);
    }

    /**
     * The queue is rebuilt rather than popped, so every other seat still able to act must answer
     * the new bet, including seats that had already acted.
     */
    private void handleAggressiveAction(int seatIndex, long newCommitted, boolean fullRaise, long raiseSize, String message) {
        PokerSeat seat = seats[seatIndex];
        currentBetToCall = Math.max(currentBetToCall, newCommitted);
        // Only a full raise reopens betting for players who already acted
        if (fullRaise) {
            // Example: big blind 10 and a raise of 15 over the previous bet set minFullRaise to
            // 15, so the next full raise must add at least 15.
            minFullRaise = Math.max(dealer.getConfig().bigBlind(), raiseSize);
            for (int i = 0; i < seats.length; i++) {
                PokerSeat other = seats[i];
                if (i == seatIndex || !other.canAct() || other.isFolded()) {
                    continue;
                }
                other.setRaiseOpen(true);
            }
        }
        seat.setRaiseOpen(false);
        seat.setAwaitingAction(false);
        seat.clearStagedWager();
        setActionQueue(responseOrderAfter(seatIndex));
        broadcastMessage("Seat " + (seatIndex + 1) + ": " + message);
    }

    /**
     * The folded seat's committed chips stay in the pot. The uncontested check runs straight
     * after, because this fold may leave a single contender.
     */
    private void applyFold(int seatIndex, String message) {
        PokerSeat seat = seats[seatIndex];
        seat.setFolded(true);
        seat.setRaiseOpen(false);
        seat.setAwaitingAction(false);
        popCurrentActor();
        broadcastMessage("Seat " + (seatIndex + 1) + ": " + message);
        resolveUncontestedIfApplicable();
    }

    private void autoFoldCurrentActor(String reason) {
        if (currentActorSeat < 0) {
            return;
        }
        applyFold(currentActorSeat, reason);
    }

    /**
     * Contenders are occupied, unfolded seats with chips committed this hand; a seat that has put
     * nothing in does not count. If exactly one is left during an active hand, it takes the whole
     * pot without a showdown and the hand moves to cooldown.
     */
    private boolean resolveUncontestedIfApplicable() {
        List<Integer> contenders = nonFoldedSeats();
        if (contenders.size() != 1 || !phase.isActiveHand()) {
            return false;
        }
        int winnerSeat = contenders.getFirst();
        long pot = totalPot();
        seats[winnerSeat].awardToStack(pot);
        broadcastMessage("Seat " + (winnerSeat + 1) + " wins " + formatAmount(pot) + " uncontested.");
        playTableSound(class_3417.field_14709, 0.8f, 1.1f);
        showdownResolved = true;
        transitionTo(PokerRoundPhase.HAND_COOLDOWN);
        return true;
    }

    /**
     * Each pot from PokerPotBuilder is settled on its own among the unfolded seats it lists, so a
     * seat can win only the pots that include it.
     */
    private void resolveShowdown() {
        List<PokerPot> pots = buildPots();
        if (pots.isEmpty()) {
            return;
        }

        for (PokerPot pot : pots) {
            List<Integer> eligible = pot.eligibleSeats().stream()
                .filter(seatIndex -> !seats[seatIndex].isFolded())
                .toList();
            if (eligible.isEmpty()) {
                continue;
            }

            PokerHandEvaluator.EvaluatedHand best = null;
            ArrayList<Integer> winners = new ArrayList<>();
            for (int seatIndex : eligible) {
                PokerHandEvaluator.EvaluatedHand hand = PokerHandEvaluator.bestOfSeven(showdownCardsFor(seatIndex));
                // A strictly better hand restarts the winner list and an equal hand joins it, so
                // ties split the pot.
                if (best == null || hand.compareTo(best) > 0) {
                    best = hand;
                    winners.clear();
                    winners.add(seatIndex);
                } else if (hand.compareTo(best) == 0) {
                    winners.add(seatIndex);
                }
            }

            // Example: a pot of 101 split between two winners pays 50 to each, and the odd 1 goes
            // to one winner by the rule below.
            long split = pot.amount() / winners.size();
            long odd = pot.amount() % winners.size();
            for (int winner : winners) {
                seats[winner].awardToStack(split);
            }
            // Leftover chips from an uneven split go to the first winner left of the button
            if (odd > 0L) {
                int oddSeat = firstWinnerLeftOfButton(winners);
                seats[oddSeat].awardToStack(odd);
            }

            String winnerLabel = winners.size() == 1
                ? "Seat " + (winners.getFirst() + 1)
                : winners.stream().sorted().map(index -> "Seat " + (index + 1)).reduce((left, right) -> left + ", " + right).orElse("Winners");
            broadcastMessage(winnerLabel + " win " + formatAmount(pot.amount()) + " with " + best.category().name().replace('_', ' ') + ".");
        }
        playTableSound(class_3417.field_15195, 0.8f, 1.0f);
    }

    /**
     * One entry per seat, empty seats included, carrying the seat index, its committed total for
     * the hand and its folded flag.
     */
    private List<PokerPot> buildPots() {
        PokerPotBuilder.PotEntry[] entries = new PokerPotBuilder.PotEntry[seats.length];
        for (int i = 0; i < seats.length; i++) {
            entries[i] = new PokerPotBuilder.PotEntry(i, seats[i].getCommittedThisHand(), seats[i].isFolded());
        }
        return PokerPotBuilder.build(entries);
    }

    private List<Card> showdownCardsFor(int seatIndex) {
        ArrayList<Card> cards = new ArrayList<>(7);
        cards.addAll(seats[seatIndex].getHoleCards());
        cards.addAll(communityCards);
        return List.copyOf(cards);
    }

    /**
     * Walks clockwise starting one seat past the button. Example: with the button on 4 the order
     * is 5, 0, 1, 2, 3, 4, so with winners 1 and 3 the odd chip goes to seat 1.
     */
    private int firstWinnerLeftOfButton(List<Integer> winners) {
        List<Integer> order = clockwiseOrderFrom(nextSeatIndex(dealerButtonSeat));
        for (int seatIndex : order) {
            if (winners.contains(seatIndex)) {
                return seatIndex;
            }
        }
        return winners.getFirst();
    }

    /**
     * Resets every seat and the table's hand state, then settles pending departures. A leaving
     * seat whose player object is bound is cashed out; otherwise it stays seated and sitting out
     * with its stack. An occupied seat with an empty stack is sat out until it buys in or sits
     * back in.
     */
    private void finishHandCleanup() {
        communityCards.clear();
        actionQueue.clear();
        // The button is left in place so the next hand moves it on from here.
        currentActorSeat = -1;
        currentBetToCall = 0L;
        minFullRaise = dealer.getConfig().bigBlind();
        smallBlindSeat = -1;
        bigBlindSeat = -1;
        showdownResolved = false;

        for (PokerSeat seat : seats) {
            seat.clearStagedWager();
            seat.setAwaitingAction(false);
            seat.setFolded(false);
            seat.setAllIn(false);
            seat.setCommittedThisStreet(0L);
            seat.setCommittedThisHand(0L);
            seat.setRaiseOpen(true);
            seat.setHoleCards(List.of());

            if (seat.isOccupied()) {
                if (seat.shouldLeaveAfterHand()) {
                    class_3222 player = seat.getPlayer();
                    if (player != null) {
                        cashOutAndRemoveSeat(seat, player);
                    } else {
                        seat.setSitOut(true);
                        seat.setLeaveAfterHand(false);
                    }
                } else if (seat.getStack() <= 0L) {
                    seat.setSitOut(true);
                }
            }
        }
    }

    /**
     * Runs at the start of every tick and does nothing unless the dealer's world is a class_3218.
     * Each occupied seat's UUID is looked up through it, the result is bound to the seat, and a
     * null result marks the seat disconnected.
     */
    private void syncSeatPlayers() {
        if (!(dealer.method_73183() instanceof class_3218 serverWorld)) {
            return;
        }
        for (PokerSeat seat : seats) {
            if (!seat.isOccupied()) {
                continue;
            }
            class_3222 online = serverWorld.method_8503().method_3760().method_14602(seat.getPlayerUuid());
            seat.bindPlayer(online);
            seat.setDisconnected(online == null);
        }
    }

    @Nullable
    private PokerSeat requireOwnSeat(class_3222 player, int seatIndex) {
        PokerSeat seat = getSeatForPlayer(player);
        if (seat == null || getSeatIndex(seat) != seatIndex) {
            return null;
        }
        return seat;
    }

    /**
     * Adds to requireOwnSeat that the phase is an active hand and the seat is the current actor;
     * every betting command goes through it.
     */
    @Nullable
    private PokerSeat requireActingSeat(class_3222 player, int seatIndex) {
        PokerSeat seat = requireOwnSeat(player, seatIndex);
        if (seat == null || currentActorSeat != seatIndex || !phase.isActiveHand()) {
            return null;
        }
        return seat;
    }

    /**
     * Example: bet to call 20 and the seat already in for 5 this street gives 15. A seat already
     * at or above the bet gets 0, which checkOrCall treats as a check.
     */
    private long callAmount(PokerSeat seat) {
        return Math.max(0L, currentBetToCall - seat.getCommittedThisStreet());
    }

    /**
     * Total street commitment that a bet or raise must reach: the big blind when nothing is bet
     * yet. Otherwise, for example, a bet of 20 with minFullRaise 15 requires 35.
     */
    private long legalMinimumRaiseTotal() {
        if (currentBetToCall <= 0L) {
            return dealer.getConfig().bigBlind();
        }
        return currentBetToCall + minFullRaise;
    }

    /**
     * Announces what takeFromStack reports as taken, so a blind that takes nothing is posted
     * without a message.
     */
    private void postBlind(int seatIndex, long blindAmount, String label) {
        PokerSeat seat = seats[seatIndex];
        long paid = seat.takeFromStack(blindAmount);
        if (paid > 0L) {
            broadcastMessage("Seat " + (seatIndex + 1) + " posts " + formatAmount(paid) + " " + label + ".");
        }
    }

    /**
     * Eligibility is decided by each seat's isActiveForNextHand. The count from here drives the
     * waiting and between-hands transitions.
     */
    private List<Integer> eligibleSeatsForNewHand() {
        ArrayList<Integer> eligible = new ArrayList<>();
        for (int i = 0; i < seats.length; i++) {
            if (seats[i].isActiveForNextHand()) {
                eligible.add(i);
            }
        }
        return List.copyOf(eligible);
    }

    private List<Integer> activeSeatsInCurrentHand() {
        ArrayList<Integer> active = new ArrayList<>();
        for (int i = 0; i < seats.length; i++) {
            if (seats[i].canAct()) {
                active.add(i);
            }
        }
        return List.copyOf(active);
    }

    /**
     * Seats not dealt into the hand have nothing committed after cleanup, so the committed check
     * keeps them out of this list.
     */
    private List<Integer> nonFoldedSeats() {
        ArrayList<Integer> active = new ArrayList<>();
        for (int i = 0; i < seats.length; i++) {
            PokerSeat seat = seats[i];
            if (seat.isOccupied() && seat.getCommittedThisHand() > 0L && !seat.isFolded()) {
                active.add(i);
            }
        }
        return List.copyOf(active);
    }

    private int countEligibleForHand() {
        return eligibleSeatsForNewHand().size();
    }

    /**
     * Scans one full lap clockwise, so the start seat itself is checked last. It returns -1 only
     * when the list is empty.
     */
    private int nextEligibleSeat(int fromSeatExclusive, List<Integer> eligible) {
        if (eligible.isEmpty()) {
            return -1;
        }
        int seat = fromSeatExclusive;
        for (int i = 0; i < MAX_SEATS; i++) {
            seat = nextSeatIndex(seat);
            if (eligible.contains(seat)) {
                return seat;
            }
        }
        return eligible.getFirst();
    }

    /**
     * Adding MAX_SEATS keeps the result non-negative, so -1 maps to 0 and seat 5 wraps to 0.
     */
    private int nextSeatIndex(int seatIndex) {
        return (seatIndex + 1 + MAX_SEATS) % MAX_SEATS;
    }

    /**
     * Starts at firstSeat itself and keeps only listed seats that can still act. A firstSeat of -1
     * gives an empty order, which leaves nobody to act.
     */
    private List<Integer> orderFrom(int firstSeat, List<Integer> eligible) {
        if (firstSeat < 0 || eligible.isEmpty()) {
            return List.of();
        }
        ArrayList<Integer> order = new ArrayList<>();
        int seat = firstSeat;
        do {
            if (eligible.contains(seat) && seats[seat].canAct()) {
                order.add(seat);
            }
            seat = nextSeatIndex(seat);
        } while (seat != firstSeat);
        return List.copyOf(order);
    }

    /**
     * Lists every other seat that can act and has not folded, clockwise after the actor. The actor
     * is left out and comes back into the queue only if another seat bets or raises.
     */
    private List<Integer> responseOrderAfter(int actingSeat) {
        ArrayList<Integer> order = new ArrayList<>();
        for (int seat = nextSeatIndex(actingSeat); seat != actingSeat; seat = nextSeatIndex(seat)) {
            PokerSeat candidate = seats[seat];
            if (!candidate.canAct() || candidate.isFolded()) {
                continue;
            }
            order.add(seat);
            candidate.setAwaitingAction(true);
        }
        return List.copyOf(order);
    }

    /**
     * Lists all six seats regardless of occupancy; its one use is the odd-chip rule.
     */
    private List<Integer> clockwiseOrderFrom(int firstSeat) {
        ArrayList<Integer> order = new ArrayList<>(MAX_SEATS);
        int seat = firstSeat;
        for (int i = 0; i < MAX_SEATS; i++) {
            order.add(seat);
            seat = nextSeatIndex(seat);
        }
        return List.copyOf(order);
    }

    /**
     * Clears awaitingAction on every seat first, so only queued seats carry it, then makes the
     * head the actor and restarts the turn timer.
     */
    private void setActionQueue(List<Integer> queue) {
        actionQueue.clear();
        for (PokerSeat seat : seats) {
            seat.setAwaitingAction(false);
        }
        actionQueue.addAll(queue);
        for (int seatIndex : actionQueue) {
            seats[seatIndex].setAwaitingAction(true);
        }
        currentActorSeat = actionQueue.isEmpty() ? -1 : actionQueue.getFirst();
        stateTimer = 0;
    }

    /**
     * Advances the turn. Once the queue is empty the actor becomes -1, and tickBettingStreet then
     * advances the street.
     */
    private void popCurrentActor() {
        if (!actionQueue.isEmpty()) {
            actionQueue.removeFirst();
        }
        currentActorSeat = actionQueue.isEmpty() ? -1 : actionQueue.getFirst();
        stateTimer = 0;
    }

    /**
     * Every phase change restarts stateTimer, which the phase handlers compare with their tick
     * thresholds.
     */
    private void transitionTo(PokerRoundPhase phase) {
        this.phase = phase;
        this.stateTimer = 0;
    }

    /**
     * Settlement depends on the table's reward mode: wallet currency by UUID, chip value, or a
     * count of items. Item modes pass the amount through Math.toIntExact, which throws
     * ArithmeticException above the int range.
     */
    private TransactionResult collectExternalFunds(class_3222 player, long amount, String memo) {
        return switch (dealer.getConfig().rewardMode()) {
            case CURRENCY -> walletHelper.collectBet(player.method_5667(), dealer.getConfig().currencyId(), amount, memo);
            case CHIPS -> CasinoChipHelper.collectValue(player, amount);
            case EMERALD, DIAMOND -> ItemSettlement.collectItems(player, dealer.getConfig().rewardMode().item(), Math.toIntExact(amount));
        };
    }

    /**
     * Mirrors collectExternalFunds for payouts; chip and item payouts also receive the overflow
     * context, which may be null.
     */
    private TransactionResult payExternalFunds(class_3222 player, long amount, String memo, @Nullable String nonce) {
        return switch (dealer.getConfig().rewardMode()) {
            case CURRENCY -> walletHelper.payPlayer(player.method_5667(), dealer.getConfig().currencyId(), amount, memo, nonce);
            case CHIPS -> CasinoChipHelper.giveValue(player, amount, overflowContext());
            case EMERALD, DIAMOND -> ItemSettlement.giveItemsWithOverflow(player, dealer.getConfig().rewardMode().item(), Math.toIntExact(amount), overflowContext());
        };
    }

    /**
     * Null when the dealer's world is not a class_3218 or the table has no position.
     */
    @Nullable
    private OverflowChestManager.OverflowContext overflowContext() {
        if (!(dealer.method_73183() instanceof class_3218 serverWorld) || dealer.getTablePos() == null) {
            return null;
        }
        class_2350 facing = dealer.getTableFacing();
        return new OverflowChestManager.OverflowContext(serverWorld, dealer.getTablePos(), facing);
    }

    /**
     * Sent only to seated players, each message with the [Poker] prefix; seats without a bound
     * player object are skipped.
     */
    private void broadcastMessage(String message) {
        class_2561 component = class_2561.method_43470("[Poker] " + message).method_27692(class_124.field_1065);
        for (PokerSeat seat : seats) {
            class_3222 player = seat.getPlayer();
            if (player == null || player.method_14239() || player.method_31481()) {
                continue;
            }
            player.method_64398(component);
        }
    }

    private String formatAmount(long amount) {
        return dealer.getConfig().rewardMode().formatAmount(amount, dealer.getCurrency());
    }

    /**
     * Skipped without a class_3218 world or a table position; otherwise played within 8.0 of the
     * table.
     */
    private void playTableSound(class_3414 sound, float volume, float pitch) {
        if (!(dealer.method_73183() instanceof class_3218 serverWorld) || dealer.getTablePos() == null) {
            return;
        }
        CasinoSound.playNear(serverWorld, dealer.getTablePos(), 8.0, sound, class_3419.field_15245, volume, pitch);
    }
}
