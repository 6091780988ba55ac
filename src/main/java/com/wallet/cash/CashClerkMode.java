/*
 * Lists the three ways a cash clerk can trade. Each pairs a display name with a reward mode and,
 * for the emerald and diamond modes, the item used as tender. Only CURRENCY goes through the
 * wallet and carries no tender item.
 */
package com.wallet.cash;

import com.wallet.common.CasinoRewardMode;

import net.minecraft.class_1792;
import net.minecraft.class_1802;

import org.jetbrains.annotations.Nullable;

public enum CashClerkMode {
	CURRENCY("Currency", CasinoRewardMode.CURRENCY, null),
	EMERALD("Emeralds", CasinoRewardMode.EMERALD, class_1802.field_8687),
	DIAMOND("Diamonds", CasinoRewardMode.DIAMOND, class_1802.field_8477);

	private final String displayName;
	private final CasinoRewardMode rewardMode;
	@Nullable
	private final class_1792 tenderItem;

	CashClerkMode(String displayName, CasinoRewardMode rewardMode, @Nullable class_1792 tenderItem) {
		this.displayName = displayName;
		this.rewardMode = rewardMode;
		this.tenderItem = tenderItem;
	}

	public String displayName() {
		return displayName;
	}

	public CasinoRewardMode rewardMode() {
		return rewardMode;
	}

	public boolean usesWallet() {
		return this == CURRENCY;
	}

	@Nullable
	public class_1792 tenderItem() {
		return tenderItem;
	}

	/**
	 * Steps through constants in declaration order and wraps around: CURRENCY to EMERALD to
	 * DIAMOND, then back to CURRENCY.
	 */
	public CashClerkMode next() {
		CashClerkMode[] values = values();
		return values[(ordinal() + 1) % values.length];
	}

	/**
	 * Matches constant names case-insensitively, so "diamond" gives DIAMOND. Any unmatched name,
	 * null included, falls back to CURRENCY.
	 */
	public static CashClerkMode fromName(String name) {
		for (CashClerkMode mode : values()) {
			if (mode.name().equalsIgnoreCase(name)) {
				return mode;
			}
		}
		return CURRENCY;
	}
}
