/*
 * Defines the fixed set of clerk offers: one buy offer and one redeem offer for each of the four
 * trade amounts.
 */
package com.wallet.cash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CashClerkOfferBook {
	private static final long[] TRADE_AMOUNTS = new long[] {1L, 5L, 10L, 25L};

	private CashClerkOfferBook() {
	}

	/**
	 * Returns a copy so callers cannot change the shared amounts.
	 */
	public static long[] tradeAmounts() {
		return Arrays.copyOf(TRADE_AMOUNTS, TRADE_AMOUNTS.length);
	}

	public static List<OfferSpec> offerSpecs() {
		ArrayList<OfferSpec> specs = new ArrayList<>(TRADE_AMOUNTS.length * 2);
		for (long amount : TRADE_AMOUNTS) {
			specs.add(new OfferSpec(Direction.BUY_CHIPS, amount));
		}
		for (long amount : TRADE_AMOUNTS) {
			specs.add(new OfferSpec(Direction.REDEEM_CHIPS, amount));
		}
		// The returned list is unmodifiable and ordered as the buys for 1, 5, 10 and 25, then the
		// redeems in the same order.
		return List.copyOf(specs);
	}

	public enum Direction {
		BUY_CHIPS,
		REDEEM_CHIPS
	}

	public record OfferSpec(Direction direction, long amount) {
	}
}
