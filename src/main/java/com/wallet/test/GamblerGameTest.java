/*
 * Game tests that spawn funded gambler patrons near casino fixtures and wait for them to act on
 * their own. The patrons should claim a blackjack seat and bet, open a roulette session with a
 * stake, or start a slot spin; with two patrons, they should spread over seats or machines. Each
 * test places a fixture owned by a fake player, points it at the wallet's primary currency, spawns
 * patrons through GamblerGameTestSupport and sets each patron's home to the spawn position. It
 * then hands the helper a check that the framework retries until it passes or maxTicks runs out.
 * Patrons are matched to seats, sessions and slot engines by their control UUID.
 */
package com.wallet.test;

import com.wallet.WalletMod;
import com.wallet.blackjack.BlackjackDealerEntity;
import com.wallet.blackjack.BlackjackSeat;
import com.wallet.blackjack.BlackjackTableBlockEntity;
import com.wallet.blackjack.BlackjackTableLayout;
import com.wallet.common.CasinoRewardMode;
import com.wallet.gambler.GamblerEntity;
import com.wallet.roulette.RouletteSessionManager;
import com.wallet.roulette.RouletteTableBlockEntity;
import com.wallet.slots.SlotMachineBlockEntity;
import com.wallet.slots.SlotMachineEngine;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

public class GamblerGameTest {

	@GameTest(maxTicks = 320)
	public void spawnedPatronNearBlackjackTableClaimsSeatAndPlacesBet(class_4516 helper) {
		// The owner is spawned before the wallet check. This works because the fake-player helper
		// does not touch the wallet.
		class_3222 owner = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "GamblerBjOwner");
		RouletteGameTestSupport.ensureWalletInitialised();
		class_2338 spawnPos = helper.method_36052(new class_2338(3, 1, 0));
		class_2338 tablePos = helper.method_36052(new class_2338(3, 1, 3));
		BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(helper, new class_2338(3, 1, 3),
				class_2350.field_11035, owner, CasinoRewardMode.CURRENCY);
		table.setCurrencyId(GamblerGameTestSupport.primaryCurrencyId());
		BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, tablePos);
		GamblerEntity gambler = GamblerGameTestSupport.spawnPatron(helper, new class_2338(3, 1, 0), "PatronBj");
		// The home is set to the spawn point with a value of 8. The patron is then placed directly
		// at seat 0's anchor at the table's block height, rather than walking there from spawn.
		gambler.setHome(spawnPos, 8);
		class_243 seatAnchor = BlackjackTableLayout.getSeatAnchor(tablePos, class_2350.field_11035, 0);
		gambler.method_5814(seatAnchor.field_1352, tablePos.method_10264(), seatAnchor.field_1350);
		// The seat is looked up again on every retry, so the check passes only once the patron
		// holds a seat with a main bet above zero.
		helper.method_36018(() -> {
			BlackjackSeat seat = findBlackjackSeat(dealer, gambler);
			helper.method_75529(seat != null, "Gambler should claim a blackjack seat");
			if (seat != null) {
				helper.method_75529(seat.getBet() > 0L, "Gambler should place a blackjack main bet");
			}
		});
	}

	@GameTest(maxTicks = 320)
	public void spawnedPatronNearRouletteTableOpensSessionAndPlacesBet(class_4516 helper) {
		class_3222 owner = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "GamblerRouOwner");
		class_2338 spawnPos = helper.method_36052(new class_2338(3, 1, 0));
		RouletteGameTestSupport.ensureWalletInitialised();
		RouletteTableBlockEntity table = RouletteGameTestSupport.placeTable(helper, new class_2338(3, 1, 3),
				class_2350.field_11035, owner);
		table.setCurrencyId(GamblerGameTestSupport.primaryCurrencyId());
		// The minimum bet of 25 applies to any stake the patron places.
		table.setMinBet(25L);
		GamblerEntity gambler = GamblerGameTestSupport.spawnPatron(helper, new class_2338(3, 1, 0), "PatronRoulette");
		gambler.setHome(spawnPos, 8);
		// The approach point comes from the same stand-candidate resolution the gambler uses. The
		// patron is placed 0.5 below the anchor's y, so an anchor at y 65.5 puts it at 65.0.
		class_243 approach = GamblerGameTestSupport.resolveRouletteAnchor(helper.method_35943(), spawnPos, table);
		gambler.method_5814(approach.field_1352, approach.field_1351 - 0.5D, approach.field_1350);
		helper.method_36018(() -> {
			// A session is found by the table id paired with the patron's control UUID. A total
			// stake above zero shows that a bet was placed, not just that a session was opened.
			RouletteSessionManager.SessionHandle session = WalletMod.getRouletteSessionManager()
					.findSessionByTableAndPlayer(table.getTableId(), gambler.getControlUuid());
			helper.method_75529(session != null, "Gambler should open a roulette session. " + gambler.statusSummary());
			if (session != null) {
				// statusSummary is appended so that a failed assertion shows the patron's state.
				helper.method_75529(session.engine().getTotalStake() > 0L, "Gambler should place a roulette stake. " + gambler.statusSummary());
			}
		});
	}

	@GameTest(maxTicks = 320)
	public void spawnedPatronNearSlotMachineStartsSpin(class_4516 helper) {
		class_3222 owner = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "GamblerSlotOwner");
		class_2338 spawnPos = helper.method_36052(new class_2338(3, 1, 0));
		RouletteGameTestSupport.ensureWalletInitialised();
		SlotMachineBlockEntity machine = GamblerGameTestSupport.placeStandardSlot(helper, new class_2338(3, 1, 3),
				class_2350.field_11035, owner);
		machine.setCurrencyId(GamblerGameTestSupport.primaryCurrencyId());
		GamblerEntity gambler = GamblerGameTestSupport.spawnPatron(helper, new class_2338(3, 1, 0), "PatronSlots");
		gambler.setHome(spawnPos, 8);
		class_243 approach = GamblerGameTestSupport.resolveSlotAnchor(helper.method_35943(), spawnPos, machine);
		gambler.method_5814(approach.field_1352, approach.field_1351 - 0.5D, approach.field_1350);
		helper.method_36018(() -> {
			// getActiveEngine is null until someone takes the machine. A non-IDLE phase means a
			// spin has started.
			SlotMachineEngine engine = machine.getActiveEngine();
			helper.method_75529(engine != null, "Gambler should acquire the slot machine. " + gambler.statusSummary());
			if (engine != null) {
				helper.method_75529(engine.getPhase() != SlotMachineEngine.Phase.IDLE, "Gambler should start a slot spin. " + gambler.statusSummary());
			}
			// The home was set explicitly above, so this check catches the home being cleared
			// while the patron works the machine.
			helper.method_75529(gambler.getHomePos() != null, "Spawn bootstrap should assign a home position");
		});
	}

	@GameTest(maxTicks = 360)
	public void twoPatronsCanTakeDifferentBlackjackSeatsAtSameTable(class_4516 helper) {
		class_3222 owner = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "GamblerBjPairOwner");
		RouletteGameTestSupport.ensureWalletInitialised();
		class_2338 spawnPos = helper.method_36052(new class_2338(3, 1, 0));
		class_2338 tablePos = helper.method_36052(new class_2338(3, 1, 3));
		BlackjackTableBlockEntity table = BlackjackGameTestSupport.placeTable(helper, new class_2338(3, 1, 3),
				class_2350.field_11035, owner, CasinoRewardMode.CURRENCY);
		table.setCurrencyId(GamblerGameTestSupport.primaryCurrencyId());
		BlackjackDealerEntity dealer = BlackjackGameTestSupport.requireDealer(helper, tablePos);
		// These patrons are not moved to seats. They start two blocks apart, at x 2 and x 4, with
		// home range 10, so each has to find a seat on its own.
		GamblerEntity left = GamblerGameTestSupport.spawnPatron(helper, new class_2338(2, 1, 0), "PatronLeft");
		GamblerEntity right = GamblerGameTestSupport.spawnPatron(helper, new class_2338(4, 1, 0), "PatronRight");
		left.setHome(spawnPos, 10);
		right.setHome(spawnPos, 10);
		helper.method_36018(() -> {
			BlackjackSeat leftSeat = findBlackjackSeat(dealer, left);
			BlackjackSeat rightSeat = findBlackjackSeat(dealer, right);
			helper.method_75529(leftSeat != null, "First gambler should claim a blackjack seat");
			helper.method_75529(rightSeat != null, "Second gambler should claim a blackjack seat");
			if (leftSeat != null && rightSeat != null) {
				// Seats are compared by reference, so two different seat objects are needed to
				// pass.
				helper.method_75529(leftSeat != rightSeat, "Gamblers should not collide onto the same blackjack seat");
				helper.method_75529(leftSeat.getBet() > 0L, "First gambler should place a bet");
				helper.method_75529(rightSeat.getBet() > 0L, "Second gambler should place a bet");
			}
		});
	}

	@GameTest(maxTicks = 360)
	public void twoPatronsSplitAcrossDifferentSlotMachinesInsteadOfContestingOne(class_4516 helper) {
		class_3222 owner = RouletteGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "GamblerSlotsPairOwner");
		class_2338 spawnPos = helper.method_36052(new class_2338(3, 1, 0));
		RouletteGameTestSupport.ensureWalletInitialised();
		SlotMachineBlockEntity leftMachine = GamblerGameTestSupport.placeStandardSlot(helper, new class_2338(0, 1, 3),
				class_2350.field_11035, owner);
		SlotMachineBlockEntity rightMachine = GamblerGameTestSupport.placeStandardSlot(helper, new class_2338(6, 1, 3),
				class_2350.field_11035, owner);
		leftMachine.setCurrencyId(GamblerGameTestSupport.primaryCurrencyId());
		rightMachine.setCurrencyId(GamblerGameTestSupport.primaryCurrencyId());
		// The patrons start at x 1 and x 5, each nearer one of the machines at x 0 and x 6.
		GamblerEntity left = GamblerGameTestSupport.spawnPatron(helper, new class_2338(1, 1, 0), "PatronSlotLeft");
		GamblerEntity right = GamblerGameTestSupport.spawnPatron(helper, new class_2338(5, 1, 0), "PatronSlotRight");
		left.setHome(spawnPos, 10);
		right.setHome(spawnPos, 10);
		// The sets live outside the check and keep growing across retries. A machine therefore
		// counts as used if any tick saw an active player on it, even if it is idle when the check
		// finally passes.
		Set<UUID> seenOnLeft = new HashSet<>();
		Set<UUID> seenOnRight = new HashSet<>();
		helper.method_36018(() -> {
			SlotMachineEngine leftEngine = leftMachine.getActiveEngine();
			SlotMachineEngine rightEngine = rightMachine.getActiveEngine();
			if (leftEngine != null && leftEngine.getActivePlayer() != null) {
				seenOnLeft.add(leftEngine.getActivePlayer().method_5667());
			}
			if (rightEngine != null && rightEngine.getActivePlayer() != null) {
				seenOnRight.add(rightEngine.getActivePlayer().method_5667());
			}
			helper.method_75529(!seenOnLeft.isEmpty(), "Left slot should be used by a gambler at least once");
			helper.method_75529(!seenOnRight.isEmpty(), "Right slot should be used by a gambler at least once");
		});
	}

	/**
	 * Scans the seats in order and returns the first one whose player UUID equals the patron's
	 * control UUID. equals is called on the patron's UUID, so a seat with a null player UUID does
	 * not match. Returns null when no seat matches.
	 */
	private static BlackjackSeat findBlackjackSeat(BlackjackDealerEntity dealer, GamblerEntity gambler) {
		for (BlackjackSeat seat : dealer.getGame().getSeats()) {
			if (gambler.getControlUuid().equals(seat.getPlayerUuid())) {
				return seat;
			}
		}
		return null;
	}
}
