/*
 * Immutable command for one roulette table action in a session, checked in its compact constructor
 * so every instance carries a bet and amount that fit its action. The static factories pass null
 * for the bet and 0 for the amount where an action takes neither, and every instance still goes
 * through the same checks.
 */
package com.wallet.roulette;

import java.util.Objects;
import java.util.UUID;

public record RouletteIntent(
		RouletteIntent.Action action,
		UUID sessionId,
		RouletteTableRef tableRef,
		RouletteBet bet,
		long amount) {
	/**
	 * The shared checks run before the per-action rules, so a negative amount always fails with
	 * the generic message. The bet may be null at this point because only bet mutations need one.
	 */
	public RouletteIntent {
		Objects.requireNonNull(action, "action");
		Objects.requireNonNull(sessionId, "sessionId");
		Objects.requireNonNull(tableRef, "tableRef");
		if (amount < 0L) {
			throw new IllegalArgumentException("Roulette intent amount cannot be negative.");
		}
		switch (action) {
			// Bet mutations need a bet and an amount of at least 1; zero gets past the negative
			// check above but fails here.
			case ADD_BET, REMOVE_BET -> {
				Objects.requireNonNull(bet, "bet");
				if (amount <= 0L) {
					throw new IllegalArgumentException("Roulette bet mutations require a positive amount.");
				}
			}
			// Actions without a payload must leave both fields empty; for example, spin(id, table)
			// passes a null bet and 0L, which gets through both checks.
			case CLEAR_BETS, SPIN, CLOSE_SESSION -> {
				if (bet != null) {
					throw new IllegalArgumentException("Roulette intent " + action + " cannot include a bet.");
				}
				if (amount != 0L) {
					throw new IllegalArgumentException("Roulette intent " + action + " cannot include an amount.");
				}
			}
			// A chip selection carries only a positive amount and never a bet.
			case SET_CHIP -> {
				if (bet != null) {
					throw new IllegalArgumentException("Roulette chip selection cannot include a bet.");
				}
				if (amount <= 0L) {
					throw new IllegalArgumentException("Roulette chip selection requires a positive amount.");
				}
			}
		}
	}

	public static RouletteIntent addBet(
			UUID sessionId,
			RouletteTableRef tableRef,
			RouletteBet bet,
			long amount) {
		return new RouletteIntent(Action.ADD_BET, sessionId, tableRef, bet, amount);
	}

	public static RouletteIntent removeBet(
			UUID sessionId,
			RouletteTableRef tableRef,
			RouletteBet bet,
			long amount) {
		return new RouletteIntent(Action.REMOVE_BET, sessionId, tableRef, bet, amount);
	}

	public static RouletteIntent clearBets(UUID sessionId, RouletteTableRef tableRef) {
		return new RouletteIntent(Action.CLEAR_BETS, sessionId, tableRef, null, 0L);
	}

	/**
	 * A zero or negative amount makes the constructor throw IllegalArgumentException.
	 */
	public static RouletteIntent setChip(UUID sessionId, RouletteTableRef tableRef, long amount) {
		return new RouletteIntent(Action.SET_CHIP, sessionId, tableRef, null, amount);
	}

	public static RouletteIntent spin(UUID sessionId, RouletteTableRef tableRef) {
		return new RouletteIntent(Action.SPIN, sessionId, tableRef, null, 0L);
	}

	public static RouletteIntent close(UUID sessionId, RouletteTableRef tableRef) {
		return new RouletteIntent(Action.CLOSE_SESSION, sessionId, tableRef, null, 0L);
	}

	public enum Action {
		ADD_BET,
		REMOVE_BET,
		CLEAR_BETS,
		SET_CHIP,
		SPIN,
		CLOSE_SESSION
	}
}
