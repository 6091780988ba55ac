/*
 * Game tests for the poker table, driven through PokerGameTestSupport, with players and balances
 * supplied by RouletteGameTestSupport. The first test places a table and checks its footprint
 * around the core block, the open dealer notch, the owner and the bound dealer. The second seats
 * two players by simulated clicks on the table and buys them in. It then ticks the game until a
 * heads-up hand starts, checks button, blinds, actor and hole cards, and plays check and call so
 * the flop is dealt. Each test disconnects its players and then marks success.
 */
package com.wallet.test;

import com.wallet.poker.PokerDealerEntity;
import com.wallet.poker.PokerGame;
import com.wallet.poker.PokerInteractionLayout;
import com.wallet.poker.PokerRegistry;
import com.wallet.poker.PokerRoundPhase;
import com.wallet.poker.PokerTableBlockEntity;
import com.wallet.poker.PokerTableLayout;

import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

public class PokerInteractionGameTest {

    @GameTest(maxTicks = 120)
    public void placingPokerTableAssemblesFiveByThreeWithDealerNotch(class_4516 helper) {
        class_3222 owner = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "PokerBuilder");
        PokerTableBlockEntity table = PokerGameTestSupport.placeTable(helper, new class_2338(3, 1, 3),
                class_2350.field_11035, owner);
        // The core is the block entity's own position, which the footprint and dealer checks below
        // are measured from.
        class_2338 corePos = table.method_11016();

        helper.method_75529(owner.method_5667().equals(table.getOwnerUuid()),
                "Placed poker table should retain the placing owner");
        // dx from -2 to 2 and dz from -1 to 1 span a 5 by 3 area at the core's height. Of its 15
        // positions, the core holds the table block, the notch at (0, -1) must not be a shell
        // block, and the remaining 13 must be shell blocks.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 target = corePos.method_10069(dx, 0, dz);
                if (dx == 0 && dz == 0) {
                    helper.method_75529(helper.method_35943().method_8320(target)
                            .method_27852(PokerRegistry.TABLE_BLOCK), "Core should contain the poker table block");
                } else if (dx == 0 && dz == -1) {
                    helper.method_75529(!helper.method_35943().method_8320(target)
                            .method_27852(PokerRegistry.TABLE_SHELL_BLOCK), "Dealer notch should stay open");
                } else {
                    helper.method_75529(helper.method_35943().method_8320(target)
                            .method_27852(PokerRegistry.TABLE_SHELL_BLOCK), "Expected poker shell block at " + target);
                }
            }
        }

        // requireDealer already filters on table position and throws if nothing matches. The
        // assertion below states that binding as a test condition.
        PokerDealerEntity dealer = PokerGameTestSupport.requireDealer(helper, corePos);
        helper.method_75529(dealer.getTablePos().equals(corePos), "Dealer should bind to the placed table");
        RouletteGameTestSupport.disconnect(owner, "poker placement complete");
        helper.method_36036();
    }

    @GameTest(maxTicks = 220)
    public void worldSeatClaimsAndHeadsUpPreflopAdvanceToFlop(class_4516 helper) {
        class_3222 playerA = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "PokerA");
        class_3222 playerB = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "PokerB");
        // Both balances are seeded before any seat is claimed, so the buy-ins below have funds to
        // draw on.
        RouletteGameTestSupport.seedPlayerBalance(playerA.method_5667(), 5000L);
        RouletteGameTestSupport.seedPlayerBalance(playerB.method_5667(), 5000L);

        class_3218 level = helper.method_35943();
        PokerTableBlockEntity table = PokerGameTestSupport.placeTable(helper, new class_2338(3, 1, 3),
                class_2350.field_11035, playerA);
        PokerDealerEntity dealer = PokerGameTestSupport.requireDealer(helper, table.method_11016());
        PokerGame game = dealer.getGame();

        PokerInteractionLayout.Target seatTwo = PokerGameTestSupport.requireTarget(PokerInteractionLayout.TargetKind.SEAT, 2);
        PokerInteractionLayout.Target seatThree = PokerGameTestSupport.requireTarget(PokerInteractionLayout.TargetKind.SEAT, 3);
        // Seat targets 2 and 3 are clicked through the real block handlers. The results must
        // report the click as handled, and the game must then map each player to a seat.
        class_1269 claimA = PokerGameTestSupport.clickTarget(level, table.method_11016(),
                class_2350.field_11035, playerA, seatTwo);
        class_1269 claimB = PokerGameTestSupport.clickTarget(level, table.method_11016(),
                class_2350.field_11035, playerB, seatThree);

        helper.method_75529(claimA.method_23665(), "Seat claim click should be handled for player A");
        helper.method_75529(claimB.method_23665(), "Seat claim click should be handled for player B");
        helper.method_75529(game.getSeatForPlayer(playerA) != null, "Player A should be seated");
        helper.method_75529(game.getSeatForPlayer(playerB) != null, "Player B should be seated");
        // Each player buys in with the table's configured minimum.
        helper.method_75529(game.buyIn(playerA, table.getConfig().minBuyIn()).success(),
                "Player A buy-in should succeed");
        helper.method_75529(game.buyIn(playerB, table.getConfig().minBuyIn()).success(),
                "Player B buy-in should succeed");

        class_243 seatTwoAnchor = PokerTableLayout.getSeatAnchor(table.method_11016(), class_2350.field_11035, 2);
        class_243 seatThreeAnchor = PokerTableLayout.getSeatAnchor(table.method_11016(), class_2350.field_11035, 3);
        // Each player is moved onto the anchor point of the seat they claimed before the game is
        // ticked.
        playerA.method_5814(seatTwoAnchor.field_1352, seatTwoAnchor.field_1351, seatTwoAnchor.field_1350);
        playerB.method_5814(seatThreeAnchor.field_1352, seatThreeAnchor.field_1351, seatThreeAnchor.field_1350);

        // game.tick is called directly rather than waiting for server ticks. The preflop
        // assertions below require that 130 calls are enough for the hand to start.
        for (int i = 0; i < 130; i++) {
            game.tick();
        }

        helper.method_75529(game.getPhase() == PokerRoundPhase.PREFLOP, "Table should auto-start into preflop");
        // These are the standard heads-up rules: the button posts the small blind and acts first
        // preflop, and the other player posts the big blind. Seat indices 2 and 3 are array
        // indices, which the messages number from one as seats 3 and 4.
        helper.method_75529(game.getDealerButtonSeat() == 2, "Heads-up dealer button should start on the first occupied seat");
        helper.method_75529(game.getSmallBlindSeat() == 2, "Dealer button posts the small blind heads-up");
        helper.method_75529(game.getBigBlindSeat() == 3, "Other heads-up player posts the big blind");
        helper.method_75529(game.getCurrentActorSeat() == 2, "Small blind should act first preflop heads-up");
        helper.method_75529(game.getSeats()[2].getHoleCards().size() == 2, "Seat 3 should have two hole cards");
        helper.method_75529(game.getSeats()[3].getHoleCards().size() == 2, "Seat 4 should have two hole cards");
        helper.method_75529(game.getSeats()[2].getCommittedThisStreet() == table.getConfig().smallBlind(),
                "Small blind should be posted before action");
        helper.method_75529(game.getSeats()[3].getCommittedThisStreet() == table.getConfig().bigBlind(),
                "Big blind should be posted before action");

        // The small blind first calls up to the big blind, then the big blind checks. One more
        // tick lets the game close the street and deal the flop.
        helper.method_75529(game.checkOrCall(playerA, 2).success(), "Small blind should be able to complete the call");
        helper.method_75529(game.checkOrCall(playerB, 3).success(), "Big blind should be able to check");
        game.tick();

        helper.method_75529(game.getPhase() == PokerRoundPhase.FLOP, "After heads-up preflop action, the flop should be dealt");
        helper.method_75529(game.getCommunityCards().size() == 3, "Flop should expose three community cards");
        // After the flop, heads-up action starts with the big blind, which is seat index 3 here.
        helper.method_75529(game.getCurrentActorSeat() == 3, "Big blind should act first on the flop heads-up");

        RouletteGameTestSupport.disconnect(playerA, "poker flow complete");
        RouletteGameTestSupport.disconnect(playerB, "poker flow complete");
        helper.method_36036();
    }
}
