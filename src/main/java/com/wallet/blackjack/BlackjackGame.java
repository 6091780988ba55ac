/*
 * Runs one blackjack table of up to four seats. It is driven by tick() once per server tick and by
 * player actions that arrive from the GUIs and the networking layer. Each tick rebinds seated
 * players, advances stateTimer and calls the handler for the current phase, which waits, deals one
 * step or moves on through transitionTo; a snapshot is pushed to companions whenever the phase or
 * timer changed other than by the plain increment. Money moves through collectBet and payPlayer,
 * which choose chips, direct items or the wallet from the dealer's reward mode, and each change to
 * seat wagers is followed by syncRecoveryState. Wagers whose payment fails stay recorded on the
 * seat and are retried on later payout ticks.
 */
package com.wallet.blackjack;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.api.TransactionResult;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.common.CasinoSound;
import com.wallet.common.ItemSettlement;
import com.wallet.common.OverflowChestManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

/**
 * Core state machine for a multiplayer blackjack game.
 * <p>
 * Lifecycle: {@link BlackjackPhase#WAITING_FOR_PLAYERS} →
 * {@link BlackjackPhase#BETTING} → {@link BlackjackPhase#DEALING} →
 * {@link BlackjackPhase#PLAYER_TURNS} → {@link BlackjackPhase#DEALER_TURN} →
 * {@link BlackjackPhase#PAYOUT} → {@link BlackjackPhase#ROUND_COOLDOWN} → loop.
 */
public class BlackjackGame {

    /**
     * Fixes the length of the seats array and bounds every seat index check in this class.
     */
    public static final int MAX_SEATS = 4;
    /**
     * Saving and loading the shoe both use this one constant, so the written and the read shoe
     * share the same key.
     */
    private static final String SHOE_TAG = "Shoe";

    // Timing
    private static final int BETTING_TIMEOUT_TICKS  = 600; // 30 seconds
    private static final int INSURANCE_TIMEOUT_TICKS = 200; // 10 seconds
    private static final int TURN_TIMEOUT_TICKS     = 600; // 30 seconds
    /**
     * Dealing and dealer draws act only on ticks where stateTimer is a multiple of this value, so
     * after a transition the first card lands on tick 10.
     */
    private static final int DEAL_DELAY_TICKS       = 10;  // 0.5s between cards
    private static final int COOLDOWN_TICKS         = 100; // 5 seconds

    /**
     * Supplies table position, bet limits, reward mode, currency and level, and receives
     * syncRecoveryState calls; the game never replaces it.
     */
    private final BlackjackDealerEntity dealer;
    /**
     * Seats are created once in the constructor and never reassigned, so index i always refers to
     * the same BlackjackSeat object; getSeatIndex relies on identity comparison against this
     * array.
     */
    private final BlackjackSeat[] seats = new BlackjackSeat[MAX_SEATS];
    /**
     * Dealer cards in draw order: index 0 is the up card used for insurance and side bets, and
     * index 1 is the hole card that the visuals keep face down until it is flipped.
     */
    private final List<Card> dealerHand = new ArrayList<>();
    private final Deck deck = new Deck();

    /**
     * Used only when the reward mode is neither chips nor direct items.
     */
    private final BlackjackWalletHelper walletHelper;

    private BlackjackPhase phase = BlackjackPhase.WAITING_FOR_PLAYERS;
    /**
     * Ticks since the last transitionTo; tick() increments it before the phase handler runs, and
     * resetTurnTimer and advanceToNextTurn also zero it to restart a turn countdown.
     */
    private int stateTimer = 0;
    /**
     * Seat index whose turn it is during PLAYER_TURNS, or -1 when no seat is acting;
     * tickPlayerTurns treats any out-of-range value as the end of player turns.
     */
    private int activePlayerIndex = -1;
    /**
     * Cards dealt so far in the opening deal; tickDealing uses it to choose who receives the next
     * card, and it is cleared in tickCooldown, cancelGame and when the table empties mid-deal.
     */
    private int dealStep = 0;
    /**
     * Set by announceSettlementDelay so the delay broadcast goes out once; transitionTo clears it,
     * giving at most one broadcast per phase.
     */
    private boolean settlementDelayNotified;
    /**
     * Wall-clock milliseconds captured in startBettingRound; payPlayer appends it to wallet
     * settlement keys.
     */
    private long roundStartedAtMs;

    /**
     * Every render call below checks this for null, so the game runs with no display attached.
     */
    @Nullable
    private BlackjackTableVisuals visuals;

    public BlackjackGame(BlackjackDealerEntity dealer) {
        // The public constructor uses a fresh BlackjackWalletHelper; the package-private overload
        // accepts one from the caller.
        this(dealer, new BlackjackWalletHelper());
    }

    BlackjackGame(BlackjackDealerEntity dealer, BlackjackWalletHelper walletHelper) {
        this.dealer = dealer;
        this.walletHelper = walletHelper;
        // All four seats exist from the start; occupancy is tracked inside each seat rather than
        // by null entries.
        for (int i = 0; i < MAX_SEATS; i++) {
            seats[i] = new BlackjackSeat();
        }
    }

    public void setVisuals(@Nullable BlackjackTableVisuals visuals) {
        this.visuals = visuals;
    }

    void saveAdditional(class_11372 output) {
        deck.saveAdditional(output, SHOE_TAG);
    }

    void loadAdditional(class_11368 input) {
        deck.loadAdditional(input, SHOE_TAG);
    }

    public static int phaseDurationTicks(BlackjackPhase phase) {
        // Only phases that wait on players or a cooldown have a countdown; the rest report 0,
        // which phaseTicksRemaining treats as no timer.
        return switch (phase) {
            case BETTING -> BETTING_TIMEOUT_TICKS;
            case INSURANCE -> INSURANCE_TIMEOUT_TICKS;
            case PLAYER_TURNS -> TURN_TIMEOUT_TICKS;
            case ROUND_COOLDOWN -> COOLDOWN_TICKS;
            case DEALING, DEALER_TURN, PAYOUT, WAITING_FOR_PLAYERS -> 0;
        };
    }

    public static int phaseTicksRemaining(BlackjackPhase phase, int stateTimer) {
        // Remaining ticks is duration minus elapsed, floored at zero: BETTING with stateTimer 150
        // gives 600 - 150 = 450, and with stateTimer 700 gives 0.
        int duration = phaseDurationTicks(phase);
        if (duration <= 0) {
            return 0;
        }
        return Math.max(0, duration - stateTimer);
    }

    public static List<Long> chipChoices(long minBet, long maxBet) {
        // The minimum is forced to at least 1 and the maximum to at least the minimum, so a table
        // with minBet 0 offers 1 as its smallest chip, and a maxBet below minBet collapses every
        // choice to minBet.
        long clampedMin = Math.max(1L, minBet);
        long clampedMax = Math.max(clampedMin, maxBet);
        long[] multipliers = {1L, 5L, 10L, 25L, 50L, 100L, 250L, 500L};
        // Each candidate is min times a multiplier, clamped into [min, max] and skipped if already
        // present; the loop stops at four choices or once a candidate reaches max. With min 10 and
        // max 60 it yields 10, 50, then 100 clamps to 60 and ends the loop, giving [10, 50, 60];
        // with max 300 it gives [10, 50, 100, 250].
        List<Long> choices = new ArrayList<>(4);
        for (long multiplier : multipliers) {
            long candidate;
            try {
                // An overflowing product becomes Long.MAX_VALUE, which the clamp below turns into
                // max, so a huge minimum still yields a valid choice.
                candidate = Math.multiplyExact(clampedMin, multiplier);
            } catch (ArithmeticException ignored) {
                candidate = Long.MAX_VALUE;
            }
            candidate = Math.max(clampedMin, Math.min(clampedMax, candidate));
            if (!choices.contains(candidate)) {
                choices.add(candidate);
            }
            if (choices.size() >= 4 || candidate >= clampedMax) {
                break;
            }
        }
        if (choices.isEmpty()) {
            choices.add(clampedMin);
        }
        // The returned list is immutable, so callers such as selectedChip cannot alter the table's
        // choices.
        return List.copyOf(choices);
    }

    // ── Server tick ─────────────────────────────────────────────────────────

    public void tick() {
        // Registration repeats every tick while the dealer has a table id, so the networking
        // mapping exists as soon as an id is present.
        if (dealer.getTableId() != null) {
            BlackjackNetworking.registerGame(dealer.getTableId(), this);
        }
        // Player objects are refreshed before any phase logic, so the checks below see the current
        // lookup for each seat UUID.
        syncSeatPlayers();
        // These before-values let the end of the tick detect whether the handler changed phase or
        // reset the timer.
        BlackjackPhase phaseBefore = phase;
        int timerBefore = stateTimer;
        stateTimer++;

        switch (phase) {
            case WAITING_FOR_PLAYERS -> tickWaiting();
            case BETTING -> tickBetting();
            case DEALING -> tickDealing();
            case INSURANCE -> tickInsurance();
            case PLAYER_TURNS -> tickPlayerTurns();
            case DEALER_TURN -> tickDealerTurn();
            case PAYOUT -> tickPayout();
            case ROUND_COOLDOWN -> tickCooldown();
        }
        // A plain tick only adds one to stateTimer; a transition or timer reset breaks that, and
        // only then is a snapshot pushed. For example, timerBefore 42 followed by a transition
        // leaves stateTimer at 0, not 43, so a push happens.
        if (phase != phaseBefore || stateTimer != timerBefore + 1) {
            BlackjackNetworking.pushSnapshotToCompanions(this);
        }
    }

    private void tickWaiting() {
        pruneUnavailableSeats();
    }

    private void tickBetting() {
        // Seats whose player is unavailable or beyond the tether are refunded and removed before
        // readiness is counted.
        pruneUnavailableSeats();
        if (getOccupiedCount() == 0) {
            transitionTo(BlackjackPhase.WAITING_FOR_PLAYERS);
            return;
        }

        // Betting closes early only when every occupied seat has confirmed and at least one seat
        // has; an empty table already fell back to waiting above.
        boolean allReady = true;
        for (BlackjackSeat seat : seats) {
            if (seat.isOccupied() && !seat.hasConfirmedBet()) {
                allReady = false;
                break;
            }
        }

        if (allReady && getConfirmedBetCount() > 0) {
            transitionTo(BlackjackPhase.DEALING);
            return;
        }

        // Timeout check
        if (stateTimer < BETTING_TIMEOUT_TICKS) {
            return;
        }

        // On timeout a seat with no main bet is removed. A seat whose wagers fail
        // lockBetFailureMessage is refunded and removed, but is kept if the refund fails. A seat
        // with a valid unlocked bet is locked automatically.
        boolean liabilitiesChanged = false;
        for (BlackjackSeat seat : seats) {
            if (!seat.isOccupied()) {
                continue;
            }
            if (seat.getBet() <= 0) {
                sendMessage(seat.getPlayer(), "Betting expired. You were removed from the 21 table.");
                seat.leave();
                liabilitiesChanged = true;
            } else if (!canLockBets(seat)) {
                long refund = seat.getOutstandingWagerAmount();
                if (refund > 0L) {
                    TransactionResult refundResult = refundPlayer(seat, refund, "Blackjack betting refund", null);
                    if (!refundResult.success()) {
                        sendMessage(seat.getPlayer(), "Betting expired, but your incomplete chip refund is still pending.");
                        // Skipping leave keeps the seat and its outstanding wager recorded for a
                        // later refund attempt.
                        continue;
                    }
                }
                sendMessage(seat.getPlayer(), "Betting expired. Incomplete chip bets were returned.");
                seat.leave();
                liabilitiesChanged = true;
            } else if (!seat.isBettingComplete()) {
                seat.setBettingComplete(true);
                sendMessage(seat.getPlayer(), seat.hasAnySideBets()
                        ? "Betting expired. Your extra bets were locked in."
                        : "Betting expired. No extra bets were added.");
            }
        }
        if (liabilitiesChanged) {
            syncRecoveryState();
        }
        // Deal if any seat ended with a confirmed bet, otherwise go back to waiting.
        transitionTo(getConfirmedBetCount() > 0 ? BlackjackPhase.DEALING : BlackjackPhase.WAITING_FOR_PLAYERS);
    }

    private void tickDealing() {
        // stateTimer restarts at 0 on entering DEALING and is incremented first, so with a delay
        // of 10 the cards land on ticks 10, 20, 30 and so on.
        if (stateTimer % DEAL_DELAY_TICKS != 0) return;

        int playerCount = getOccupiedCount();
        // If everyone left mid-deal, the partial dealer hand is discarded so the next round starts
        // from an empty hand.
        if (playerCount == 0) {
            dealerHand.clear();
            dealStep = 0;
            transitionTo(BlackjackPhase.WAITING_FOR_PLAYERS);
            return;
        }

        // Deal order: card 1 to each player (round 0), dealer face-up (round 0),
        // card 2 to each player (round 1), dealer face-down (round 1)
        int totalCards = playerCount * 2 + 2;
        // With two players totalCards is 6: steps 0 and 1 go to players, step 2 to the dealer face
        // up, steps 3 and 4 to players, step 5 to the dealer face down, and step 6 lands here.
        if (dealStep >= totalCards) {
            // All dealt — settle side bets, reset hands and insurance, then move on
            evaluateSideBets();
            for (BlackjackSeat seat : seats) {
                if (seat.isOccupied()) {
                    // Active hand, insurance stake and insurance decision are cleared for each
                    // occupied seat before insurance or turns begin.
                    seat.setActiveHandIndex(0);
                    seat.setInsuranceBet(0L);
                    seat.setInsuranceDecisionMade(false);
                }
            }

            // Insurance takes precedence when the up card is an ace. Otherwise a dealer blackjack
            // skips player turns and goes straight to payout, and the hole card is flipped so
            // players see the 21.
            if (shouldOfferInsurance()) {
                broadcastStatus("Dealer shows A. Insurance is open.", class_124.field_1075);
                transitionTo(BlackjackPhase.INSURANCE);
            } else if (Card.isBlackjack(dealerHand)) {
                revealDealerHoleCard();
                broadcastStatus("Dealer has 21.", class_124.field_1075);
                transitionTo(BlackjackPhase.PAYOUT);
            } else {
                transitionTo(BlackjackPhase.PLAYER_TURNS);
                // Passing -1 makes advanceToNextTurn start from the first seat in play order.
                advanceToNextTurn(-1, -1);
            }
            return;
        }

        // The deal cycles through playerCount + 1 slots, players first and dealer last; round is
        // the pass (0 or 1) and seatInRound is the slot. For playerCount 2 and dealStep 4, round
        // is 1 and seatInRound is 1, so the second player in play order gets a second card.
        int round = dealStep / (playerCount + 1);
        int seatInRound = dealStep % (playerCount + 1);

        if (seatInRound < playerCount) {
            // Deal to player at this seat position
            BlackjackSeat seat = getOccupiedSeats().get(seatInRound);
            BlackjackHandState hand = seat.getPrimaryHand();
            Card card = deck.draw();
            hand.addCard(card);
            int seatIdx = getSeatIndex(seat);
            if (visuals != null) {
                visuals.showPlayerCard(seatIdx, 0, 1,
                        hand.getCards().size() - 1, hand.getCards().size(), card, true);
            }
        } else {
            // Deal to dealer
            Card card = deck.draw();
            dealerHand.add(card);
            // Only the first-pass dealer card is face up; the second-pass card is the hole card
            // revealed later.
            boolean faceUp = (round == 0);
            if (visuals != null) {
                visuals.showDealerCard(dealerHand.size() - 1, dealerHand.size(), card, faceUp);
            }
        }

        // The counter advances only after a card is drawn, so each step deals exactly one card.
        dealStep++;
        playDealSound();
    }

    private void tickInsurance() {
        // Each seat with a main bet whose player is unavailable or outside the tether is
        // auto-declined. Its hands stand, and it is marked to leave after the round.
        boolean decisionsChanged = false;
        for (BlackjackSeat seat : seats) {
            if (!seat.isOccupied() || seat.getBet() <= 0L) {
                continue;
            }
            class_3222 player = seat.getPlayer();
            boolean unavailable = player == null || player.method_14239() || player.method_31481();
            boolean outOfRange = !unavailable && !isPlayerWithinSeatTether(seat);
            if (unavailable || outOfRange) {
                seat.standAllHands();
                seat.setLeaveAfterRound(true);
                if (!seat.isInsuranceDecisionMade()) {
                    seat.setInsuranceDecisionMade(true);
                    decisionsChanged = true;
                }
                if (outOfRange) {
                    sendMessage(player, "You moved too far from the 21 table. Insurance was declined.");
                }
            }
        }

        // Once every betting seat has decided, the window closes at once; otherwise it waits up to
        // INSURANCE_TIMEOUT_TICKS and then forces the remaining decisions.
        if (allInsuranceDecisionsMade()) {
            resolveInsuranceWindow(false);
            return;
        }
        if (stateTimer < INSURANCE_TIMEOUT_TICKS) {
            // Recovery state is synced only when an auto-decline changed a decision this tick.
            if (decisionsChanged) {
                syncRecoveryState();
            }
            return;
        }
        resolveInsuranceWindow(true);
    }

    private void tickPlayerTurns() {
        // Any index outside the seat array, including -1, means no one is left to act.
        if (activePlayerIndex < 0 || activePlayerIndex >= MAX_SEATS) {
            transitionTo(BlackjackPhase.DEALER_TURN);
            return;
        }

        BlackjackSeat seat = seats[activePlayerIndex];
        class_3222 player = seat.getPlayer();
        // A seat whose player is gone, fails method_14239 or method_31481, or is beyond the tether
        // forfeits its remaining decisions. All its hands stand, it leaves after the round, and
        // play moves on.
        if (seat.isEmpty() || player == null || player.method_14239() || player.method_31481()
                || !isPlayerWithinSeatTether(seat)) {
            seat.standAllHands();
            seat.setLeaveAfterRound(true);
            // The message is sent only when a player object exists and neither check returns true,
            // so it reaches players who moved out of range.
            if (player != null && !player.method_14239() && !player.method_31481()) {
                sendMessage(player, "You moved too far from the 21 table. Your remaining hands will stand.");
            }
            advanceToNextTurn(activePlayerIndex, seat.getActiveHandIndex());
            return;
        }

        // Timeout — auto-stand
        if (stateTimer >= TURN_TIMEOUT_TICKS) {
            // The turn timer restarts on each hit and each turn change, so this fires after
            // TURN_TIMEOUT_TICKS without action on the current hand. Only the active hand stands;
            // later split hands still get their turn.
            seat.getActiveHand().setStanding(true);
            sendStatus(player, handLabel(seat, seat.getActiveHandIndex()) + ": timed out. Standing.", class_124.field_1065);
            advanceToNextTurn(activePlayerIndex, seat.getActiveHandIndex());
        }
    }

    private void tickDealerTurn() {
        // Dealer draws are paced at one card per DEAL_DELAY_TICKS, like the opening deal.
        if (stateTimer % DEAL_DELAY_TICKS != 0) return;

        // Check if all players busted
        boolean allBusted = true;
        // When no occupied seat has a live hand, the dealer skips drawing and goes to payout.
        for (BlackjackSeat seat : seats) {
            if (seat.isOccupied() && seat.hasLiveHand()) {
                allBusted = false;
                break;
            }
        }

        if (allBusted) {
            revealDealerHoleCard();
            broadcastStatus("All player hands busted. Dealer wins.", class_124.field_1075);
            transitionTo(BlackjackPhase.PAYOUT);
            return;
        }

        int dealerValue = Card.handValue(dealerHand);
        // The dealer hits below 17 and also on a soft 17: A+6 hits and 10+7 stands. Any value
        // above 21 stands and is announced as a bust.
        boolean shouldHit = dealerValue < 17 || (dealerValue == 17 && Card.isSoftHand(dealerHand));

        if (shouldHit) {
            Card card = deck.draw();
            dealerHand.add(card);
            if (visuals != null) {
                visuals.showDealerCard(dealerHand.size() - 1, dealerHand.size(), card, true);
            }
            playDealSound();
        } else {
            broadcastStatus(Card.isBusted(dealerHand) ? "Dealer busts." : "Dealer stands on " + dealerValue + ".", class_124.field_1075);
            transitionTo(BlackjackPhase.PAYOUT);
        }
    }

    private void tickPayout() {
        // Settlement runs on tick 1 of PAYOUT and then every 20 ticks (21, 41, ...) while any
        // payment keeps failing, so retries do not run every tick.
        if (stateTimer > 1 && stateTimer % 20 != 1) {
            return;
        }

        // Side bet wins whose payment failed during dealing are retried first; unresolved becomes
        // true if any of them still fails.
        boolean unresolved = retryPendingSideBetPayouts();
        int dealerValue = Card.handValue(dealerHand);
        boolean dealerBusted = Card.isBusted(dealerHand);
        boolean dealerBlackjack = Card.isBlackjack(dealerHand);

        for (BlackjackSeat seat : seats) {
            if (!seat.isOccupied()) {
                continue;
            }
            class_3222 player = seat.getPlayer();

            long insuranceBet = seat.getInsuranceBet();
            // Insurance returns the stake plus 2:1, so 10 insured pays 30. The stake is cleared
            // only after a successful payment, so a failed one is retried on the next payout tick.
            if (dealerBlackjack && insuranceBet > 0L) {
                long payout = insuranceBet * 3L;
                TransactionResult insuranceResult = payPlayer(
                        seat,
                        payout,
                        "Blackjack insurance payout",
                        "blackjack-insurance:" + dealer.getTableId() + ":" + seat.getPlayerUuid()
                );
                if (insuranceResult.success()) {
                    sendMessage(player, "Insurance paid " + formatTenderAmount(payout) + " (2:1).");
                    playSound(class_3417.field_14793.comp_349());
                    seat.setInsuranceBet(0L);
                } else {
                    unresolved = true;
                }
            } else if (insuranceBet > 0L) {
                sendMessage(player, "Insurance lost " + formatTenderAmount(insuranceBet) + ".");
                seat.setInsuranceBet(0L);
            }

            // Each hand with a remaining bet is settled once; setBet(0) after success marks it
            // done, so retries skip it and only failed payments repeat.
            for (int handIndex = 0; handIndex < seat.getHandCount(); handIndex++) {
                BlackjackHandState hand = seat.getHands().get(handIndex);
                long bet = hand.getBet();
                if (bet <= 0) continue;

                int playerValue = hand.handValue();
                String label = handLabel(seat, handIndex);
                // A bust loses before the dealer's hand is considered, even if the dealer also
                // busted.
                if (hand.isBusted()) {
                    sendMessage(player, label + ": bust. Lost " + formatTenderAmount(bet) + ".");
                    playSound(class_3417.field_15008);
                    hand.setBet(0L);
                } else if (hand.hasBlackjack() && !dealerBlackjack) {
                    // A natural pays 3:2 plus the stake with integer division: bet 10 returns 25,
                    // and bet 5 returns 5 + 7 = 12.
                    long payout = bet + (bet * 3L / 2L);
                    TransactionResult result = payPlayer(
                            seat,
                            payout,
                            "Blackjack blackjack payout",
                            "blackjack-payout:" + dealer.getTableId() + ":" + seat.getPlayerUuid() + ":hand:" + handIndex + ":blackjack"
                    );
                    if (result.success()) {
                        sendMessage(player, label + ": natural 21 paid " + formatTenderAmount(payout) + ".");
                        playSound(class_3417.field_15195);
                        hand.setBet(0L);
                    } else {
                        unresolved = true;
                    }
                } else if (!dealerBusted && playerValue <= dealerValue) {
                    if (playerValue != dealerValue && (!hand.hasBlackjack() || !dealerBlackjack)) {
                        sendMessage(player, label + ": dealer wins. Lost " + formatTenderAmount(bet) + ".");
                        playSound(class_3417.field_15008);
                        hand.setBet(0L);
                    } else {
                        TransactionResult result = payPlayer(
                                seat,
                                bet,
                                "Blackjack push refund",
                                "blackjack-payout:" + dealer.getTableId() + ":" + seat.getPlayerUuid() + ":hand:" + handIndex + ":push"
                        );
                        if (result.success()) {
                            sendMessage(player, label + ": push. Returned " + formatTenderAmount(bet) + ".");
                            playSound(class_3417.field_14793.comp_349());
                            hand.setBet(0L);
                        } else {
                            unresolved = true;
                        }
                    }
                } else {
                    // The remaining cases are a dealer bust or a higher hand, paid even money plus
                    // stake, so bet 20 returns 40.
                    long payout = bet * 2L;
                    TransactionResult result = payPlayer(
                            seat,
                            payout,
                            "Blackjack win payout",
                            "blackjack-payout:" + dealer.getTableId() + ":" + seat.getPlayerUuid() + ":hand:" + handIndex + ":win"
                    );
                    if (result.success()) {
                        sendMessage(player, label + ": won " + formatTenderAmount(payout) + ".");
                        playSound(class_3417.field_14709);
                        hand.setBet(0L);
                    } else {
                        unresolved = true;
                    }
                }
            }
        }
        syncRecoveryState();
        // If any payment failed, the phase stays PAYOUT so the next retry tick tries again; only a
        // full settlement reaches cooldown.
        if (unresolved) {
            announceSettlementDelay();
            return;
        }
        transitionTo(BlackjackPhase.ROUND_COOLDOWN);
    }

    private void tickCooldown() {
        // The finished table stays for COOLDOWN_TICKS; then visuals, dealer hand, dealStep and
        // activePlayerIndex are cleared before the seats are processed.
        if (stateTimer < COOLDOWN_TICKS) return;

        // Clear visuals for the next round
        if (visuals != null) {
            visuals.clearAll();
        }

        // Reset for next round
        dealerHand.clear();
        dealStep = 0;
        activePlayerIndex = -1;
        for (BlackjackSeat seat : seats) {
            if (!seat.isOccupied()) {
                continue;
            }
            // Seats flagged during the round leave now. The others stay only if their player is
            // still present and within the tether, and the player is bound again after reset.
            if (seat.shouldLeaveAfterRound()) {
                seat.leave();
                continue;
            }

            class_3222 player = seat.getPlayer();
            if (player != null && !player.method_14239() && !player.method_31481() && isPlayerWithinSeatTether(seat)) {
                seat.reset();
                seat.bindPlayer(player);
            } else {
                seat.leave();
            }
        }
        syncRecoveryState();

        transitionTo(BlackjackPhase.WAITING_FOR_PLAYERS);
        if (getOccupiedCount() > 0) {
            broadcastStatus("Round over. Right-click the dealer when you're ready to bet again.", class_124.field_1075);
        }
    }

    // ── Player interaction ──────────────────────────────────────────────────

    public void onPlayerInteract(class_3222 player) {
        switch (phase) {
            case WAITING_FOR_PLAYERS -> handleWaitingInteract(player);
            case BETTING -> handleBettingInteract(player);
            case INSURANCE -> handleInsuranceInteract(player);
            case PLAYER_TURNS -> handlePlayerTurnInteract(player);
            case ROUND_COOLDOWN -> handleCooldownInteract(player);
            // DEALING, DEALER_TURN and PAYOUT accept no input.
            default -> sendMessage(player, "A round is in progress. Please wait.");
        }
    }

    private void handleWaitingInteract(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        if (seat == null) {
            seat = tryJoinTable(player);
        }
        if (seat == null) {
            return; // Table full
        }
        // Immediately start betting phase and open bet GUI
        startBettingRound();
        // startBettingRound above opens betting for the whole table, or does nothing if it is
        // already open. The preferred UI is tried first, and the bet GUI opens only when
        // openPreferredUi returns false.
        if (!BlackjackNetworking.openPreferredUi(player, this, seat)) {
            new BlackjackBetGui(player, this, seat).open();
        }
    }

    private void handleCooldownInteract(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        if (seat == null) {
            // Joining during cooldown seats the player for the next round; the returned seat is
            // not needed here.
            tryJoinTable(player);
        } else {
            sendMessage(player, "This hand is finishing. You're seated for the next round.");
        }
    }

    /**
     * Unseated players are seated first. A seat whose main bet is already locked gets only a
     * notice, while an unlocked seat reopens the bet UI.
     */
    private void handleBettingInteract(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        if (seat == null) {
            seat = tryJoinTable(player);
        }
        if (seat == null) return;

        // If the bet is already locked in, nothing more to do
        if (seat.getBet() > 0 && seat.isBettingComplete()) {
            sendMessage(player, "Your bet is locked in for this round.");
            return;
        }

        // Open bet GUI
        if (!BlackjackNetworking.openPreferredUi(player, this, seat)) {
            new BlackjackBetGui(player, this, seat).open();
        }
    }

    private void handleInsuranceInteract(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        if (seat == null) {
            sendMessage(player, "This hand is already in progress. Wait for the next round.");
            return;
        }
        if (!canTakeInsurance(seat)) {
            sendMessage(player, "Insurance is not available for your seat.");
            return;
        }
        new BlackjackInsuranceGui(player, this, seat).open();
    }

    private void handlePlayerTurnInteract(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        // isActivePlayerSeat is false for a null seat, so unseated players get the same reply.
        if (!isActivePlayerSeat(seat)) {
            sendMessage(player, "It's not your turn yet.");
            return;
        }
        if (!BlackjackNetworking.openPreferredUi(player, this, seat)) {
            new BlackjackPlayerGui(player, this, seat).open();
        }
    }

    // ── Seat management ─────────────────────────────────────────────────────

    @Nullable
    private BlackjackSeat tryJoinTable(class_3222 player) {
        BlackjackSeat existingSeat = getSeatForPlayer(player);
        if (existingSeat != null) {
            sendMessage(player, "You're already at this table.");
            return existingSeat;
        }
        class_2338 tablePos = dealer.getTablePos();
        class_2350 facing = getTableFacing();
        class_243 playerPos = player.method_73189();

        // The empty seat whose anchor is nearest to the player wins, comparing distSq from
        // method_1025. Ties keep the lower index because only a strictly smaller distance replaces
        // the best.
        int bestSeat = -1;
        double bestDistSq = Double.MAX_VALUE;
        for (int i = 0; i < MAX_SEATS; i++) {
            if (!seats[i].isEmpty()) {
                continue;
            }
            class_243 anchor = BlackjackTableLayout.getSeatAnchor(tablePos, facing, i);
            double distSq = playerPos.method_1025(anchor);
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                bestSeat = i;
            }
        }

        if (bestSeat < 0) {
            sendMessage(player, "Table is full (max " + MAX_SEATS + " players).");
            return null;
        }

        seats[bestSeat].sit(player);
        // A new seat starts with the table's smallest chip selected.
        seats[bestSeat].setSelectedChip(defaultChipChoice());
        sendMessage(player, "You sit down at the 21 table (Seat " + (bestSeat + 1) + ").");
        broadcastStatus(player.method_5477().getString() + " sits at Seat " + (bestSeat + 1) + ".", class_124.field_1080);
        return seats[bestSeat];
    }

    @Nullable
    public BlackjackSeat joinSeat(class_3222 player, int seatIndex) {
        // An out-of-range index, a different existing seat or a taken seat all fail. Asking for
        // the seat the player already holds returns it without a message.
        if (seatIndex < 0 || seatIndex >= MAX_SEATS) {
            sendMessage(player, "That seat is not available.");
            return null;
        }
        BlackjackSeat existingSeat = getSeatForPlayer(player);
        if (existingSeat != null) {
            int existingIndex = getSeatIndex(existingSeat);
            if (existingIndex == seatIndex) {
                return existingSeat;
            }
            sendMessage(player, "You're already seated at this table.");
            return null;
        }
        BlackjackSeat seat = seats[seatIndex];
        if (!seat.isEmpty()) {
            sendMessage(player, "That seat is already taken.");
            return null;
        }
        seat.sit(player);
        seat.setSelectedChip(defaultChipChoice());
        sendMessage(player, "You sit down at the 21 table (Seat " + (seatIndex + 1) + ").");
        broadcastStatus(player.method_5477().getString() + " sits at Seat " + (seatIndex + 1) + ".", class_124.field_1080);
        return seat;
    }

    public void startBettingIfNeeded() {
        if (phase == BlackjackPhase.WAITING_FOR_PLAYERS) {
            startBettingRound();
        }
    }

    public long defaultChipChoice() {
        // The first entry of chipChoices is always the clamped minimum bet, because the first
        // multiplier is 1.
        return chipChoices(dealer.getMinBet(), dealer.getMaxBet()).getFirst();
    }

    public long selectedChip(BlackjackSeat seat) {
        List<Long> choices = chipChoices(dealer.getMinBet(), dealer.getMaxBet());
        // A stored chip that is no longer among the choices, for example after the limits change,
        // is replaced with the smallest choice and saved.
        long current = seat.getSelectedChip();
        if (!choices.contains(current)) {
            current = choices.getFirst();
            seat.setSelectedChip(current);
        }
        return current;
    }

    public boolean setSelectedChip(BlackjackSeat seat, long amount) {
        if (seat == null || !seat.isOccupied()) {
            return false;
        }
        List<Long> choices = chipChoices(dealer.getMinBet(), dealer.getMaxBet());
        if (!choices.contains(amount)) {
            return false;
        }
        seat.setSelectedChip(amount);
        return true;
    }

    public boolean isTableChipChoice(long amount) {
        // Choices are recomputed from the dealer's current limits on every call.
        return chipChoices(dealer.getMinBet(), dealer.getMaxBet()).contains(amount);
    }

    public TransactionResult placePhysicalMainBetTender(BlackjackSeat seat, long amount) {
        TransactionResult validation = validatePhysicalMainBetTender(seat, amount);
        if (!validation.success()) {
            return validation;
        }
        // Physical bets only record the amount; nothing is collected here, and the lock is cleared
        // so the seat must confirm again.
        seat.setBet(seat.getBet() + amount);
        seat.setBettingComplete(false);
        syncRecoveryState();
        return TransactionResult.ok(seat.getBet(), "Main bet increased.");
    }

    public TransactionResult placePhysicalMainBetChip(BlackjackSeat seat, long chipAmount) {
        // Chip placements share the tender path; validation decides whether the amount must be a
        // chip denomination.
        return placePhysicalMainBetTender(seat, chipAmount);
    }

    public TransactionResult placePhysicalSideBetTender(BlackjackSeat seat, SideBetType type, long amount) {
        TransactionResult validation = validatePhysicalSideBetTender(seat, type, amount);
        if (!validation.success()) {
            return validation;
        }
        // Adding to a side bet clears any earlier result for that type.
        seat.setSideBetAmount(type, seat.getSideBetAmount(type) + amount);
        seat.setSideBetResult(type, null);
        syncRecoveryState();
        return TransactionResult.ok(seat.getSideBetAmount(type), "Side bet increased.");
    }

    public TransactionResult placePhysicalSideBetChip(BlackjackSeat seat, SideBetType type, long chipAmount) {
        return placePhysicalSideBetTender(seat, type, chipAmount);
    }

    public TransactionResult placeMainBet(BlackjackSeat seat, long amount) {
        if (phase != BlackjackPhase.BETTING) {
            return TransactionResult.fail("invalid_phase", "Betting is closed.");
        }
        if (!seat.isOccupied()) {
            return TransactionResult.fail("seat_empty", "You are no longer seated at this table.");
        }
        if (seat.isBettingComplete()) {
            return TransactionResult.fail("bet_locked", "Your bets are already locked.");
        }

        long minBet = dealer.getMinBet();
        long maxBet = dealer.getMaxBet();
        // The requested amount is clamped to [0, maxBet] and treated as the new total, not an
        // increment. With min 10, max 100 and a current bet of 20, amount 150 becomes 100 and 80
        // is collected, amount 0 refunds 20, and amount 5 fails as below the minimum.
        long bet = Math.max(0, Math.min(amount, maxBet));
        if (bet > 0 && (bet < minBet || bet > maxBet)) {
            return TransactionResult.fail("invalid_bet", "Bet is outside the table limits.");
        }

        long currentBet = seat.getBet();
        long delta = bet - currentBet;
        // Only the difference moves: a raise collects it and a cut refunds it. A failed refund
        // leaves the old bet recorded.
        if (delta > 0L) {
            TransactionResult collect = collectBet(seat, delta, "Blackjack main bet");
            if (!collect.success()) {
                return collect;
            }
        } else if (delta < 0L) {
            TransactionResult refund = refundPlayer(seat, -delta, "Blackjack main bet refund", null);
            if (!refund.success()) {
                syncRecoveryState();
                return refund;
            }
        }

        seat.setBet(bet);
        // Any change unlocks the seat, so lockSideBets must run again before betting can close
        // early.
        seat.setBettingComplete(false);
        syncRecoveryState();
        return TransactionResult.ok(bet, bet > currentBet ? "Bet increased." : (bet < currentBet ? "Bet decreased." : "Bet unchanged."));
    }

    /**
     * Checks run in order: item mode, phase, seat, lock, positive amount, chip denomination when
     * chips are used, then the new total against the table max. The minimum bet is not checked
     * here; lockBetFailureMessage enforces it at lock time.
     */
    TransactionResult validatePhysicalMainBetTender(BlackjackSeat seat, long amount) {
        if (!dealer.getRewardMode().isItemMode()) {
            return TransactionResult.fail("invalid_tender", "This table is not using item tender.");
        }
        if (phase != BlackjackPhase.BETTING) {
            return TransactionResult.fail("invalid_phase", "Betting is closed.");
        }
        if (!seat.isOccupied()) {
            return TransactionResult.fail("seat_empty", "You are no longer seated at this table.");
        }
        if (seat.isBettingComplete()) {
            return TransactionResult.fail("bet_locked", "Your bets are already locked.");
        }
        if (amount <= 0L) {
            return TransactionResult.fail("invalid_tender", "That wager amount is not valid.");
        }
        if (dealer.getRewardMode().usesChips() && !isCasinoChipDenomination(amount)) {
            return TransactionResult.fail("invalid_chip", "That is not a casino chip denomination.");
        }

        // With a current bet of 80 and a max of 100, adding 25 fails and adding 20 passes.
        long nextBet = seat.getBet() + amount;
        if (nextBet > dealer.getMaxBet()) {
            return TransactionResult.fail("table_max", "That wager would exceed the table max.");
        }
        return TransactionResult.ok(0L, "Tender accepted.");
    }

    TransactionResult validatePhysicalMainBetChip(BlackjackSeat seat, long chipAmount) {
        return validatePhysicalMainBetTender(seat, chipAmount);
    }

    TransactionResult validatePhysicalSideBetTender(BlackjackSeat seat, SideBetType type, long amount) {
        if (!dealer.getRewardMode().isItemMode()) {
            return TransactionResult.fail("invalid_tender", "This table is not using item tender.");
        }
        if (phase != BlackjackPhase.BETTING) {
            return TransactionResult.fail("invalid_phase", "Betting is closed.");
        }
        if (!seat.isOccupied()) {
            return TransactionResult.fail("seat_empty", "You are no longer seated at this table.");
        }
        // Side bets need a main bet first, and the running total for the type may not exceed
        // getMaxAllowedSideBet.
        if (seat.getBet() <= 0L) {
            return TransactionResult.fail("main_bet_required", "Place a main bet first.");
        }
        if (seat.isBettingComplete()) {
            return TransactionResult.fail("bet_locked", "Your bets are already locked.");
        }
        if (type == null) {
            return TransactionResult.fail("invalid_side_bet", "That side bet is not available.");
        }
        if (amount <= 0L) {
            return TransactionResult.fail("invalid_tender", "That wager amount is not valid.");
        }
        if (dealer.getRewardMode().usesChips() && !isCasinoChipDenomination(amount)) {
            return TransactionResult.fail("invalid_chip", "That is not a casino chip denomination.");
        }

        long nextAmount = seat.getSideBetAmount(type) + amount;
        if (nextAmount > getMaxAllowedSideBet(seat)) {
            return TransactionResult.fail("invalid_side_bet", "That wager would exceed the side bet limit.");
        }
        return TransactionResult.ok(0L, "Tender accepted.");
    }

    TransactionResult validatePhysicalSideBetChip(BlackjackSeat seat, SideBetType type, long chipAmount) {
        return validatePhysicalSideBetTender(seat, type, chipAmount);
    }

    // ── Player actions ──────────────────────────────────────────────────────

    public BlackjackActionResult playerHit(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        if (!isActivePlayerSeat(seat)) {
            return BlackjackActionResult.REJECTED;
        }

        // Draws into the active hand. A bust or a finished hand (isTurnDone, such as reaching 21)
        // closes the GUI and passes the turn; otherwise the turn timer restarts and the GUI stays
        // open.
        BlackjackHandState hand = seat.getActiveHand();
        Card card = deck.draw();
        hand.addCard(card);
        playDealSound();

        int seatIdx = getSeatIndex(seat);
        if (visuals != null) {
            visuals.showPlayerCard(seatIdx, seat.getActiveHandIndex(), seat.getHandCount(),
                    hand.getCards().size() - 1, hand.getCards().size(), card, true);
        }

        if (hand.isBusted()) {
            sendStatus(player, handLabel(seat, seat.getActiveHandIndex()) + ": bust.", class_124.field_1061);
            playSound(class_3417.field_15008);
            advanceToNextTurn(activePlayerIndex, seat.getActiveHandIndex());
            return BlackjackActionResult.CLOSE;
        }

        if (hand.isTurnDone()) {
            sendStatus(player, handLabel(seat, seat.getActiveHandIndex()) + ": 21. Standing.", class_124.field_1065);
            advanceToNextTurn(activePlayerIndex, seat.getActiveHandIndex());
            return BlackjackActionResult.CLOSE;
        }

        resetTurnTimer();
        return BlackjackActionResult.KEEP_OPEN;
    }

    public BlackjackActionResult playerStand(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        if (!isActivePlayerSeat(seat)) {
            return BlackjackActionResult.REJECTED;
        }

        BlackjackHandState hand = seat.getActiveHand();
        hand.setStanding(true);
        sendStatus(player, handLabel(seat, seat.getActiveHandIndex()) + ": stand on " + hand.handValue() + ".", class_124.field_1065);
        advanceToNextTurn(activePlayerIndex, seat.getActiveHandIndex());
        return BlackjackActionResult.CLOSE;
    }

    public BlackjackActionResult playerDoubleDown(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        if (!isActivePlayerSeat(seat)) {
            return BlackjackActionResult.REJECTED;
        }

        BlackjackHandState hand = seat.getActiveHand();
        // Doubling is allowed only on a two-card hand that is not from split aces. It collects
        // another copy of the hand's bet, draws exactly one card and stands.
        if (hand.getCards().size() != 2 || hand.isSplitAces()) {
            sendMessage(player, handLabel(seat, seat.getActiveHandIndex()) + ": you can only double down on a normal two-card hand.");
            return BlackjackActionResult.REJECTED;
        }

        // A bet of 20 becomes 40 after 20 more is collected; a failed collection leaves the hand
        // untouched.
        long additionalBet = hand.getBet();
        if (!collectBet(seat, additionalBet, "Blackjack double down").success()) {
            sendMessage(player, handLabel(seat, seat.getActiveHandIndex()) + ": insufficient funds to double down.");
            return BlackjackActionResult.REJECTED;
        }

        hand.setBet(hand.getBet() + additionalBet);
        hand.setDoubledDown(true);
        syncRecoveryState();

        Card card = deck.draw();
        hand.addCard(card);
        hand.setStanding(true);
        int seatIdx = getSeatIndex(seat);
        if (visuals != null) {
            visuals.showPlayerCard(seatIdx, seat.getActiveHandIndex(), seat.getHandCount(),
                    hand.getCards().size() - 1, hand.getCards().size(), card, true);
        }
        sendStatus(player,
                handLabel(seat, seat.getActiveHandIndex()) + ": double to " + formatTenderAmount(hand.getBet()) + ".",
                class_124.field_1065);
        playDealSound();
        advanceToNextTurn(activePlayerIndex, seat.getActiveHandIndex());
        return BlackjackActionResult.CLOSE;
    }

    public BlackjackActionResult playerSplit(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        if (!isActivePlayerSeat(seat)) {
            return BlackjackActionResult.REJECTED;
        }

        BlackjackHandState original = seat.getActiveHand();
        // canSplit decides eligibility. The second bet is collected before the hand is split, so a
        // failed payment changes nothing.
        if (!seat.canSplit()) {
            sendMessage(player, "You can only split your original matching-value pair.");
            return BlackjackActionResult.REJECTED;
        }

        if (!collectBet(seat, original.getBet(), "Blackjack split").success()) {
            sendMessage(player, "Insufficient funds to split this hand.");
            return BlackjackActionResult.REJECTED;
        }

        BlackjackHandState splitHand = seat.splitActiveHand();
        syncRecoveryState();
        Card draw1 = deck.draw();
        Card draw2 = deck.draw();
        // Each hand gets one new card, and the whole table is redrawn rather than single cards
        // added.
        original.addCard(draw1);
        splitHand.addCard(draw2);
        playDealSound();
        playDealSound();
        rebuildTableVisuals();

        sendStatus(player, "Split into two hands.", class_124.field_1075);
        // If the active hand is already done, for example at 21, play advances to the next hand;
        // otherwise the player keeps the turn with a fresh timer.
        if (seat.getActiveHand().isTurnDone()) {
            advanceToNextTurn(activePlayerIndex, seat.getActiveHandIndex());
            return BlackjackActionResult.CLOSE;
        }
        resetTurnTimer();
        promptCurrentTurn(seat);
        return BlackjackActionResult.KEEP_OPEN;
    }

    public void playerLeave(class_3222 player) {
        BlackjackSeat seat = getSeatForPlayer(player);
        if (seat == null) {
            return;
        }
        // The client view is closed first, whichever branch follows.
        if (dealer.getTableId() != null) {
            BlackjackNetworking.sendClose(player, dealer.getTableId(), null);
        }
        // Outside a running round, all pending wagers (a failed cancel refund leaves some) go back
        // before the seat is freed. If the refund fails, the seat is kept so the liability stays
        // recorded.
        if (phase == BlackjackPhase.BETTING || phase == BlackjackPhase.WAITING_FOR_PLAYERS || phase == BlackjackPhase.ROUND_COOLDOWN) {
            long refund = seat.getOutstandingWagerAmount();
            if (refund > 0L) {
                TransactionResult refundResult = refundPlayer(seat, refund, "Blackjack leave refund", null);
                if (!refundResult.success()) {
                    sendMessage(player, "Could not refund your pending wagers. They remain recorded.");
                    syncRecoveryState();
                    return;
                }
                sendMessage(player, "You leave the table. Returned " + formatTenderAmount(refund) + ".");
            }
            seat.leave();
            syncRecoveryState();
            broadcastStatus(player.method_5477().getString() + " leaves the table.", class_124.field_1080);
            return;
        }
        // During a live round the wagers stay in play: hands stand and the seat is freed in
        // tickCooldown after payout.
        seat.standAllHands();
        seat.setLeaveAfterRound(true);
        sendMessage(player, "You'll leave the table after this hand finishes.");
    }

    public void cancelGame() {
        if (visuals != null) {
            visuals.clearAll();
        }
        // Each occupied seat is refunded its outstanding wager before it leaves. A seat whose
        // refund fails is skipped and stays occupied with its wager recorded.
        for (BlackjackSeat seat : seats) {
            if (!seat.isOccupied()) {
                continue;
            }
            long refund = seat.getOutstandingWagerAmount();
            if (refund > 0L) {
                TransactionResult refundResult = refundPlayer(seat, refund, "Blackjack cancel refund", null);
                if (!refundResult.success()) {
                    if (seat.getPlayer() != null) {
                        sendMessage(seat.getPlayer(), "Game cancelled, but your refund is still pending.");
                    }
                    continue;
                }
                if (seat.getPlayer() != null) {
                    sendMessage(seat.getPlayer(), "Game cancelled. Your bets were returned.");
                }
            }
            seat.leave();
        }
        // Round state is cleared whether or not every refund succeeded.
        dealerHand.clear();
        activePlayerIndex = -1;
        dealStep = 0;
        syncRecoveryState();
        transitionTo(BlackjackPhase.WAITING_FOR_PLAYERS);
    }

    public void destroy() {
        // Cancelling first refunds and frees seats; the close notice then goes to seats still
        // occupied, and the table id is unregistered.
        cancelGame();
        if (dealer.getTableId() != null) {
            for (BlackjackSeat seat : seats) {
                if (seat.isOccupied() && seat.getPlayer() != null) {
                    BlackjackNetworking.sendClose(seat.getPlayer(), dealer.getTableId(), "Table removed.");
                }
            }
            BlackjackNetworking.unregisterGame(dealer.getTableId());
        }
    }

    // ── Side bets ────────────────────────────────────────────────────────────

    public boolean setSideBetAmount(BlackjackSeat seat, SideBetType type, long amount) {
        if (phase != BlackjackPhase.BETTING) return false;
        if (!seat.isOccupied() || seat.getBet() <= 0 || seat.isBettingComplete()) return false;

        long currentAmount = seat.getSideBetAmount(type);
        if (amount < 0L) {
            return false;
        }
        // Zero clears the side bet; any other amount must lie between the table minimum and
        // getMaxAllowedSideBet. With a main bet of 30, min 10 and max 100, side bets from 10 to 30
        // are accepted.
        if (amount > 0L) {
            long minSideBet = dealer.getMinBet();
            long maxSideBet = getMaxAllowedSideBet(seat);
            if (amount < minSideBet || amount > maxSideBet) {
                return false;
            }
        }
        // As with the main bet, only the difference is collected or refunded; a failed refund
        // returns false with the old amount still recorded.
        long delta = amount - currentAmount;
        if (delta > 0L && !collectBet(seat, delta, "Blackjack side bet").success()) {
            return false;
        }
        if (delta < 0L) {
            TransactionResult refundResult = refundPlayer(seat, -delta, "Blackjack side bet refund", null);
            if (!refundResult.success()) {
                syncRecoveryState();
                return false;
            }
        }
        seat.setSideBetAmount(type, amount);
        seat.setSideBetResult(type, null);
        syncRecoveryState();
        return true;
    }

    public long getMaxInsuranceBet(BlackjackSeat seat) {
        if (seat == null) {
            return 0L;
        }
        // Half the main bet, rounded down: a bet of 15 allows 7, and a bet of 1 allows 0, which
        // keeps insurance from being offered to that seat.
        return Math.max(0L, seat.getBet() / 2L);
    }

    public boolean canTakeInsurance(BlackjackSeat seat) {
        // Every condition must hold, including the INSURANCE phase and an ace up card, so calls
        // after the window closes are rejected.
        return seat != null
                && seat.isOccupied()
                && phase == BlackjackPhase.INSURANCE
                && !dealerHand.isEmpty()
                && dealerHand.getFirst().rank() == Card.Rank.ACE
                && seat.getBet() > 0L
                && getMaxInsuranceBet(seat) > 0L;
    }

    public TransactionResult setInsuranceBet(BlackjackSeat seat, long amount) {
        if (!canTakeInsurance(seat)) {
            return TransactionResult.fail("insurance_closed", "Insurance is not available right now.");
        }
        long maxInsurance = getMaxInsuranceBet(seat);
        if (amount < 0L || amount > maxInsurance) {
            return TransactionResult.fail("invalid_insurance", "Insurance must be between 0 and " + formatTenderAmount(maxInsurance) + ".");
        }

        long currentAmount = seat.getInsuranceBet();
        // The amount is a new total, and 0 declines and refunds any earlier stake. With a max of
        // 10 and a current stake of 4, amount 10 collects 6 and amount 0 refunds 4.
        long delta = amount - currentAmount;
        if (delta > 0L) {
            TransactionResult collect = collectBet(seat, delta, "Blackjack insurance");
            if (!collect.success()) {
                return collect;
            }
        } else if (delta < 0L) {
            TransactionResult refund = refundPlayer(seat, -delta, "Blackjack insurance refund", null);
            if (!refund.success()) {
                syncRecoveryState();
                return refund;
            }
        }

        seat.setInsuranceBet(amount);
        // Any accepted amount counts as the seat's decision; the last decision closes the window
        // immediately instead of waiting for the timeout.
        seat.setInsuranceDecisionMade(true);
        syncRecoveryState();
        if (allInsuranceDecisionsMade()) {
            resolveInsuranceWindow(false);
        }
        return TransactionResult.ok(amount, amount > 0L ? "Insurance placed." : "Insurance declined.");
    }

    public boolean lockSideBets(BlackjackSeat seat) {
        // Locks the whole seat, main bet included, once lockBetFailureMessage accepts every wager;
        // on failure the text is sent to the player.
        if (phase != BlackjackPhase.BETTING) return false;
        if (!seat.isOccupied() || seat.getBet() <= 0 || seat.isBettingComplete()) return false;
        String failure = lockBetFailureMessage(seat);
        if (failure != null) {
            sendMessage(seat.getPlayer(), failure);
            return false;
        }
        seat.setBettingComplete(true);
        return true;
    }

    private void evaluateSideBets() {
        // Only the dealer's first card is used; with no dealer card, nothing is evaluated.
        Card dealerUpCard = dealerHand.isEmpty() ? null : dealerHand.get(0);
        for (BlackjackSeat seat : seats) {
            if (!seat.isOccupied() || dealerUpCard == null) continue;
            for (SideBetType type : SideBetType.values()) {
                long amount = seat.getSideBetAmount(type);
                // Empty side bets get a null result, so retryPendingSideBetPayouts skips them.
                if (amount <= 0) {
                    seat.setSideBetResult(type, null);
                    continue;
                }
                SideBetResult result = type.evaluate(seat.getPrimaryHand().getCards(), dealerUpCard);
                seat.setSideBetResult(type, result);
                class_3222 player = seat.getPlayer();
                if (result.isWin()) {
                    // A win pays the multiplier plus the stake, so 10 at 5:1 returns 60. On a
                    // failed payment the amount and winning result stay on the seat, and
                    // retryPendingSideBetPayouts pays them during PAYOUT with the same nonce.
                    long payout = amount * (result.multiplier() + 1);
                    TransactionResult payoutResult = payPlayer(
                            seat,
                            payout,
                            "Blackjack side bet payout",
                            "blackjack-sidebet:" + dealer.getTableId() + ":" + seat.getPlayerUuid() + ":" + type.name()
                    );
                    if (payoutResult.success()) {
                        sendMessage(player, type.displayName() + " won " + formatTenderAmount(payout) + " (" + result.name() + ", " + result.multiplier() + ":1).");
                        playSound(class_3417.field_14709);
                        seat.setSideBetAmount(type, 0L);
                    } else {
                        announceSettlementDelay();
                    }
                } else {
                    // Losing side bets are cleared immediately and take no part in main-hand
                    // settlement.
                    sendMessage(player, "Side bet lost (" + type.displayName() + ").");
                    seat.setSideBetAmount(type, 0L);
                }
            }
        }
        syncRecoveryState();
    }

    public long getMaxAllowedSideBet(BlackjackSeat seat) {
        if (seat == null) {
            return 0L;
        }
        // The side bet cap is the lower of the main bet and the table max, so a main bet of 40
        // with a max of 100 gives 40.
        return Math.min(seat.getBet(), dealer.getMaxBet());
    }

    public boolean isPlayerWithinSeatTether(BlackjackSeat seat) {
        int seatIndex = getSeatIndex(seat);
        class_3222 player = seat.getPlayer();
        class_2338 tablePos = dealer.getTablePos();
        // Fails for a seat not in this table, a missing player or table position, or when
        // player.method_51469() is not the same object as dealer.method_73183().
        if (seatIndex < 0 || player == null || tablePos == null || player.method_51469() != dealer.method_73183()) {
            return false;
        }
        return BlackjackTableLayout.isWithinSeatTether(tablePos, getTableFacing(), seatIndex, player.method_73189());
    }

    Map<UUID, Long> snapshotOutstandingLiabilities() {
        // Insertion order follows seat order; only seats with a UUID and a positive outstanding
        // wager appear.
        Map<UUID, Long> liabilities = new LinkedHashMap<>();
        for (BlackjackSeat seat : seats) {
            UUID playerUuid = seat.getPlayerUuid();
            long amount = seat.getOutstandingWagerAmount();
            if (playerUuid != null && amount > 0L) {
                liabilities.put(playerUuid, amount);
            }
        }
        return liabilities;
    }

    private TransactionResult collectBet(BlackjackSeat seat, long amount, String memo) {
        // Non-positive amounts succeed without touching any balance, so a zero delta needs no
        // special case in callers.
        if (amount <= 0L) {
            return TransactionResult.ok(0L, "No wager collected.");
        }
        // Chip tables take chips with change made; direct-item tables take items counted by
        // toItemCount; otherwise the wallet is charged with the memo.
        if (dealer.getRewardMode().usesChips()) {
            return CasinoChipHelper.collectValueMakingChange(seat.getPlayer(), amount, buildOverflowContext());
        }
        if (dealer.getRewardMode().usesDirectItem()) {
            return ItemSettlement.collectItems(seat.getPlayer(), dealer.getRewardMode().item(), toItemCount(amount));
        }
        return walletHelper.collectBet(seat.getPlayerUuid(), dealer.getCurrencyId(), amount, memo);
    }

    private TransactionResult payPlayer(BlackjackSeat seat, long amount, String memo, @Nullable String nonce) {
        if (amount <= 0L) {
            return TransactionResult.ok(0L, "No payout required.");
        }
        // Chip and item payouts ignore memo and nonce and receive the overflow context; only the
        // wallet path uses memo and nonce.
        if (dealer.getRewardMode().usesChips()) {
            return CasinoChipHelper.giveValue(seat.getPlayer(), amount, buildOverflowContext());
        }
        if (dealer.getRewardMode().usesDirectItem()) {
            return ItemSettlement.giveItemsWithOverflow(
                    seat.getPlayer(),
                    dealer.getRewardMode().item(),
                    toItemCount(amount),
                    buildOverflowContext()
            );
        }
        // Settlement keys carry the round's start, so each round pays once and a retry keeps its key.
        return walletHelper.payPlayer(seat.getPlayerUuid(), dealer.getCurrencyId(), amount, memo,
                nonce == null ? null : nonce + ":" + roundStartedAtMs);
    }

    @Nullable
    private OverflowChestManager.OverflowContext buildOverflowContext() {
        // With no table position or no class_3218 level there is no context, and null is passed
        // on. The facing comes from the table block state, or class_2350.field_11035 when the
        // block there is not the table.
        class_2338 tablePos = dealer.getTablePos();
        if (tablePos == null || !(dealer.method_73183() instanceof class_3218 serverLevel)) {
            return null;
        }
        class_2680 state = serverLevel.method_8320(tablePos);
        class_2350 facing = state.method_27852(BlackjackRegistry.TABLE_BLOCK)
                ? state.method_11654(BlackjackTableBlock.FACING)
                : class_2350.field_11035;
        return new OverflowChestManager.OverflowContext(serverLevel, tablePos, facing);
    }

    private TransactionResult refundPlayer(BlackjackSeat seat, long amount, String memo, @Nullable String nonce) {
        // Refunds take the same path as payouts; the callers shown pass a null nonce.
        return payPlayer(seat, amount, memo, nonce);
    }

    private int toItemCount(long amount) {
        // Item counts must be positive and fit in an int, so 0 or 3000000000 throw
        // IllegalArgumentException.
        if (amount <= 0L || amount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Blackjack item stake out of range: " + amount);
        }
        return (int) amount;
    }

    private boolean retryPendingSideBetPayouts() {
        boolean unresolved = false;
        for (BlackjackSeat seat : seats) {
            if (!seat.isOccupied()) {
                continue;
            }
            class_3222 player = seat.getPlayer();
            for (SideBetType type : SideBetType.values()) {
                long amount = seat.getSideBetAmount(type);
                SideBetResult result = seat.getSideBetResult(type);
                // Only side bets still holding an amount and a winning result are pending; paid or
                // lost ones were zeroed in evaluateSideBets or here.
                if (amount <= 0L || result == null || !result.isWin()) {
                    continue;
                }
                long payout = amount * (result.multiplier() + 1);
                TransactionResult payoutResult = payPlayer(
                        seat,
                        payout,
                        "Blackjack side bet payout",
                        "blackjack-sidebet:" + dealer.getTableId() + ":" + seat.getPlayerUuid() + ":" + type.name()
                );
                if (payoutResult.success()) {
                    sendMessage(player, type.displayName() + " won " + formatTenderAmount(payout) + " (" + result.name() + ", " + result.multiplier() + ":1).");
                    playSound(class_3417.field_14709);
                    seat.setSideBetAmount(type, 0L);
                } else {
                    unresolved = true;
                }
            }
        }
        return unresolved;
    }

    private boolean shouldOfferInsurance() {
        // Offered only with an ace up card and at least one seat whose half-bet insurance cap is
        // above zero.
        if (dealerHand.isEmpty() || dealerHand.getFirst().rank() != Card.Rank.ACE) {
            return false;
        }
        for (BlackjackSeat seat : seats) {
            if (seat.isOccupied() && seat.getBet() > 0L && getMaxInsuranceBet(seat) > 0L) {
                return true;
            }
        }
        return false;
    }

    private boolean allInsuranceDecisionsMade() {
        for (BlackjackSeat seat : seats) {
            // Seats without a main bet do not need to decide.
            if (!seat.isOccupied() || seat.getBet() <= 0L) {
                continue;
            }
            if (!seat.isInsuranceDecisionMade()) {
                return false;
            }
        }
        return true;
    }

    private void resolveInsuranceWindow(boolean timedOut) {
        // On timeout each undecided betting seat is marked decided with no insurance stake.
        if (timedOut) {
            for (BlackjackSeat seat : seats) {
                if (seat.isOccupied() && !seat.isInsuranceDecisionMade() && seat.getBet() > 0L) {
                    seat.setInsuranceDecisionMade(true);
                    sendMessage(seat.getPlayer(), "Insurance expired.");
                }
            }
        }

        // With a dealer blackjack, insurance stakes stay on the seats so tickPayout pays them at
        // three times the stake.
        if (Card.isBlackjack(dealerHand)) {
            revealDealerHoleCard();
            broadcastStatus("Dealer peeks 21.", class_124.field_1075);
            transitionTo(BlackjackPhase.PAYOUT);
            return;
        }

        boolean anyInsuranceLost = false;
        // Otherwise every insurance stake is lost and cleared here, and turns begin from the first
        // seat in play order.
        for (BlackjackSeat seat : seats) {
            long insuranceBet = seat.getInsuranceBet();
            if (insuranceBet > 0L) {
                sendMessage(seat.getPlayer(), "Dealer does not have 21. Insurance lost " + formatTenderAmount(insuranceBet) + ".");
                seat.setInsuranceBet(0L);
                anyInsuranceLost = true;
            }
        }
        if (anyInsuranceLost || timedOut) {
            syncRecoveryState();
        }
        transitionTo(BlackjackPhase.PLAYER_TURNS);
        advanceToNextTurn(-1, -1);
    }

    private void revealDealerHoleCard() {
        // A hole card must exist; dealerHand itself is unchanged and only the visual at index 1 is
        // flipped.
        if (dealerHand.size() <= 1) {
            return;
        }
        if (visuals != null) {
            visuals.flipDealerCard(1, dealerHand.get(1));
        }
    }

    private void announceSettlementDelay() {
        if (settlementDelayNotified) {
            return;
        }
        settlementDelayNotified = true;
        broadcastMessage("Settlement delayed. Outstanding wagers remain recorded until payment succeeds.");
    }

    private void resetTurnTimer() {
        // Only turn countdowns are reset; calls in other phases leave the timer alone.
        if (phase == BlackjackPhase.PLAYER_TURNS) {
            stateTimer = 0;
        }
    }

    private void transitionTo(BlackjackPhase newPhase) {
        // Every transition restarts the phase timer and re-arms the settlement delay notice.
        phase = newPhase;
        stateTimer = 0;
        settlementDelayNotified = false;
    }

    private boolean isCasinoChipDenomination(long chipAmount) {
        if (chipAmount <= 0L) {
            return false;
        }
        // Requires an exact match against CashClerkRegistry.chipValuesAscending(); an amount not
        // in that list is rejected even if it is a sum of listed values.
        for (long value : CashClerkRegistry.chipValuesAscending()) {
            if (value == chipAmount) {
                return true;
            }
        }
        return false;
    }

    private boolean canLockBets(BlackjackSeat seat) {
        return lockBetFailureMessage(seat) == null;
    }

    @Nullable
    private String lockBetFailureMessage(BlackjackSeat seat) {
        // The first failure is returned, in order: main bet below min, main bet above max, then
        // each side bet in SideBetType order against min and getMaxAllowedSideBet.
        if (seat.getBet() < dealer.getMinBet()) {
            return "Main bet must be at least " + formatTenderAmount(dealer.getMinBet()) + " before you lock it.";
        }
        if (seat.getBet() > dealer.getMaxBet()) {
            return "Main bet exceeds the table max.";
        }
        long minSideBet = dealer.getMinBet();
        long maxSideBet = getMaxAllowedSideBet(seat);
        for (SideBetType type : SideBetType.values()) {
            long amount = seat.getSideBetAmount(type);
            if (amount <= 0L) {
                continue;
            }
            if (amount < minSideBet) {
                return type.displayName() + " must be at least " + formatTenderAmount(minSideBet) + " before you lock it.";
            }
            if (amount > maxSideBet) {
                return type.displayName() + " exceeds the side bet limit.";
            }
        }
        return null;
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private void startBettingRound() {
        // Does nothing while betting is already open or when nobody is seated.
        if (phase == BlackjackPhase.BETTING || getOccupiedCount() <= 0) {
            return;
        }
        // Reshuffling happens only between rounds, before the betting phase opens.
        if (deck.needsReshuffle()) {
            deck.rebuild();
            broadcastStatus("Dealer shuffles the shoe.", class_124.field_1075);
        }
        // Captured per round so wallet settlement keys from this round differ from those of other
        // rounds.
        roundStartedAtMs = System.currentTimeMillis();
        transitionTo(BlackjackPhase.BETTING);
        broadcastStatus("Betting is open.", class_124.field_1075);
    }

    private void advanceToNextTurn(int fromSeatIndex, int fromHandIndex) {
        // First, check if current seat has more hands
        if (fromSeatIndex >= 0 && fromSeatIndex < MAX_SEATS) {
            // With split hands, the same seat keeps the turn while it has another playable hand
            // after fromHandIndex.
            BlackjackSeat currentSeat = seats[fromSeatIndex];
            int nextHand = currentSeat.getNextPlayableHandIndex(fromHandIndex);
            if (nextHand >= 0) {
                activePlayerIndex = fromSeatIndex;
                currentSeat.setActiveHandIndex(nextHand);
                stateTimer = 0;
                class_3222 splitPlayer = currentSeat.getPlayer();
                if (splitPlayer != null) {
                    sendStatus(splitPlayer, "Now playing Hand " + (nextHand + 1) + ".", class_124.field_1075);
                }
                return;
            }
        }

        // Move to next occupied seat
        int startOrderIdx = 0;
        // The search resumes after fromSeatIndex's position k in PLAY_ORDER, at k + 1; -1, or an
        // index absent from PLAY_ORDER, starts from the beginning.
        if (fromSeatIndex >= 0) {
            for (int i = 0; i < BlackjackTableLayout.PLAY_ORDER.length; i++) {
                if (BlackjackTableLayout.PLAY_ORDER[i] == fromSeatIndex) {
                    startOrderIdx = i + 1;
                    break;
                }
            }
        }

        for (int orderIdx = startOrderIdx; orderIdx < BlackjackTableLayout.PLAY_ORDER.length; orderIdx++) {
            int seatIndex = BlackjackTableLayout.PLAY_ORDER[orderIdx];
            BlackjackSeat seat = seats[seatIndex];
            // The first occupied seat with a playable hand takes the turn with a fresh timer and a
            // prompt.
            if (!seat.isOccupied()) continue;

            int nextHand = seat.getFirstPlayableHandIndex();
            if (nextHand >= 0) {
                activePlayerIndex = seatIndex;
                seat.setActiveHandIndex(nextHand);
                stateTimer = 0;
                promptCurrentTurn(seat);
                return;
            }
        }

        // No more players — move to dealer turn
        activePlayerIndex = -1;
        // With no playable hand left the dealer plays, and the hole card at dealerHand index 1 is
        // flipped here.
        transitionTo(BlackjackPhase.DEALER_TURN);
        if (visuals != null && dealerHand.size() > 1) {
            visuals.flipDealerCard(1, dealerHand.get(1));
        }
        broadcastStatus("Dealer reveals the hole card.", class_124.field_1075);
    }

    private void promptCurrentTurn(BlackjackSeat seat) {
        class_3222 player = seat.getPlayer();
        if (player == null) {
            return;
        }
        BlackjackHandState hand = seat.getActiveHand();
        sendStatus(player, "Your turn. " + handLabel(seat, seat.getActiveHandIndex()) + " on " + hand.handValue() + ".", class_124.field_1075);
    }

    private boolean isDealerCardFaceUp(int cardIndex) {
        // Only card 1, the hole card, is hidden, and only during DEALING, INSURANCE and
        // PLAYER_TURNS; every other card, and every card in any other phase, shows face up.
        return cardIndex != 1 || (phase != BlackjackPhase.DEALING && phase != BlackjackPhase.INSURANCE && phase != BlackjackPhase.PLAYER_TURNS);
    }

    private boolean isActivePlayerSeat(@Nullable BlackjackSeat seat) {
        // Requires the exact seat object at activePlayerIndex and a seat with turns left; callers
        // match the player's UUID through getSeatForPlayer first.
        return seat != null
                && phase == BlackjackPhase.PLAYER_TURNS
                && activePlayerIndex >= 0
                && seats[activePlayerIndex] == seat
                && !seat.isTurnDone();
    }

    private String handLabel(BlackjackSeat seat, int handIndex) {
        // Single-hand seats show "Main hand"; after a split, hands are numbered from 1.
        return seat.getHandCount() > 1 ? "Hand " + (handIndex + 1) : "Main hand";
    }

    private int getOccupiedCount() {
        int count = 0;
        for (BlackjackSeat seat : seats) {
            if (seat.isOccupied()) count++;
        }
        return count;
    }

    private int getConfirmedBetCount() {
        int count = 0;
        for (BlackjackSeat seat : seats) {
            // Counts every seat reporting hasConfirmedBet, without a separate occupancy check.
            if (seat.hasConfirmedBet()) count++;
        }
        return count;
    }

    private List<BlackjackSeat> getOccupiedSeats() {
        List<BlackjackSeat> occupied = new ArrayList<>();
        // Uses play order, not seat index order, so tickDealing deals in the same sequence as
        // turns.
        for (int idx : BlackjackTableLayout.PLAY_ORDER) {
            if (seats[idx].isOccupied()) {
                occupied.add(seats[idx]);
            }
        }
        return occupied;
    }

    @Nullable
    BlackjackSeat getSeatForPlayer(class_3222 player) {
        // Returns the first occupied seat holding this player's UUID, or null.
        UUID playerUuid = player.method_5667();
        for (BlackjackSeat seat : seats) {
            if (seat.isOccupied() && playerUuid.equals(seat.getPlayerUuid())) {
                return seat;
            }
        }
        return null;
    }

    private void syncSeatPlayers() {
        // Runs only on a class_3218 level whose method_8503 result is not null. Each seat's player
        // is then looked up by UUID and bound, and seats with no UUID are bound to null.
        if (!(dealer.method_73183() instanceof class_3218 level) || level.method_8503() == null) {
            return;
        }
        for (BlackjackSeat seat : seats) {
            UUID playerUuid = seat.getPlayerUuid();
            if (playerUuid == null) {
                seat.bindPlayer(null);
                continue;
            }
            seat.bindPlayer(level.method_8503().method_3760().method_14602(playerUuid));
        }
    }

    private void pruneUnavailableSeats() {
        boolean liabilitiesChanged = false;
        for (BlackjackSeat seat : seats) {
            if (!seat.isOccupied()) {
                continue;
            }
            class_3222 player = seat.getPlayer();
            boolean unavailable = player == null || player.method_14239() || player.method_31481();
            // The tether is checked only for players that passed the availability checks.
            boolean outOfRange = !unavailable && !isPlayerWithinSeatTether(seat);
            if (!unavailable && !outOfRange) {
                continue;
            }

            if (outOfRange) {
                sendMessage(player, "You moved too far from the 21 table.");
            }
            // Outside a running round, a departing seat is refunded and freed. If the refund
            // fails, the seat stays so its wagers remain recorded.
            if (phase == BlackjackPhase.BETTING || phase == BlackjackPhase.WAITING_FOR_PLAYERS || phase == BlackjackPhase.ROUND_COOLDOWN) {
                long refund = seat.getOutstandingWagerAmount();
                if (refund > 0L) {
                    TransactionResult refundResult = refundPlayer(seat, refund, "Blackjack betting refund", null);
                    if (!refundResult.success()) {
                        syncRecoveryState();
                        continue;
                    }
                    liabilitiesChanged = true;
                }
                seat.leave();
            } else if (phase == BlackjackPhase.PLAYER_TURNS
                    || phase == BlackjackPhase.DEALER_TURN
                    || phase == BlackjackPhase.PAYOUT) {
                // During turns, dealer play or payout the seat keeps its wagers; its hands stand
                // and it leaves in tickCooldown.
                seat.standAllHands();
                seat.setLeaveAfterRound(true);
            } else {
                long owed = seat.getOutstandingWagerAmount();
                seat.leave();
                liabilitiesChanged |= owed > 0L;
            }
        }
        if (liabilitiesChanged) {
            syncRecoveryState();
        }
    }

    private void syncRecoveryState() {
        // Delegates to the dealer; called after each change to seat wagers or liabilities.
        dealer.syncRecoveryState();
    }

    private class_2350 getTableFacing() {
        // Falls back to class_2350.field_11035 when the position or level is missing or the block
        // there is not the table.
        class_2338 tablePos = dealer.getTablePos();
        if (tablePos != null && dealer.method_73183() != null) {
            class_2680 state = dealer.method_73183().method_8320(tablePos);
            if (state.method_27852(BlackjackRegistry.TABLE_BLOCK)) {
                return state.method_11654(BlackjackTableBlock.FACING);
            }
        }
        return class_2350.field_11035;
    }

    // ── Messaging ───────────────────────────────────────────────────────────

    private void broadcastMessage(String message) {
        // Chat messages get the "[21] " prefix from formatMessage and go to each occupied seat
        // with a bound player.
        class_2561 component = formatMessage(message, class_124.field_1075);
        for (BlackjackSeat seat : seats) {
            if (seat.isOccupied() && seat.getPlayer() != null) {
                seat.getPlayer().method_64398(component);
            }
        }
    }

    private void broadcastStatus(String message, class_124 color) {
        // Status lines carry no prefix and are sent with method_7353(component, true), the same
        // call that sendStatus uses.
        class_2561 component = class_2561.method_43470(message).method_27692(color);
        for (BlackjackSeat seat : seats) {
            if (seat.isOccupied() && seat.getPlayer() != null) {
                seat.getPlayer().method_7353(component, true);
            }
        }
    }

    private void sendMessage(@Nullable class_3222 player, String message) {
        if (player != null) {
            // Null players are ignored, so callers can pass seat.getPlayer() directly.
            player.method_64398(formatMessage(message, class_124.field_1065));
        }
    }

    private void sendStatus(@Nullable class_3222 player, String message, class_124 color) {
        if (player != null) {
            player.method_7353(class_2561.method_43470(message).method_27692(color), true);
        }
    }

    private class_2561 formatMessage(String message, class_124 color) {
        return class_2561.method_43470("[21] ").method_27692(class_124.field_1077)
                .method_10852(class_2561.method_43470(message).method_27692(color));
    }

    private void broadcastDealerUpCard() {
        if (!dealerHand.isEmpty()) {
            broadcastStatus("Dealer shows " + cardName(dealerHand.get(0)) + ".", class_124.field_1075);
        }
    }

    private String formatTenderAmount(long amount) {
        // Formatting belongs to the reward mode; a currency is resolved only for wallet tables.
        return dealer.getRewardMode().formatAmount(amount, resolveCurrency());
    }

    @Nullable
    private Currency resolveCurrency() {
        if (!dealer.getRewardMode().usesWallet()) {
            return null;
        }
        // Any exception from the wallet service yields null, and formatAmount then receives no
        // currency.
        try {
            return WalletMod.getService().getCurrency(dealer.getCurrencyId());
        } catch (Exception ignored) {
            return null;
        }
    }

    private String cardName(Card card) {
        return card.rank().displayLabel() + card.suit().symbol;
    }

    private String handString(List<Card> hand) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hand.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(cardName(hand.get(i)));
        }
        return sb.toString();
    }

    // ── Sound helpers ───────────────────────────────────────────────────────

    private void playDealSound() {
        // The deal sound is quieter (0.5) and higher (1.2) than the default 1.0/1.0 used for
        // result sounds.
        playSound(class_3417.field_17481, 0.5F, 1.2F);
    }

    private void playSound(class_3414 sound) {
        playSound(sound, 1.0F, 1.0F);
    }

    private void playSound(class_3414 sound, float volume, float pitch) {
        // Sounds play only on a class_3218 level, within 8.0 of dealer.method_24515().
        if (dealer.method_73183() instanceof class_3218 serverLevel) {
            CasinoSound.playNear(serverLevel, dealer.method_24515(), 8.0D, sound, class_3419.field_15245, volume, pitch);
        }
    }

    // ── Accessors ───────────────────────────────────────────────────────────

    int getSeatIndex(BlackjackSeat seat) {
        // Uses an identity comparison, so only the game's own seat objects match and any other
        // seat returns -1.
        for (int i = 0; i < MAX_SEATS; i++) {
            if (seats[i] == seat) return i;
        }
        return -1;
    }

    public BlackjackPhase getPhase() {
        return phase;
    }

    public List<Card> getDealerHand() {
        // Returns the live list, not a copy, so callers see later draws.
        return dealerHand;
    }

    public BlackjackSeat[] getSeats() {
        // The internal array itself is returned.
        return seats;
    }

    public int getActivePlayerIndex() {
        return activePlayerIndex;
    }

    public int getStateTimer() {
        return stateTimer;
    }

    public BlackjackDealerEntity getDealer() {
        return dealer;
    }

    int getDeckRemaining() {
        return deck.remaining();
    }

    int getDeckSize() {
        return deck.size();
    }

    boolean shouldKeepPlayerTurnGuiOpen(class_3222 player, @Nullable BlackjackSeat seat) {
        // Same as isActivePlayerSeat, with the extra check that this player's UUID owns the seat.
        return seat != null
                && phase == BlackjackPhase.PLAYER_TURNS
                && activePlayerIndex >= 0
                && seats[activePlayerIndex] == seat
                && player.method_5667().equals(seat.getPlayerUuid())
                && !seat.isTurnDone();
    }

    void debugSetPhase(BlackjackPhase phase) {
        // Goes through transitionTo, so forcing a phase also zeroes the timer and re-arms the
        // settlement notice.
        transitionTo(phase);
    }

    void debugSetActivePlayerIndex(int activePlayerIndex) {
        this.activePlayerIndex = activePlayerIndex;
    }

    // ── Visual rebuild helpers ──────────────────────────────────────────────

    /**
     * Clears all visual card displays and re-renders the full table state
     * from current game data. Called after split to show all hands.
     */
    private void rebuildTableVisuals() {
        if (visuals == null) return;
        // Everything is cleared and redrawn with render calls. Player cards are always face up,
        // and dealer cards follow isDealerCardFaceUp, so the hole card stays hidden during turns.
        visuals.clearAll();

        // Re-render player hands (all hands, including splits)
        for (int seatIdx = 0; seatIdx < MAX_SEATS; seatIdx++) {
            BlackjackSeat seat = seats[seatIdx];
            if (!seat.isOccupied()) continue;
            List<BlackjackHandState> hands = seat.getHands();
            for (int handIdx = 0; handIdx < hands.size(); handIdx++) {
                BlackjackHandState hand = hands.get(handIdx);
                List<Card> cards = hand.getCards();
                for (int cardIdx = 0; cardIdx < cards.size(); cardIdx++) {
                    // Each card is passed with its seat, hand index, hand count, card index and
                    // card count.
                    visuals.renderPlayerCard(seatIdx, handIdx, hands.size(),
                            cardIdx, cards.size(), cards.get(cardIdx), true);
                }
            }
        }

        // Re-render dealer hand
        for (int i = 0; i < dealerHand.size(); i++) {
            visuals.renderDealerCard(i, dealerHand.size(), dealerHand.get(i), isDealerCardFaceUp(i));
        }
    }
}
