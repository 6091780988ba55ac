/*
 * Builds the merchant window title for a clerk mode.
 */
package com.wallet.cash;

import com.wallet.api.Currency;

import org.jetbrains.annotations.Nullable;

final class CashClerkPresentation {
	private CashClerkPresentation() {
	}

	static String merchantTitle(CashClerkMode mode, @Nullable Currency currency, String resolvedCurrencyId) {
		// A null mode is treated as CURRENCY. The currency's display name is used when one is
		// given, otherwise the resolved id.
		return switch (mode == null ? CashClerkMode.CURRENCY : mode) {
			case CURRENCY -> "Cash Clerk - " + (currency != null ? currency.displayName() : resolvedCurrencyId);
			case EMERALD -> "Cash Clerk - Emeralds";
			case DIAMOND -> "Cash Clerk - Diamonds";
		};
	}
}
