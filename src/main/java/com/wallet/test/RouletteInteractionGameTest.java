/*
 * Game tests that drive roulette through the world: placing a table that assembles a core and two
 * shells, turning hit points into bet areas and then into add or remove intents, and clicking the
 * wheel shell for a client treated as unsupported. Each test spawns a fake player and places a
 * table facing field_11035 at relative (1, 1, 1), opening a session when it needs one. It ends by
 * cancelling the table's session where one was opened, then disconnecting the player and calling
 * helper.method_36036. Intents are sent through WalletMod's shared session manager and carry the
 * session id and table ref from the session handle.
 */
package com.wallet.test;

import com.wallet.WalletMod;
import com.wallet.roulette.RouletteBet;
import com.wallet.roulette.RouletteEngine;
import com.wallet.roulette.RouletteIntent;
import com.wallet.roulette.RouletteLayout;
import com.wallet.roulette.RouletteRegistry;
import com.wallet.roulette.RouletteSessionManager;
import com.wallet.roulette.RouletteShellBlock;
import com.wallet.roulette.RouletteTableBlockEntity;

import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4516;

public class RouletteInteractionGameTest {

    @GameTest(maxTicks = 120)
    public void placingRouletteTableAssemblesTheThreeBlockStructure(class_4516 helper) {
        class_3222 owner = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "RouletteBuilder");
        class_2338 coreRelative = new class_2338(1, 1, 1);

        // placeTable runs the block's placement hook, and this test checks the structure and owner
        // that the hook produces.
        RouletteTableBlockEntity table = RouletteGameTestSupport.placeTable(helper, coreRelative, class_2350.field_11035, owner);
        class_2338 corePos = helper.method_36052(coreRelative);
        // With field_11035 facing, the wheel shell sits at core z - 1 and the betting shell at
        // core z + 1, as computed by shellPosition.
        class_2338 wheelPos = RouletteGameTestSupport.wheelPosition(corePos, class_2350.field_11035);
        class_2338 bettingPos = RouletteGameTestSupport.bettingPosition(corePos, class_2350.field_11035);

        helper.method_75529(helper.method_35943().method_8320(corePos).method_27852(RouletteRegistry.TABLE_BLOCK),
                "Core position should contain the roulette table block");
        helper.method_75529(helper.method_35943().method_8320(wheelPos).method_27852(RouletteRegistry.SHELL_BLOCK),
                "Wheel position should contain the roulette shell block");
        helper.method_75529(helper.method_35943().method_8320(bettingPos).method_27852(RouletteRegistry.SHELL_BLOCK),
                "Betting position should contain the roulette shell block");
        // The LOCAL_Z values 0 and 2 must match the indices that shellPosition uses, or the wheel
        // and betting helpers would point at the wrong blocks.
        helper.method_75529(((Integer) helper.method_35943().method_8320(wheelPos).method_11654(RouletteShellBlock.LOCAL_Z)) == 0,
                "Wheel shell should use local_z=0");
        helper.method_75529(((Integer) helper.method_35943().method_8320(bettingPos).method_11654(RouletteShellBlock.LOCAL_Z)) == 2,
                "Betting shell should use local_z=2");
        // The stored owner must come from the player passed into placeTable.
        helper.method_75529(owner.method_5667().equals(table.getOwnerUuid()),
                "Placed roulette table should retain the placing owner");

        RouletteGameTestSupport.disconnect(owner, "roulette interaction placement complete");
        helper.method_36036();
    }

    @GameTest(maxTicks = 120)
    public void worldHitResolutionFeedsRepresentativeInsideAndOutsideBetMutations(class_4516 helper) {
        class_3222 owner = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "RouletteField");
        RouletteTableBlockEntity table = RouletteGameTestSupport.placeTable(helper, new class_2338(1, 1, 1), class_2350.field_11035, owner);
        RouletteSessionManager.SessionHandle session = RouletteGameTestSupport.openSession(helper, owner, table);
        RouletteSessionManager manager = WalletMod.getRouletteSessionManager();

        RouletteLayout.BetArea straightArea = RouletteGameTestSupport.requireArea(RouletteBet.straight(17));
        // The core position doubles as the clicked block for felt areas that lie in the core's
        // row, which is why localZ 1 is used.
        class_2338 corePos = table.method_11016();
        class_3965 straightHit = RouletteGameTestSupport.hitForArea(straightArea, class_2350.field_11035, 1, corePos);
        // Resolves the synthetic hit with the same facing, localZ and block, so this checks that
        // hitForArea and areaForWorldHit agree for straight 17.
        RouletteLayout.BetArea resolvedStraight = RouletteLayout.areaForWorldHit(class_2350.field_11035, 1, corePos, straightHit);
        helper.method_75529(resolvedStraight != null && resolvedStraight.bet().equals(RouletteBet.straight(17)),
                "Center felt hit should resolve the straight-17 bet area");

        // Stakes exactly one selected chip, so the recorded amount must equal
        // session.selectedChip().
        RouletteSessionManager.IntentOutcome addStraight = manager.handleIntent(owner, RouletteIntent.addBet(
                session.sessionId(),
                session.tableRef(),
                resolvedStraight.bet(),
                session.selectedChip()));
        helper.method_75529(addStraight.success(), "Straight bet mutation should succeed");
        helper.method_75529(session.engine().getBetAmount(RouletteBet.straight(17)) == session.selectedChip(),
                "Straight bet should be recorded at the selected chip amount");

        RouletteLayout.BetArea outsideArea = RouletteGameTestSupport.requireArea(RouletteBet.LOW);
        // A chipY below 64 lies in the core's row (localZ 1); otherwise the betting shell is used
        // with localZ 2, matching the 64-unit shift in hitForArea. For example, chipY 80 gives the
        // betting block at offset (80 - 64) / 64 = 0.25 before centring.
        int outsideLocalZ = outsideArea.chipY() < 64.0F ? 1 : 2;
        class_2338 outsidePos = outsideLocalZ == 1
                ? corePos
                : RouletteGameTestSupport.bettingPosition(corePos, class_2350.field_11035);
        class_3965 outsideHit = RouletteGameTestSupport.hitForArea(outsideArea, class_2350.field_11035, outsideLocalZ, outsidePos);
        RouletteLayout.BetArea resolvedOutside = RouletteLayout.areaForWorldHit(class_2350.field_11035, outsideLocalZ, outsidePos, outsideHit);
        helper.method_75529(resolvedOutside != null && resolvedOutside.bet().equals(RouletteBet.LOW),
                "Shared apron hit should resolve the outside low bet area");

        RouletteSessionManager.IntentOutcome addOutside = manager.handleIntent(owner, RouletteIntent.addBet(
                session.sessionId(),
                session.tableRef(),
                resolvedOutside.bet(),
                session.selectedChip()));
        helper.method_75529(addOutside.success(), "Outside bet mutation should succeed");
        helper.method_75529(session.engine().getBetAmount(RouletteBet.LOW) == session.selectedChip(),
                "Outside bet should be recorded at the selected chip amount");

        // Removes the same one-chip amount that was added, so the LOW stake must fall back to 0.
        RouletteSessionManager.IntentOutcome removeOutside = manager.handleIntent(owner, RouletteIntent.removeBet(
                session.sessionId(),
                session.tableRef(),
                resolvedOutside.bet(),
                session.selectedChip()));
        helper.method_75529(removeOutside.success(), "Outside bet removal should succeed");
        helper.method_75529(session.engine().getBetAmount(RouletteBet.LOW) == 0L,
                "Removing the outside bet should clear the stake");

        // The session is cancelled before the player disconnects, so the table is not left with an
        // open session.
        WalletMod.getRouletteSessionManager().cancelTable(table, "roulette interaction cleanup");
        RouletteGameTestSupport.disconnect(owner, "roulette field interaction complete");
        helper.method_36036();
    }

    @GameTest(maxTicks = 160)
    public void wheelShellInteractionFallsBackToUiForUnsupportedClients(class_4516 helper) {
        class_3222 owner = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "RouletteSpinner");
        // Gives the player 1,000 units before any stake is placed on RED.
        RouletteGameTestSupport.seedPlayerBalance(owner.method_5667(), 1_000L);

        class_3218 level = helper.method_35943();
        RouletteTableBlockEntity table = RouletteGameTestSupport.placeTable(helper, new class_2338(1, 1, 1), class_2350.field_11035, owner);
        RouletteSessionManager.SessionHandle session = RouletteGameTestSupport.openSession(helper, owner, table);

        class_2338 wheelPos = RouletteGameTestSupport.wheelPosition(table.method_11016(), class_2350.field_11035);
        // Runs the first click before any bet exists; useBlockOn chooses the hook from whatever
        // the fake player holds in the main hand.
        class_1269 emptyClick = RouletteGameTestSupport.useBlockOn(level, wheelPos, owner,
                RouletteGameTestSupport.centeredTopHit(wheelPos));
        helper.method_75529(emptyClick.method_23665(),
                "Wheel shell click should be handled even before a spin");
        // The phase must stay IDLE both before and after a stake exists; in this test a world
        // click never starts the spin.
        helper.method_75529(session.engine().getPhase() == RouletteEngine.Phase.IDLE,
                "Unsupported clients should not start spinning from a world click without using the fallback UI");

        RouletteSessionManager.IntentOutcome addBet = WalletMod.getRouletteSessionManager()
                .handleIntent(owner, RouletteIntent.addBet(
                        session.sessionId(),
                        session.tableRef(),
                        RouletteBet.RED,
                        session.selectedChip()));
        helper.method_75529(addBet.success(), "Adding a spin stake should succeed");

        class_1269 spinClick = RouletteGameTestSupport.useBlockOn(level, wheelPos, owner,
                RouletteGameTestSupport.centeredTopHit(wheelPos));
        helper.method_75529(spinClick.method_23665(),
                "Wheel shell click should still be consumed on unsupported clients");
        helper.method_75529(session.engine().getPhase() == RouletteEngine.Phase.IDLE,
                "Unsupported clients should stay idle until they use the fallback roulette UI to spin");
        // What the click must do instead is give the table a display, which hasDisplay reports.
        helper.method_75529(table.hasDisplay(),
                "Unsupported wheel-shell interaction should open the fallback path and spawn the server-side display");

        WalletMod.getRouletteSessionManager().cancelTable(table, "roulette wheel interaction cleanup");
        RouletteGameTestSupport.disconnect(owner, "roulette wheel interaction complete");
        helper.method_36036();
    }
}
