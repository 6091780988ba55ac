/*
 * Moves casino wagers and payouts between a player's wallet account and a per-game house system
 * account through WalletService. collectBet makes a single transfer from player to house.
 * payPlayer builds balanced ledger legs and posts them under the settlement journal code, first
 * drawing from the treasury system account when the house balance is too low. Both methods resolve
 * the house account lazily through getOrCreateHouseAccount and turn any exception into a failed
 * TransactionResult instead of throwing.
 */
package com.wallet.common;

import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.LedgerLeg;
import com.wallet.api.LedgerPostRequest;
import com.wallet.api.TransactionResult;
import com.wallet.api.TransferRequest;
import com.wallet.api.WalletService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Shared helper for casino-style minigames.
 * Handles bet collection, house settlement, and account management through the wallet API.
 */
public class CasinoWalletHelper {

    /**
     * Label of the house system account, looked up by this name and created under it if absent.
     */
    private final String houseAccountLabel;
    /**
     * Journal code attached to every ledger post made by payPlayer.
     */
    private final String settlementJournalCode;
    /**
     * Used in memos, log lines and error text; capitalize upper-cases only its first character for
     * the house_unavailable message.
     */
    private final String gameDisplayName;

    protected CasinoWalletHelper(String houseAccountLabel, String settlementJournalCode, String gameDisplayName) {
        this.houseAccountLabel = houseAccountLabel;
        this.settlementJournalCode = settlementJournalCode;
        this.gameDisplayName = gameDisplayName;
    }

    /**
     * collectBet and the shorter payPlayer overload fetch the service through this method on every
     * call.
     */
    protected WalletService getWalletService() {
        return WalletMod.getService();
    }

    public String getHouseAccountLabel() {
        return houseAccountLabel;
    }

    /**
     * Collect a wager from the player into the house account.
     */
    public TransactionResult collectBet(@Nullable UUID playerUuid, String currencyId, long amount, String memo) {
        // A zero or negative amount gets the same invalid_player result as a missing player.
        if (playerUuid == null || amount <= 0L) {
            return TransactionResult.fail("invalid_player", "Player account is unavailable.");
        }

        try {
            WalletService wallet = getWalletService();
            AccountRef playerAccount = wallet.getOrCreatePlayerAccount(playerUuid);
            AccountRef house = getOrCreateHouseAccount(wallet);

            // Null here means lookup or creation threw, and the error was already logged.
            if (house == null) {
                return TransactionResult.fail("house_unavailable", capitalize(gameDisplayName) + " house account is unavailable.");
            }

            // The wallet's transfer result is returned unchanged, whether it succeeded or failed.
            return wallet.transfer(new TransferRequest(currencyId, playerUuid, playerAccount, house, amount, memo, null));
        } catch (Exception e) {
            // Any exception, including one from getOrCreatePlayerAccount, is logged and reported
            // under the sql_error code.
            WalletMod.LOGGER.error("Failed to collect {} wager", gameDisplayName, e);
            return TransactionResult.fail("sql_error", "Failed to collect " + gameDisplayName + " wager.");
        }
    }

    /**
     * Pay the player from the house using the default WalletService.
     */
    public TransactionResult payPlayer(@Nullable UUID playerUuid, String currencyId, long amount, String memo,
                                       @Nullable String nonce) {
        return payPlayer(getWalletService(), playerUuid, currencyId, amount, memo, nonce);
    }

    /**
     * Pay the player from the house using the given WalletService.
     */
    public TransactionResult payPlayer(WalletService wallet, @Nullable UUID playerUuid, String currencyId, long amount,
                                       String memo, @Nullable String nonce) {
        if (playerUuid == null || amount <= 0L) {
            return TransactionResult.fail("invalid_player", "Player account is unavailable.");
        }

        try {
            AccountRef playerAccount = wallet.getOrCreatePlayerAccount(playerUuid);
            AccountRef house = getOrCreateHouseAccount(wallet);

            if (house == null) {
                return TransactionResult.fail("house_unavailable", capitalize(gameDisplayName) + " house account is unavailable.");
            }

            // Try to pay directly from house balance
            long houseBalance = wallet.getBalance(house, currencyId);
            // Legs always net to zero across accounts; house and player legs are added in both
            // branches.
            List<LedgerLeg> legs = new ArrayList<>();

            // Example: house holds 30 and amount is 100, so the else branch tops up 70 (treasury
            // -70, house +70), then house -100 and player +100, leaving the house at 0.
            if (houseBalance >= amount) {
                legs.add(new LedgerLeg(house, -amount, gameDisplayName + " house debit"));
                legs.add(new LedgerLeg(playerAccount, amount, gameDisplayName + " player credit"));
            } else {
                // Need to top up from treasury
                AccountRef treasury = wallet.getSystemAccount("treasury");
                // Fails before anything is posted, so no leg is applied.
                if (treasury == null) {
                    return TransactionResult.fail("treasury_unavailable", "Treasury account not found. Run /wallet setup first.");
                }

                // Tops the house up to exactly the payout amount, never more.
                long topUpAmount = amount - houseBalance;
                legs.add(new LedgerLeg(treasury, -topUpAmount, gameDisplayName + " house top-up"));
                legs.add(new LedgerLeg(house, topUpAmount, gameDisplayName + " house top-up"));
                legs.add(new LedgerLeg(house, -amount, gameDisplayName + " house debit"));
                legs.add(new LedgerLeg(playerAccount, amount, gameDisplayName + " player credit"));
            }

            // All legs go out in one post request carrying the journal code, memo and caller's
            // nonce; List.copyOf passes an unmodifiable snapshot of the legs.
            return wallet.post(new LedgerPostRequest(
                currencyId,
                null,
                settlementJournalCode,
                memo,
                nonce,
                List.copyOf(legs)
            ));
        } catch (Exception e) {
            WalletMod.LOGGER.error("Failed to settle {} payment", gameDisplayName, e);
            return TransactionResult.fail("sql_error", "Failed to settle " + gameDisplayName + " payment.");
        }
    }

    /**
     * Returns the existing house account or creates one; any exception is logged and becomes null,
     * which callers map to house_unavailable.
     */
    @Nullable
    private AccountRef getOrCreateHouseAccount(WalletService wallet) {
        try {
            AccountRef house = wallet.getSystemAccount(houseAccountLabel);
            return house != null ? house : wallet.createSystemAccount(houseAccountLabel);
        } catch (Exception e) {
            WalletMod.LOGGER.error("Failed to get/create {} house account", gameDisplayName, e);
            return null;
        }
    }

    private static String capitalize(String s) {
        // Empty input is returned as is; "blackjack" becomes "Blackjack".
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
