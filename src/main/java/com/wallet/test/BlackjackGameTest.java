/*
 * Game tests for blackjack fall into two kinds. Pure checks call the side-bet evaluators, hand
 * totals, straight detection, the Deck shoe and the hand and seat split rules directly. World
 * checks place a table with BlackjackGameTestSupport, spawn players through
 * RouletteGameTestSupport.spawnFakePlayer, and then drive bets, insurance and turns by simulated
 * block clicks or by direct BlackjackGame calls. Each world test builds its own table at the same
 * relative position and disconnects its players before the final helper call. Rigged shoe tops and
 * advanceGameTicks make the dealt cards and the phase changes repeatable. Every condition goes to
 * helper.method_75529 together with a message.
 */
package com.wallet.test;

import com.wallet.api.TransactionResult;
import com.wallet.blackjack.BlackjackActionResult;
import com.wallet.blackjack.BlackjackDealerEntity;
import com.wallet.blackjack.BlackjackGame;
import com.wallet.blackjack.BlackjackHandState;
import com.wallet.blackjack.BlackjackInteractionLayout;
import com.wallet.blackjack.BlackjackPhase;
import com.wallet.blackjack.BlackjackSeat;
import com.wallet.blackjack.BlackjackTableBlockEntity;
import com.wallet.blackjack.Card;
import com.wallet.blackjack.Deck;
import com.wallet.blackjack.SideBetResult;
import com.wallet.blackjack.SideBetType;
import com.wallet.blackjack.resource.BlackjackAssetBundle;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.cash.CasinoChipItem;
import com.wallet.common.CasinoRewardMode;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4516;

/**
 * The class holds only annotated test methods and two static helpers. It has no fields, so no test
 * reads state left behind by another one.
 */
public class BlackjackGameTest {

    // ==================== Side Bets ====================

    @GameTest(maxTicks = 200)
    public void perfectPairsPerfectPair(class_4516 helper) {
        // Two cards of the same rank and the same suit can occur in a multi-deck shoe. The result
        // must be a win with multiplier 25, the highest Perfect Pairs tier checked in this class.
        List<Card> hand = List.of(
                new Card(Card.Rank.ACE, Card.Suit.SPADES),
                new Card(Card.Rank.ACE, Card.Suit.SPADES)
        );
        SideBetResult r = SideBetType.evaluatePerfectPairs(hand);
        helper.method_75529(r.isWin(), "Should be a win");
        helper.method_75529(r.multiplier() == 25, "Perfect pair pays 25:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * Same rank, different suits of the same colour (spades and clubs). The expected multiplier of
     * 12 sits between the same-suit tier (25) and the mixed-colour tier (5).
     */
    @GameTest(maxTicks = 200)
    public void perfectPairsColouredPair(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.QUEEN, Card.Suit.SPADES),
                new Card(Card.Rank.QUEEN, Card.Suit.CLUBS)
        );
        SideBetResult r = SideBetType.evaluatePerfectPairs(hand);
        helper.method_75529(r.multiplier() == 12, "Coloured pair pays 12:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * Same rank with one black and one red suit falls to the lowest paying Perfect Pairs tier,
     * multiplier 5.
     */
    @GameTest(maxTicks = 200)
    public void perfectPairsMixedPair(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.KING, Card.Suit.SPADES),
                new Card(Card.Rank.KING, Card.Suit.HEARTS)
        );
        SideBetResult r = SideBetType.evaluatePerfectPairs(hand);
        helper.method_75529(r.multiplier() == 5, "Mixed pair pays 5:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * Different ranks never pair, even in one suit. Both the win flag and the multiplier are
     * checked, so a zero multiplier reported as a win would also fail.
     */
    @GameTest(maxTicks = 200)
    public void perfectPairsNoPair(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.ACE, Card.Suit.SPADES),
                new Card(Card.Rank.KING, Card.Suit.SPADES)
        );
        SideBetResult r = SideBetType.evaluatePerfectPairs(hand);
        helper.method_75529(!r.isWin(), "Non-pair should lose");
        helper.method_75529(r.multiplier() == 0, "Multiplier should be 0");
        helper.method_36036();
    }

    /**
     * Repeats the coloured-pair case with the two red suits, so the colour grouping is checked on
     * the red side as well as for spades and clubs.
     */
    @GameTest(maxTicks = 200)
    public void perfectPairsRedColouredPair(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.SEVEN, Card.Suit.HEARTS),
                new Card(Card.Rank.SEVEN, Card.Suit.DIAMONDS)
        );
        SideBetResult r = SideBetType.evaluatePerfectPairs(hand);
        helper.method_75529(r.multiplier() == 12, "Red coloured pair pays 12:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * The two player cards plus the dealer upcard form the three-card 21+3 hand. Three identical
     * cards must give 100, above straight flush (40) and three of a kind (30).
     */
    @GameTest(maxTicks = 200)
    public void twentyOnePlusThreeSuitedTrips(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.SEVEN, Card.Suit.HEARTS),
                new Card(Card.Rank.SEVEN, Card.Suit.HEARTS)
        );
        Card dealer = new Card(Card.Rank.SEVEN, Card.Suit.HEARTS);
        SideBetResult r = SideBetType.evaluateTwentyOnePlusThree(hand, dealer);
        helper.method_75529(r.multiplier() == 100, "Suited trips pays 100:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * 5-6-7 all in hearts is both a straight and a flush. The multiplier of 40 shows that the
     * combined tier replaces straight (10) or flush (5) rather than either of them alone.
     */
    @GameTest(maxTicks = 200)
    public void twentyOnePlusThreeStraightFlush(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.FIVE, Card.Suit.HEARTS),
                new Card(Card.Rank.SIX, Card.Suit.HEARTS)
        );
        Card dealer = new Card(Card.Rank.SEVEN, Card.Suit.HEARTS);
        SideBetResult r = SideBetType.evaluateTwentyOnePlusThree(hand, dealer);
        helper.method_75529(r.multiplier() == 40, "Straight flush pays 40:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * The same rank in three different suits must give 30. It must not be taken for suited trips,
     * which needs the suits to match as well.
     */
    @GameTest(maxTicks = 200)
    public void twentyOnePlusThreeThreeOfAKind(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.NINE, Card.Suit.HEARTS),
                new Card(Card.Rank.NINE, Card.Suit.SPADES)
        );
        Card dealer = new Card(Card.Rank.NINE, Card.Suit.CLUBS);
        SideBetResult r = SideBetType.evaluateTwentyOnePlusThree(hand, dealer);
        helper.method_75529(r.multiplier() == 30, "Three of a kind pays 30:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * J-Q-K in mixed suits is only a straight, paying 10. The face cards keep separate ranks for
     * sequence checks, even though each counts ten in hand totals.
     */
    @GameTest(maxTicks = 200)
    public void twentyOnePlusThreeStraight(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.JACK, Card.Suit.HEARTS),
                new Card(Card.Rank.QUEEN, Card.Suit.SPADES)
        );
        Card dealer = new Card(Card.Rank.KING, Card.Suit.CLUBS);
        SideBetResult r = SideBetType.evaluateTwentyOnePlusThree(hand, dealer);
        helper.method_75529(r.multiplier() == 10, "Straight pays 10:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * All three cards are diamonds, but 2, 7 and K are not consecutive, so only the flush tier
     * applies, multiplier 5.
     */
    @GameTest(maxTicks = 200)
    public void twentyOnePlusThreeFlush(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.TWO, Card.Suit.DIAMONDS),
                new Card(Card.Rank.SEVEN, Card.Suit.DIAMONDS)
        );
        Card dealer = new Card(Card.Rank.KING, Card.Suit.DIAMONDS);
        SideBetResult r = SideBetType.evaluateTwentyOnePlusThree(hand, dealer);
        helper.method_75529(r.multiplier() == 5, "Flush pays 5:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * No shared suit, no shared rank and no sequence. The result must be a loss with multiplier 0,
     * the same shape as the Perfect Pairs no-pair case.
     */
    @GameTest(maxTicks = 200)
    public void twentyOnePlusThreeNoMatch(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.TWO, Card.Suit.HEARTS),
                new Card(Card.Rank.SEVEN, Card.Suit.SPADES)
        );
        Card dealer = new Card(Card.Rank.KING, Card.Suit.CLUBS);
        SideBetResult r = SideBetType.evaluateTwentyOnePlusThree(hand, dealer);
        helper.method_75529(!r.isWin(), "Should not win");
        helper.method_75529(r.multiplier() == 0, "Multiplier should be 0");
        helper.method_36036();
    }

    /**
     * Q-K-A completes a straight only if the ace counts high, above the king.
     */
    @GameTest(maxTicks = 200)
    public void twentyOnePlusThreeAceHighStraight(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.QUEEN, Card.Suit.HEARTS),
                new Card(Card.Rank.KING, Card.Suit.SPADES)
        );
        Card dealer = new Card(Card.Rank.ACE, Card.Suit.CLUBS);
        SideBetResult r = SideBetType.evaluateTwentyOnePlusThree(hand, dealer);
        helper.method_75529(r.multiplier() == 10, "Ace-high straight pays 10:1, got " + r.multiplier());
        helper.method_36036();
    }

    /**
     * A-2-3 completes a straight only if the ace counts low. Together with the Q-K-A case, the ace
     * must work at both ends of the rank order.
     */
    @GameTest(maxTicks = 200)
    public void twentyOnePlusThreeAceLowStraight(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.ACE, Card.Suit.HEARTS),
                new Card(Card.Rank.TWO, Card.Suit.SPADES)
        );
        Card dealer = new Card(Card.Rank.THREE, Card.Suit.CLUBS);
        SideBetResult r = SideBetType.evaluateTwentyOnePlusThree(hand, dealer);
        helper.method_75529(r.multiplier() == 10, "Ace-low straight pays 10:1, got " + r.multiplier());
        helper.method_36036();
    }

    // ==================== Card handValue ====================

    @GameTest(maxTicks = 200)
    public void handValueBasic(class_4516 helper) {
        // No aces, so the total is the plain sum 10 + 7 = 17.
        List<Card> hand = List.of(
                new Card(Card.Rank.TEN, Card.Suit.SPADES),
                new Card(Card.Rank.SEVEN, Card.Suit.HEARTS)
        );
        helper.method_75529(Card.handValue(hand) == 17, "10+7 should be 17");
        helper.method_36036();
    }

    /**
     * The ace counts 11 here because 11 + 6 = 17 does not pass 21. Only the total is asserted;
     * softness is not exposed by handValue.
     */
    @GameTest(maxTicks = 200)
    public void handValueSoftAce(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.ACE, Card.Suit.SPADES),
                new Card(Card.Rank.SIX, Card.Suit.HEARTS)
        );
        helper.method_75529(Card.handValue(hand) == 17, "A+6 should be soft 17");
        helper.method_36036();
    }

    /**
     * Counting the ace as 11 would give 11 + 7 + 8 = 26, which busts. It therefore drops to 1,
     * giving 1 + 7 + 8 = 16.
     */
    @GameTest(maxTicks = 200)
    public void handValueAceReducedToOne(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.ACE, Card.Suit.SPADES),
                new Card(Card.Rank.SEVEN, Card.Suit.HEARTS),
                new Card(Card.Rank.EIGHT, Card.Suit.CLUBS)
        );
        helper.method_75529(Card.handValue(hand) == 16, "A+7+8 should be 16 (ace=1)");
        helper.method_36036();
    }

    /**
     * Both aces at 11 give 31 and both at 1 give 11. The expected 21 requires exactly one ace at
     * 11: 11 + 1 + 9.
     */
    @GameTest(maxTicks = 200)
    public void handValueTwoAces(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.ACE, Card.Suit.SPADES),
                new Card(Card.Rank.ACE, Card.Suit.HEARTS),
                new Card(Card.Rank.NINE, Card.Suit.CLUBS)
        );
        helper.method_75529(Card.handValue(hand) == 21, "A+A+9 should be 21 (one ace=11, one ace=1)");
        helper.method_36036();
    }

    /**
     * An ace plus a king reaches 21 with two cards, which must count as blackjack.
     */
    @GameTest(maxTicks = 200)
    public void blackjackDetection(class_4516 helper) {
        List<Card> bj = List.of(
                new Card(Card.Rank.ACE, Card.Suit.SPADES),
                new Card(Card.Rank.KING, Card.Suit.HEARTS)
        );
        helper.method_75529(Card.isBlackjack(bj), "A+K should be blackjack");

        // Not a blackjack — 3 cards
        List<Card> notBj = List.of(
                new Card(Card.Rank.TEN, Card.Suit.SPADES),
                new Card(Card.Rank.FIVE, Card.Suit.HEARTS),
                new Card(Card.Rank.SIX, Card.Suit.CLUBS)
        );
        // The three-card hand also totals 21, so isBlackjack must look at the number of cards and
        // not only compare the total to 21.
        helper.method_75529(!Card.isBlackjack(notBj), "10+5+6=21 but not blackjack (3 cards)");
        helper.method_36036();
    }

    /**
     * 10 + 8 + 5 = 23 passes 21, and there is no ace to reduce it.
     */
    @GameTest(maxTicks = 200)
    public void bustDetection(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.TEN, Card.Suit.SPADES),
                new Card(Card.Rank.EIGHT, Card.Suit.HEARTS),
                new Card(Card.Rank.FIVE, Card.Suit.CLUBS)
        );
        helper.method_75529(Card.isBusted(hand), "10+8+5=23 should be bust");
        helper.method_36036();
    }

    // ==================== Straight Detection ====================

    @GameTest(maxTicks = 200)
    public void straightDetectionMiddle(class_4516 helper) {
        // The ranks go to isStraight as three separate arguments, here already in ascending order.
        boolean result = SideBetType.isStraight(Card.Rank.SEVEN, Card.Rank.EIGHT, Card.Rank.NINE);
        helper.method_75529(result, "7-8-9 should be straight");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void straightDetectionNotStraight(class_4516 helper) {
        // The gaps of 3 and 4 between the ranks rule out a sequence.
        boolean result = SideBetType.isStraight(Card.Rank.TWO, Card.Rank.FIVE, Card.Rank.NINE);
        helper.method_75529(!result, "2-5-9 should not be straight");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void straightDetectionUnordered(class_4516 helper) {
        // Same ranks as the middle case in a shuffled order. The result must not depend on the
        // order of the arguments.
        boolean result = SideBetType.isStraight(Card.Rank.NINE, Card.Rank.SEVEN, Card.Rank.EIGHT);
        helper.method_75529(result, "9-7-8 (unordered) should be straight");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void straightDetectionAceHighWrap(class_4516 helper) {
        // The ace as the top rank after the king forms a straight, matching the 21+3 ace-high
        // payout case.
        boolean result = SideBetType.isStraight(Card.Rank.QUEEN, Card.Rank.KING, Card.Rank.ACE);
        helper.method_75529(result, "Q-K-A should be straight");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void straightDetectionAceLow(class_4516 helper) {
        // The ace as the bottom rank before the two forms a straight, matching the 21+3 ace-low
        // payout case.
        boolean result = SideBetType.isStraight(Card.Rank.ACE, Card.Rank.TWO, Card.Rank.THREE);
        helper.method_75529(result, "A-2-3 should be straight");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void straightDetectionKingAceTwoNotStraight(class_4516 helper) {
        // The ace may sit at either end but not in the middle, so a sequence cannot wrap from king
        // through ace to two.
        boolean result = SideBetType.isStraight(Card.Rank.KING, Card.Rank.ACE, Card.Rank.TWO);
        helper.method_75529(!result, "K-A-2 should not be straight");
        helper.method_36036();
    }

    // ==================== Deck ====================

    @GameTest(maxTicks = 200)
    public void deckDrawsAllCards(class_4516 helper) {
        // A fresh Deck is drawn from once per card of a six-deck shoe. Every draw must return a
        // card; the index in the message identifies the first draw that fails.
        Deck deck = new Deck();
        int shoeSize = 312; // 52 * 6
        for (int i = 0; i < shoeSize; i++) {
            Card card = deck.draw();
            helper.method_75529(card != null, "Card " + i + " should not be null");
        }
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void deckAutoReshuffles(class_4516 helper) {
        Deck deck = new Deck();
        int drawCount = 313;
        // One draw more than the 312 in deckDrawsAllCards. The draw after the shoe's card count
        // must still return a card instead of null.
        for (int i = 0; i < drawCount; i++) {
            Card card = deck.draw();
            helper.method_75529(card != null, "Draw " + i + " should succeed");
        }
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void deckDoesNotReshuffleMidShoe(class_4516 helper) {
        Deck deck = new Deck();
        // Worked example: if size() is 312, then draws = 312 - 52 + 1 = 261, which leaves 312 -
        // 261 = 51 cards. For any size, this loop leaves exactly 51 cards unless the deck refilled
        // while drawing.
        int draws = deck.size() - 52 + 1;
        for (int i = 0; i < draws; i++) {
            helper.method_75529(deck.draw() != null, "Draw " + i + " should succeed");
        }
        // remaining() of 51 shows that draw() did not refill the shoe on its own before the count
        // fell below 52. The next check shows that needsReshuffle() is already true at that point.
        helper.method_75529(deck.remaining() == 51,
                "Deck should not reshuffle early; remaining=" + deck.remaining());
        helper.method_75529(deck.needsReshuffle(), "Deck should request a reshuffle near the end of the shoe");
        helper.method_36036();
    }

    // ==================== SideBetType.evaluate dispatch ====================

    @GameTest(maxTicks = 200)
    public void evaluateDispatchPerfectPairs(class_4516 helper) {
        // The call goes through the enum constant's evaluate instead of the static method. The
        // dealer card is passed but plays no part in the expected 25, which is what
        // evaluatePerfectPairs gives for the same two cards.
        List<Card> hand = List.of(
                new Card(Card.Rank.FIVE, Card.Suit.CLUBS),
                new Card(Card.Rank.FIVE, Card.Suit.CLUBS)
        );
        Card dealer = new Card(Card.Rank.TEN, Card.Suit.HEARTS);
        SideBetResult r = SideBetType.PERFECT_PAIRS.evaluate(hand, dealer);
        helper.method_75529(r.multiplier() == 25, "Dispatch should give perfect pair 25:1");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void evaluateDispatchTwentyOnePlusThree(class_4516 helper) {
        List<Card> hand = List.of(
                new Card(Card.Rank.JACK, Card.Suit.DIAMONDS),
                new Card(Card.Rank.QUEEN, Card.Suit.DIAMONDS)
        );
        Card dealer = new Card(Card.Rank.KING, Card.Suit.DIAMONDS);
        // The expected 40 matches the static evaluator for these three cards. The dispatch must
        // therefore use the dealer card as the third card of the 21+3 hand.
        SideBetResult r = SideBetType.TWENTY_ONE_PLUS_THREE.evaluate(hand, dealer);
        // J-Q-K all diamonds = straight flush
        helper.method_75529(r.multiplier() == 40, "Dispatch should give straight flush 40:1, got " + r.multiplier());
        helper.method_36036();
    }

    // ==================== Seat Rules ====================

    @GameTest(maxTicks = 200)
    public void splitHandTwentyOneIsNotBlackjack(class_4516 helper) {
        // setFromSplit(true) is called before any card is added. The two cards still total 21, but
        // the hand must not report blackjack, and reaching 21 must end its turn.
        BlackjackHandState hand = new BlackjackHandState();
        hand.setFromSplit(true);
        hand.addCard(new Card(Card.Rank.ACE, Card.Suit.SPADES));
        hand.addCard(new Card(Card.Rank.KING, Card.Suit.HEARTS));

        helper.method_75529(hand.handValue() == 21, "Split hand should total 21");
        helper.method_75529(!hand.hasBlackjack(), "Split 21 should not be paid as blackjack");
        helper.method_75529(hand.isTurnDone(), "Split 21 should still end the turn");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void tenValueCardsCanSplit(class_4516 helper) {
        // King and queen are different ranks that both count ten. canSplit accepts them, so the
        // split rule is not exact rank equality.
        BlackjackHandState hand = new BlackjackHandState();
        hand.addCard(new Card(Card.Rank.KING, Card.Suit.SPADES));
        hand.addCard(new Card(Card.Rank.QUEEN, Card.Suit.HEARTS));
        helper.method_75529(hand.canSplit(), "Mixed ten-value cards should be splittable");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void splitAcesAutoStandAfterOneDraw(class_4516 helper) {
        // The seat supplies its primary hand, which gets two aces and a bet of 25 before it is
        // split.
        BlackjackSeat seat = new BlackjackSeat();
        BlackjackHandState original = seat.getPrimaryHand();
        original.addCard(new Card(Card.Rank.ACE, Card.Suit.SPADES));
        original.addCard(new Card(Card.Rank.ACE, Card.Suit.HEARTS));
        original.setBet(25L);

        // splitActiveHand returns the new hand. After the split, the original hand gets a nine and
        // the new hand a king. Both must carry the split-aces flag and report the turn done after
        // that single card, including the hand totalling ace plus nine.
        BlackjackHandState splitHand = seat.splitActiveHand();
        original.addCard(new Card(Card.Rank.NINE, Card.Suit.CLUBS));
        splitHand.addCard(new Card(Card.Rank.KING, Card.Suit.DIAMONDS));

        helper.method_75529(seat.getHandCount() == 2, "Split should create two hands");
        helper.method_75529(original.isSplitAces(), "Original hand should be marked as split aces");
        helper.method_75529(splitHand.isSplitAces(), "New hand should be marked as split aces");
        helper.method_75529(original.isTurnDone(), "Original split-aces hand should auto-stand after one draw");
        helper.method_75529(splitHand.isTurnDone(), "Second split-aces hand should auto-stand after one draw");
        helper.method_36036();
    }

    /**
     * Chip-mode table at relative (3, 1, 3) facing class_2350.field_11035. The player's main-hand
     * slot gets one stack from CashClerkRegistry.chipStack(10L, 1). A single side-face click on
     * seat 0's main-bet spot must start betting, seat the player, set the bet to 10 and use up the
     * held stack.
     */
    @GameTest(maxTicks = 220)
    public void heldChipSideFaceClickAutoSeatsPlayerAndPlacesMainBet(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjChipSeat");
        class_3218 level = helper.method_35943();
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        BlackjackInteractionLayout.Target mainBet = BlackjackGameTestSupport.requireTarget(
                BlackjackInteractionLayout.TargetKind.MAIN_BET,
                0
        );

        player.method_6122(class_1268.field_5808, CashClerkRegistry.chipStack(10L, 1));

        // sideFaceHitForPlacementTarget aims a hit at seat 0's main-bet target through the side
        // face. useBlockOn takes the block position from the hit itself, not from the table's
        // position.
        class_3965 hit = BlackjackGameTestSupport.sideFaceHitForPlacementTarget(
                level,
                table.method_11016(),
                class_2350.field_11035,
                mainBet
        );
        class_1269 result = BlackjackGameTestSupport.useBlockOn(level, hit.method_17777(), player, hit);
        helper.method_75529(result.method_23665(), "Side-face chip click should be handled");
        // The game is not told to start betting anywhere in this test, so the BETTING phase here
        // comes from the click alone.
        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.BETTING,
                "Direct chip placement should start the betting round");
        helper.method_75529(player.method_5667().equals(dealer.getGame().getSeats()[0].getPlayerUuid()),
                "Player should auto-claim the clicked betting seat");
        helper.method_75529(dealer.getGame().getSeats()[0].getBet() == 10L,
                "Direct chip placement should set the main bet");
        helper.method_75529(player.method_5998(class_1268.field_5808).method_7960(),
                "Placed chip should be consumed from the player's hand");
        // These tests read equality of these two player fields as "no fallback menu opened".
        // emptyHandClickStillOpensFallbackBettingMenu expects the same pair to differ.
        helper.method_75529(player.field_7512 == player.field_7498,
                "Direct chip placement should not open the fallback betting menu");

        RouletteGameTestSupport.disconnect(player, "blackjack side-face chip placement complete");
        helper.method_36036();
    }

    /**
     * Two clicks in order on the top face. The first chip goes to seat 0's main-bet spot, which
     * seats the player. A second chip then goes to seat 0's PERFECT_PAIRS spot, and the side bet
     * must read 10 with the hand emptied and no menu opened.
     */
    @GameTest(maxTicks = 220)
    public void heldChipTopClickCanPlaceSideBetWithoutOpeningFallbackMenu(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjSideChip");
        class_3218 level = helper.method_35943();
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        BlackjackInteractionLayout.Target mainBet = BlackjackGameTestSupport.requireTarget(
                BlackjackInteractionLayout.TargetKind.MAIN_BET,
                0
        );
        BlackjackInteractionLayout.Target perfectPairs = BlackjackGameTestSupport.requireSideBetTarget(
                0,
                SideBetType.PERFECT_PAIRS
        );

        // A new stack is set before each click because the previous click is expected to use up
        // the held stack.
        player.method_6122(class_1268.field_5808, CashClerkRegistry.chipStack(10L, 1));
        class_3965 mainHit = BlackjackGameTestSupport.hitForTarget(
                level,
                table.method_11016(),
                class_2350.field_11035,
                mainBet
        );
        helper.method_75529(BlackjackGameTestSupport.useBlockOn(level, mainHit.method_17777(), player, mainHit)
                .method_23665(), "Main-bet chip placement should be handled");

        player.method_6122(class_1268.field_5808, CashClerkRegistry.chipStack(10L, 1));
        class_3965 sideHit = BlackjackGameTestSupport.hitForTarget(
                level,
                table.method_11016(),
                class_2350.field_11035,
                perfectPairs
        );
        class_1269 sideResult = BlackjackGameTestSupport.useBlockOn(level, sideHit.method_17777(), player, sideHit);
        helper.method_75529(sideResult.method_23665(), "Side-bet chip placement should be handled");
        // Only the side-bet amount and the consumed stack are asserted here; the main bet from the
        // first click is not checked again.
        helper.method_75529(dealer.getGame().getSeats()[0].getSideBetAmount(SideBetType.PERFECT_PAIRS) == 10L,
                "Perfect Pairs side bet should increase by the placed chip");
        helper.method_75529(player.method_5998(class_1268.field_5808).method_7960(),
                "Side-bet chip should be consumed from the player's hand");
        helper.method_75529(player.field_7512 == player.field_7498,
                "Side-bet chip placement should not open the fallback betting menu");

        RouletteGameTestSupport.disconnect(player, "blackjack side-bet chip placement complete");
        helper.method_36036();
    }

    /**
     * Same flow as the chip side-face test, but the table is in EMERALD mode and the held stack is
     * a new class_1799 of class_1802.field_8687.
     */
    @GameTest(maxTicks = 220)
    public void heldEmeraldSideFaceClickAutoSeatsPlayerAndPlacesMainBet(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjEmeraldSeat");
        class_3218 level = helper.method_35943();
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.EMERALD
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        BlackjackInteractionLayout.Target mainBet = BlackjackGameTestSupport.requireTarget(
                BlackjackInteractionLayout.TargetKind.MAIN_BET,
                0
        );

        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8687));

        class_3965 hit = BlackjackGameTestSupport.sideFaceHitForPlacementTarget(
                level,
                table.method_11016(),
                class_2350.field_11035,
                mainBet
        );
        class_1269 result = BlackjackGameTestSupport.useBlockOn(level, hit.method_17777(), player, hit);
        helper.method_75529(result.method_23665(), "Side-face emerald click should be handled");
        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.BETTING,
                "Direct emerald placement should start the betting round");
        helper.method_75529(player.method_5667().equals(dealer.getGame().getSeats()[0].getPlayerUuid()),
                "Player should auto-claim the clicked betting seat");
        // In this mode one held item adds 1 to the bet, while in chip mode the bet grows by the
        // chip's denomination (10).
        helper.method_75529(dealer.getGame().getSeats()[0].getBet() == 1L,
                "Direct emerald placement should add one emerald to the main bet");
        helper.method_75529(player.method_5998(class_1268.field_5808).method_7960(),
                "Placed emerald should be consumed from the player's hand");
        helper.method_75529(player.field_7512 == player.field_7498,
                "Direct emerald placement should not open the fallback betting menu");

        RouletteGameTestSupport.disconnect(player, "blackjack emerald placement complete");
        helper.method_36036();
    }

    /**
     * DIAMOND mode with a class_1802.field_8477 stack. A main bet is placed first, then a side bet
     * on seat 0's PERFECT_PAIRS spot, with the same top-face flow as the chip side-bet test.
     */
    @GameTest(maxTicks = 220)
    public void heldDiamondTopClickCanPlaceSideBetWithoutOpeningFallbackMenu(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjSideDiamond");
        class_3218 level = helper.method_35943();
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.DIAMOND
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        BlackjackInteractionLayout.Target mainBet = BlackjackGameTestSupport.requireTarget(
                BlackjackInteractionLayout.TargetKind.MAIN_BET,
                0
        );
        BlackjackInteractionLayout.Target perfectPairs = BlackjackGameTestSupport.requireSideBetTarget(
                0,
                SideBetType.PERFECT_PAIRS
        );

        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8477));
        class_3965 mainHit = BlackjackGameTestSupport.hitForTarget(
                level,
                table.method_11016(),
                class_2350.field_11035,
                mainBet
        );
        helper.method_75529(BlackjackGameTestSupport.useBlockOn(level, mainHit.method_17777(), player, mainHit)
                .method_23665(), "Main-bet diamond placement should be handled");

        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8477));
        class_3965 sideHit = BlackjackGameTestSupport.hitForTarget(
                level,
                table.method_11016(),
                class_2350.field_11035,
                perfectPairs
        );
        class_1269 sideResult = BlackjackGameTestSupport.useBlockOn(level, sideHit.method_17777(), player, sideHit);
        helper.method_75529(sideResult.method_23665(), "Side-bet diamond placement should be handled");
        // Each placed item counts 1, so one item on the side spot makes the Perfect Pairs amount
        // exactly 1.
        helper.method_75529(dealer.getGame().getSeats()[0].getSideBetAmount(SideBetType.PERFECT_PAIRS) == 1L,
                "Perfect Pairs side bet should increase by one diamond");
        helper.method_75529(player.method_5998(class_1268.field_5808).method_7960(),
                "Side-bet diamond should be consumed from the player's hand");
        helper.method_75529(player.field_7512 == player.field_7498,
                "Side-bet diamond placement should not open the fallback betting menu");

        RouletteGameTestSupport.disconnect(player, "blackjack diamond side-bet placement complete");
        helper.method_36036();
    }

    /**
     * centeredTopHit aims at the centre of the table's top face, which is not a placement spot.
     * With a chip held, the click is reported as handled but changes nothing: the phase stays
     * WAITING_FOR_PLAYERS, the chip stays in hand, no seat is taken and no menu opens.
     */
    @GameTest(maxTicks = 220)
    public void heldChipMissDoesNotPlaceBetOrOpenFallbackMenu(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjChipMiss");
        class_3218 level = helper.method_35943();
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());

        player.method_6122(class_1268.field_5808, CashClerkRegistry.chipStack(10L, 1));
        // The click uses the table's own position and a centred top hit instead of a layout
        // target, unlike the placement tests.
        class_1269 result = BlackjackGameTestSupport.useBlockOn(
                level,
                table.method_11016(),
                player,
                RouletteGameTestSupport.centeredTopHit(table.method_11016())
        );
        helper.method_75529(result.method_23665(), "Missed chip click should still be handled");
        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.WAITING_FOR_PLAYERS,
                "Missed chip click should not start betting");
        helper.method_75529(player.field_7512 == player.field_7498,
                "Missed chip click should not open the fallback betting menu");
        helper.method_75529(!player.method_5998(class_1268.field_5808).method_7960(),
                "Missed chip click should not consume the held chip");
        // noOccupiedSeats scans every seat, so the check also fails if the miss seated the player
        // at some seat other than 0.
        helper.method_75529(noOccupiedSeats(dealer), "Missed chip click should not auto-seat the player");

        RouletteGameTestSupport.disconnect(player, "blackjack chip miss complete");
        helper.method_36036();
    }

    /**
     * Same miss check in EMERALD mode with a class_1802.field_8687 stack, so a held mode item on a
     * miss must also leave the table unchanged.
     */
    @GameTest(maxTicks = 220)
    public void heldEmeraldMissDoesNotPlaceBetOrOpenFallbackMenu(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjEmeraldMiss");
        class_3218 level = helper.method_35943();
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.EMERALD
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());

        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8687));
        class_1269 result = BlackjackGameTestSupport.useBlockOn(
                level,
                table.method_11016(),
                player,
                RouletteGameTestSupport.centeredTopHit(table.method_11016())
        );
        helper.method_75529(result.method_23665(), "Missed emerald click should still be handled");
        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.WAITING_FOR_PLAYERS,
                "Missed emerald click should not start betting");
        helper.method_75529(player.field_7512 == player.field_7498,
                "Missed emerald click should not open the fallback betting menu");
        helper.method_75529(!player.method_5998(class_1268.field_5808).method_7960(),
                "Missed emerald click should not consume the held emerald");
        helper.method_75529(noOccupiedSeats(dealer), "Missed emerald click should not auto-seat the player");

        RouletteGameTestSupport.disconnect(player, "blackjack emerald miss complete");
        helper.method_36036();
    }

    /**
     * The same centred click with no stack set in the hand takes the other path. It starts
     * betting, opens the fallback menu (the two player fields differ) and seats the player. A held
     * currency item on a miss must therefore block all three of these.
     */
    @GameTest(maxTicks = 220)
    public void emptyHandClickStillOpensFallbackBettingMenu(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjEmpty");
        class_3218 level = helper.method_35943();
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());

        class_1269 result = BlackjackGameTestSupport.useBlockOn(
                level,
                table.method_11016(),
                player,
                RouletteGameTestSupport.centeredTopHit(table.method_11016())
        );
        helper.method_75529(result.method_23665(), "Empty-hand click should be handled");
        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.BETTING,
                "Empty-hand vanilla interaction should still start betting");
        helper.method_75529(player.field_7512 != player.field_7498,
                "Empty-hand vanilla interaction should still open the fallback betting menu");
        helper.method_75529(!noOccupiedSeats(dealer), "Empty-hand vanilla interaction should still seat the player");

        RouletteGameTestSupport.disconnect(player, "blackjack empty-hand fallback complete");
        helper.method_36036();
    }

    /**
     * Ownership check with two players, hence the longer tick limit. Player A places a chip on
     * seat 0 and player B on seat 1, each claiming their seat by placing. Then B tries seat 0
     * again by reusing seatZeroHit.
     */
    @GameTest(maxTicks = 260)
    public void heldChipCannotPlaceOnAnotherPlayersBettingSpot(class_4516 helper) {
        class_3222 playerA = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjOwnerA");
        class_3222 playerB = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjOwnerB");
        class_3218 level = helper.method_35943();
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                playerA,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        BlackjackInteractionLayout.Target seatZeroMainBet = BlackjackGameTestSupport.requireTarget(
                BlackjackInteractionLayout.TargetKind.MAIN_BET,
                0
        );
        BlackjackInteractionLayout.Target seatOneMainBet = BlackjackGameTestSupport.requireTarget(
                BlackjackInteractionLayout.TargetKind.MAIN_BET,
                1
        );

        playerA.method_6122(class_1268.field_5808, CashClerkRegistry.chipStack(10L, 1));
        class_3965 seatZeroHit = BlackjackGameTestSupport.hitForTarget(
                level,
                table.method_11016(),
                class_2350.field_11035,
                seatZeroMainBet
        );
        helper.method_75529(BlackjackGameTestSupport.useBlockOn(level, seatZeroHit.method_17777(), playerA, seatZeroHit)
                .method_23665(), "Player A should be able to place on their own seat");

        playerB.method_6122(class_1268.field_5808, CashClerkRegistry.chipStack(10L, 1));
        class_3965 seatOneHit = BlackjackGameTestSupport.hitForTarget(
                level,
                table.method_11016(),
                class_2350.field_11035,
                seatOneMainBet
        );
        helper.method_75529(BlackjackGameTestSupport.useBlockOn(level, seatOneHit.method_17777(), playerB, seatOneHit)
                .method_23665(), "Player B should be able to place on their own seat");

        // B's hand is refilled before the blocked attempt, so a non-empty hand afterwards proves
        // the rejected click did not use up the chip.
        playerB.method_6122(class_1268.field_5808, CashClerkRegistry.chipStack(10L, 1));
        class_1269 blocked = BlackjackGameTestSupport.useBlockOn(level, seatZeroHit.method_17777(), playerB, seatZeroHit);
        helper.method_75529(blocked.method_23665(), "Cross-seat chip attempt should still be handled");
        // Both bets stay at 10 after the rejected click, which also rules out the chip going to
        // B's own seat.
        helper.method_75529(dealer.getGame().getSeats()[0].getBet() == 10L,
                "Player A's main bet should stay unchanged");
        helper.method_75529(dealer.getGame().getSeats()[1].getBet() == 10L,
                "Player B's own main bet should stay unchanged");
        helper.method_75529(!playerB.method_5998(class_1268.field_5808).method_7960(),
                "Rejected cross-seat chip attempt should not consume the chip");
        helper.method_75529(playerB.field_7512 == playerB.field_7498,
                "Rejected cross-seat chip attempt should not open the fallback betting menu");

        RouletteGameTestSupport.disconnect(playerA, "blackjack ownership rule complete");
        RouletteGameTestSupport.disconnect(playerB, "blackjack ownership rule complete");
        helper.method_36036();
    }

    /**
     * Uses the game API directly instead of clicks. The player joins seat 0, and the only chip
     * added to the inventory is one 25 chip. Worked example: a main bet of 10 leaves 25 - 10 = 15,
     * which must come back as one 10 chip and one 5 chip, with the 25 chip gone.
     */
    @GameTest(maxTicks = 220)
    public void chipModeNumericMainBetMakesChangeWhenOnlyLargerChipExists(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjGuiChange");
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        BlackjackSeat seat = dealer.getGame().joinSeat(player, 0);
        helper.method_75529(seat != null, "Player should be able to join the blackjack seat");

        player.method_31548().method_7394(CashClerkRegistry.chipStack(25L, 1));
        // startBettingIfNeeded is called before placeMainBet, which matches the click paths where
        // placing a bet first starts the betting round.
        dealer.getGame().startBettingIfNeeded();
        TransactionResult result = dealer.getGame().placeMainBet(seat, 10L);

        helper.method_75529(result.success(), "GUI-style main bet should succeed with a larger available chip");
        helper.method_75529(seat.getBet() == 10L, "Main bet should be set to the requested amount");
        helper.method_75529(CasinoChipHelper.countChipValue(player) == 15L,
                "The remaining chip value should be returned as change");
        helper.method_75529(chipCount(player, 25L) == 0, "The original $25 chip should be broken");
        helper.method_75529(chipCount(player, 10L) == 1, "Change should include one $10 chip");
        helper.method_75529(chipCount(player, 5L) == 1, "Change should include one $5 chip");

        RouletteGameTestSupport.disconnect(player, "blackjack gui main bet change complete");
        helper.method_36036();
    }

    /**
     * Worked example: a single 50 chip covers a main bet of 25, then a Perfect Pairs side bet of
     * 10. The chip value left is 50 - 25 - 10 = 15, expected as one 10 and one 5 with no 25 chip
     * left. setSideBetAmount returns a boolean instead of a TransactionResult.
     */
    @GameTest(maxTicks = 220)
    public void chipModeNumericSideBetMakesChangeWhenOnlyLargerChipExists(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjGuiSideChange");
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        BlackjackSeat seat = dealer.getGame().joinSeat(player, 0);
        helper.method_75529(seat != null, "Player should be able to join the blackjack seat");

        player.method_31548().method_7394(CashClerkRegistry.chipStack(50L, 1));
        dealer.getGame().startBettingIfNeeded();
        helper.method_75529(dealer.getGame().placeMainBet(seat, 25L).success(),
                "Main bet should succeed using the larger chip");
        boolean sideBetUpdated = dealer.getGame().setSideBetAmount(seat, SideBetType.PERFECT_PAIRS, 10L);

        helper.method_75529(sideBetUpdated, "GUI-style side bet should succeed with a larger available chip");
        // The side bet must not change the main bet already placed from the same chip.
        helper.method_75529(seat.getBet() == 25L, "Main bet should remain unchanged");
        helper.method_75529(seat.getSideBetAmount(SideBetType.PERFECT_PAIRS) == 10L,
                "Side bet should be set to the requested amount");
        helper.method_75529(CasinoChipHelper.countChipValue(player) == 15L,
                "The leftover chip value should be returned as change");
        helper.method_75529(chipCount(player, 25L) == 0, "No $25 chip should remain after making change");
        helper.method_75529(chipCount(player, 10L) == 1, "Change should include one $10 chip");
        helper.method_75529(chipCount(player, 5L) == 1, "Change should include one $5 chip");

        RouletteGameTestSupport.disconnect(player, "blackjack gui side bet change complete");
        helper.method_36036();
    }

    /**
     * The player is positioned at the table's x + 0.5, y + 1.0, z + 2.1 before joining. Seat 0 has
     * a 10 bet out of a 25 chip, and lockSideBets must return true before the hand can start.
     * Sixty ticks after rigging the shoe, the dealer ace upcard must open INSURANCE.
     */
    @GameTest(maxTicks = 260)
    public void insuranceMarkerPaysTwoToOneWhenDealerHasBlackjack(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjInsuranceWin");
        class_3218 level = helper.method_35943();
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        player.method_5814(
                table.method_11016().method_10263() + 0.5D,
                table.method_11016().method_10264() + 1.0D,
                table.method_11016().method_10260() + 2.1D
        );

        BlackjackSeat seat = dealer.getGame().joinSeat(player, 0);
        helper.method_75529(seat != null, "Player should be able to join the blackjack seat");
        player.method_31548().method_7394(CashClerkRegistry.chipStack(25L, 1));
        dealer.getGame().startBettingIfNeeded();
        helper.method_75529(dealer.getGame().placeMainBet(seat, 10L).success(),
                "Main bet should succeed before the insurance round");
        helper.method_75529(dealer.getGame().lockSideBets(seat), "Bet should lock so the hand can start");

        // Shoe order: nine, ace, eight, king. Dealt alternately from the player, this gives the
        // player 9 + 8 = 17 and the dealer an ace up with a king, a dealer blackjack. The
        // INSURANCE assertion below confirms the ace is the upcard.
        BlackjackGameTestSupport.rigTopOfShoe(
                dealer,
                new Card(Card.Rank.NINE, Card.Suit.CLUBS),
                new Card(Card.Rank.ACE, Card.Suit.SPADES),
                new Card(Card.Rank.EIGHT, Card.Suit.HEARTS),
                new Card(Card.Rank.KING, Card.Suit.DIAMONDS)
        );
        BlackjackGameTestSupport.advanceGameTicks(dealer, 60);

        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.INSURANCE,
                "Dealer ace upcard should open the insurance window");
        // The insurance stake comes from clicking seat 0's INSURANCE layout target, not from
        // setInsuranceBet. The stake must be 5, half of the 10 main bet.
        BlackjackInteractionLayout.Target insuranceTarget = BlackjackGameTestSupport.requireTarget(
                BlackjackInteractionLayout.TargetKind.INSURANCE,
                0
        );
        class_3965 insuranceHit = BlackjackGameTestSupport.hitForTarget(
                level,
                table.method_11016(),
                class_2350.field_11035,
                insuranceTarget
        );
        class_1269 result = BlackjackGameTestSupport.useBlockOn(level, insuranceHit.method_17777(), player, insuranceHit);

        helper.method_75529(result.method_23665(), "Insurance marker click should be handled");
        helper.method_75529(seat.getInsuranceBet() == 5L, "Insurance should cover half of the $10 main bet");

        // Two ticks are enough for a dealer blackjack to move straight to ROUND_COOLDOWN with
        // payouts done. Money trace: a 25 chip minus the 10 bet and the 5 insurance leaves 10. The
        // main bet loses, and insurance at 2:1 returns 5 + 10 = 15, so 10 + 15 = 25.
        BlackjackGameTestSupport.advanceGameTicks(dealer, 2);
        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.ROUND_COOLDOWN,
                "Dealer blackjack should resolve directly to payout and cooldown");
        helper.method_75529(CasinoChipHelper.countChipValue(player) == 25L,
                "A fully insured $10 hand should break even after the 2:1 insurance payout");

        RouletteGameTestSupport.disconnect(player, "blackjack insurance blackjack payout complete");
        helper.method_36036();
    }

    /**
     * Same setup as the insurance-win test with a different shoe. The ace is still the upcard, but
     * the dealer hand is ace plus five, not blackjack. Insurance is declined through
     * setInsuranceBet(seat, 0L), not by a click.
     */
    @GameTest(maxTicks = 260)
    public void decliningInsuranceLetsTheHandContinueWhenDealerIsSafe(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjInsuranceNo");
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        player.method_5814(
                table.method_11016().method_10263() + 0.5D,
                table.method_11016().method_10264() + 1.0D,
                table.method_11016().method_10260() + 2.1D
        );

        BlackjackSeat seat = dealer.getGame().joinSeat(player, 0);
        helper.method_75529(seat != null, "Player should be able to join the blackjack seat");
        player.method_31548().method_7394(CashClerkRegistry.chipStack(25L, 1));
        dealer.getGame().startBettingIfNeeded();
        helper.method_75529(dealer.getGame().placeMainBet(seat, 10L).success(),
                "Main bet should succeed before the insurance round");
        helper.method_75529(dealer.getGame().lockSideBets(seat), "Bet should lock so the hand can start");

        // Dealt alternately from the player: the player holds 9 + 7 = 16 and the dealer an ace up
        // with a five.
        BlackjackGameTestSupport.rigTopOfShoe(
                dealer,
                new Card(Card.Rank.NINE, Card.Suit.CLUBS),
                new Card(Card.Rank.ACE, Card.Suit.SPADES),
                new Card(Card.Rank.SEVEN, Card.Suit.HEARTS),
                new Card(Card.Rank.FIVE, Card.Suit.DIAMONDS)
        );
        BlackjackGameTestSupport.advanceGameTicks(dealer, 60);

        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.INSURANCE,
                "Dealer ace upcard should open the insurance window");
        helper.method_75529(dealer.getGame().setInsuranceBet(seat, 0L).success(),
                "Declining insurance should be accepted");
        // No ticks are advanced after declining, so the move to PLAYER_TURNS happens inside the
        // setInsuranceBet call once the only seated player has decided.
        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.PLAYER_TURNS,
                "A safe dealer hole card should move the hand into player turns");
        helper.method_75529(seat.getInsuranceBet() == 0L,
                "Declining insurance should leave no outstanding insurance wager");

        RouletteGameTestSupport.disconnect(player, "blackjack insurance decline complete");
        helper.method_36036();
    }

    /**
     * The long tick limit leaves room to run the turn timer almost to the end of the PLAYER_TURNS
     * phase before hitting. Shoe order, dealt alternately from the player: player 7 and 5 (12),
     * dealer 9 up and 7, then the hit card 3. That matches the asserted 15 after the hit.
     */
    @GameTest(maxTicks = 900)
    public void hittingASafeTotalResetsTheTurnTimer(class_4516 helper) {
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "BjHitTimer");
        BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(
                helper,
                new class_2338(3, 1, 3),
                class_2350.field_11035,
                player,
                CasinoRewardMode.CHIPS
        );
        BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, table.method_11016());
        player.method_5814(
                table.method_11016().method_10263() + 0.5D,
                table.method_11016().method_10264() + 1.0D,
                table.method_11016().method_10260() + 2.1D
        );

        BlackjackSeat seat = dealer.getGame().joinSeat(player, 0);
        helper.method_75529(seat != null, "Player should be able to join the blackjack seat");
        player.method_31548().method_7394(CashClerkRegistry.chipStack(25L, 1));
        dealer.getGame().startBettingIfNeeded();
        helper.method_75529(dealer.getGame().placeMainBet(seat, 10L).success(),
                "Main bet should succeed before the hand starts");
        helper.method_75529(dealer.getGame().lockSideBets(seat), "Bet should lock so the hand can start");

        BlackjackGameTestSupport.rigTopOfShoe(
                dealer,
                new Card(Card.Rank.SEVEN, Card.Suit.CLUBS),
                new Card(Card.Rank.NINE, Card.Suit.HEARTS),
                new Card(Card.Rank.FIVE, Card.Suit.SPADES),
                new Card(Card.Rank.SEVEN, Card.Suit.DIAMONDS),
                new Card(Card.Rank.THREE, Card.Suit.CLUBS)
        );
        BlackjackGameTestSupport.advanceGameTicks(dealer, 60);

        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.PLAYER_TURNS,
                "The hand should reach player turns");
        // Seat index 0 is the only occupied seat, so it must be the active player once turns
        // begin.
        helper.method_75529(dealer.getGame().getActivePlayerIndex() == 0, "Seat 1 should be the active player");

        // Worked example: for a PLAYER_TURNS duration of N ticks, the target is N - 1. ticksToEdge
        // is that target minus the current timer, clamped to 0 if the timer is already past it.
        // After advancing, the timer must equal the target exactly.
        int targetTimer = BlackjackGame.phaseDurationTicks(BlackjackPhase.PLAYER_TURNS) - 1;
        int ticksToEdge = Math.max(0, targetTimer - dealer.getGame().getStateTimer());
        BlackjackGameTestSupport.advanceGameTicks(dealer, ticksToEdge);
        helper.method_75529(dealer.getGame().getStateTimer() == targetTimer,
                "Turn timer should be one tick short of expiring before the hit");

        // playerHit takes the player, not the seat, so the game must find the player's seat and
        // active hand itself.
        BlackjackActionResult result = dealer.getGame().playerHit(player);
        helper.method_75529(result == BlackjackActionResult.KEEP_OPEN,
                "A safe hit should keep the turn open");
        helper.method_75529(seat.getActiveHand().handValue() == 15,
                "The hit card should produce a total of 15");
        helper.method_75529(!seat.getActiveHand().isTurnDone(),
                "A total of 15 should remain playable");
        // A hit that keeps the turn open must reset the state timer to 0, giving the player a full
        // turn again.
        helper.method_75529(dealer.getGame().getStateTimer() == 0,
                "A continuing turn should reset the turn timer after a hit");

        // Without the reset, this tick would bring the timer to the full phase duration. Instead,
        // the timer reads 1 and the same hand stays active and playable.
        BlackjackGameTestSupport.advanceGameTicks(dealer, 1);
        helper.method_75529(dealer.getGame().getPhase() == BlackjackPhase.PLAYER_TURNS,
                "The hand should still be in player turns after the next tick");
        helper.method_75529(dealer.getGame().getActivePlayerIndex() == 0,
                "The same player should still be active after a safe hit");
        helper.method_75529(!seat.getActiveHand().isTurnDone(),
                "The hand should still be playable after the next tick");
        helper.method_75529(dealer.getGame().getStateTimer() == 1,
                "The next tick should continue from the reset timer");

        RouletteGameTestSupport.disconnect(player, "blackjack hit timer complete");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void blackjackFallbackAssetsAreBundled(class_4516 helper) {
        // One more than ranks times suits. With 13 ranks and 4 suits this is 53.
        int expectedCards = Card.Rank.values().length * Card.Suit.values().length + 1;
        // Worked example: with 53, expectedAssets = 53·2 + 53·2 + 1 + 35 = 248. The formula
        // follows the enum sizes, so adding a rank or suit changes the expected total.
        int expectedAssets = expectedCards * 2 + expectedCards * 2 + 1 + 35;

        helper.method_75529(BlackjackAssetBundle.totalAssetCount() == expectedAssets,
                "Expected " + expectedAssets + " generated blackjack assets, got " + BlackjackAssetBundle.totalAssetCount());
        // Besides the total count, two specific resource keys must appear in the map returned by
        // assets().
        helper.method_75529(BlackjackAssetBundle.assets().containsKey("assets/wallet/items/playing_card.json"),
                "Playing-card item definition should exist");
        helper.method_75529(BlackjackAssetBundle.assets().containsKey("assets/wallet/textures/item/card/card_back.png"),
                "Card-back texture should exist");

        // inspectBundledAssets receives the bundle class's own class loader. When the fallback is
        // incomplete, missingSamples is joined into the failure message to name what is absent.
        BlackjackAssetBundle.BundledAssetStatus status =
                BlackjackAssetBundle.inspectBundledAssets(BlackjackAssetBundle.class.getClassLoader());
        helper.method_75529(status.hasCompleteFallback(),
                "Bundled blackjack assets missing: " + String.join(", ", status.missingSamples()));
        helper.method_36036();
    }

    /**
     * Returns false at the first occupied seat and true otherwise, including when getSeats() has
     * no entries. The miss tests use it to show no seat was taken; the empty-hand test uses its
     * negation.
     */
    private static boolean noOccupiedSeats(BlackjackDealerEntity dealer) {
        for (BlackjackSeat seat : dealer.getGame().getSeats()) {
            if (seat.isOccupied()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans slot indexes from 0 up to the bound given by the inventory's method_5439. The pattern
     * match skips items that are not CasinoChipItem and chips of any other denomination. Matching
     * stacks add their method_7947 value rather than 1 per slot, and the result is 0 when nothing
     * matches.
     */
    private static int chipCount(class_3222 player, long denomination) {
        int count = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            // The denomination must match exactly, so a 25 chip never counts toward a query for 10
            // or 5.
            if (stack.method_7909() instanceof CasinoChipItem chip && chip.denomination() == denomination) {
                count += stack.method_7947();
            }
        }
        return count;
    }
}
