/*
 * Selects what a machine stakes and pays in: wallet currency, casino chips or loot, with LOOT the
 * only mode that uses no value stake.
 */
package com.wallet.slots;

public enum SlotRewardMode {
	CURRENCY,
	CHIPS,
	LOOT;

	public String displayName() {
		return switch (this) {
			case CURRENCY -> "Currency";
			case CHIPS -> "Casino Chips";
			case LOOT -> "Loot";
		};
	}

	public boolean usesWallet() {
		return this == CURRENCY;
	}

	public boolean usesChips() {
		return this == CHIPS;
	}

	public boolean usesValueStake() {
		return this != LOOT;
	}

	/**
	 * Cycles in declaration order and wraps around: LOOT gives (2 + 1) % 3 = 0, which is CURRENCY.
	 */
	public SlotRewardMode next() {
		SlotRewardMode[] values = values();
		return values[(this.ordinal() + 1) % values.length];
	}
}
