/*
 * Moves value between a player's wallet and casino chips in both directions as two-step exchanges:
 * take from one side, then give to the other, and if the give fails, hand the taken value back and
 * return the failure. The wallet-side methods reject a null player or a non-positive amount.
 * Buying runs that check before touching chips, while redeeming collects chips first and reaches
 * the check only when crediting the wallet.
 */
package com.wallet.cash;

import com.wallet.api.TransactionResult;

import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public final class CashClerkExchangeService {
	private final CashClerkWalletHelper walletHelper = new CashClerkWalletHelper();

	public TransactionResult buyChipsWithWallet(@Nullable class_3222 player, String currencyId, long amount) {
		TransactionResult collect = chargeWalletForMerchantPurchase(player, currencyId, amount);
		if (!collect.success()) {
			return collect;
		}
		// Only reached after the wallet was charged, so player is non-null and amount is positive
		// here.
		TransactionResult payout = CasinoChipHelper.giveValue(player, amount, null);
		if (!payout.success()) {
			// Refund the wallet when the chips could not be handed out.
			walletHelper.payPlayer(
				player.method_5667(),
				currencyId,
				amount,
				"Cash Clerk chip purchase rollback",
				"cash-clerk-rollback:" + player.method_5667() + ':' + System.nanoTime()
			);
			// The chip failure is what the caller sees, not the result of the wallet refund.
			return payout;
		}
		return TransactionResult.ok(0L, "Converted wallet funds into casino chips.");
	}

	public TransactionResult redeemChipsToWallet(@Nullable class_3222 player, String currencyId, long amount) {
		TransactionResult collect = CasinoChipHelper.collectValue(player, amount);
		if (!collect.success()) {
			return collect;
		}
		TransactionResult payout = creditWalletForMerchantRedemption(player, currencyId, amount);
		if (!payout.success()) {
			// Return the collected chips when the wallet could not be credited.
			CasinoChipHelper.giveValue(player, amount, null);
			return payout;
		}
		return TransactionResult.ok(0L, "Redeemed casino chips into wallet funds.");
	}

	public TransactionResult chargeWalletForMerchantPurchase(@Nullable class_3222 player, String currencyId, long amount) {
		if (player == null) {
			return TransactionResult.fail("no_player", "Player not available.");
		}
		if (amount <= 0L) {
			return TransactionResult.fail("invalid_amount", "Exchange amount must be positive.");
		}
		// The wallet helper's collectBet result, success or failure, passes straight back to the
		// caller.
		return walletHelper.collectBet(player.method_5667(), currencyId, amount, "Cash Clerk chip purchase");
	}

	public TransactionResult creditWalletForMerchantRedemption(@Nullable class_3222 player, String currencyId, long amount) {
		if (player == null) {
			return TransactionResult.fail("no_player", "Player not available.");
		}
		if (amount <= 0L) {
			return TransactionResult.fail("invalid_amount", "Exchange amount must be positive.");
		}
		// The reference string joins the method_5667() value with the current System.nanoTime()
		// reading, giving keys like "cash-clerk:<id>:<nanos>".
		return walletHelper.payPlayer(
			player.method_5667(),
			currencyId,
			amount,
			"Cash Clerk chip redemption",
			"cash-clerk:" + player.method_5667() + ':' + System.nanoTime()
		);
	}
}
