package com.wallet.api;

import java.util.List;
import java.util.UUID;

/**
 * Public API for wallet operations.
 */
public interface WalletService {

    /**
     * Get the primary currency for this server.
     *
     * @return The primary currency.
     */
    Currency getPrimaryCurrency();

    /**
     * Check if the wallet system is initialized and ready.
     *
     * @return true if initialized, false otherwise.
     */
    boolean isInitialised();

    /**
     * Get the current balance for an account.
     *
     * @param account The account reference.
     * @param currencyId The currency ID.
     * @return Balance in minor units.
     */
    long getBalance(AccountRef account, String currencyId);

    /**
     * Transfer funds between accounts.
     *
     * @param request The transfer request.
     * @return Transaction result.
     */
    TransactionResult transfer(com.wallet.api.TransferRequest request);

    /**
     * Post a general double-entry ledger transaction.
     *
     * <p>Supports minting, burning, escrow, and inter-account transfers through
     * signed leg deltas.</p>
     *
     * @param request The ledger post request.
     * @return Transaction result.
     */
    TransactionResult post(com.wallet.api.LedgerPostRequest request);

    /**
     * Get or create a player account for a given UUID.
     *
     * @param uuid Player's UUID.
     * @return Account reference.
     */
    AccountRef getOrCreatePlayerAccount(UUID uuid);

    /**
     * Get a system account by name.
     *
     * @param systemName System account name.
     * @return Account reference.
     */
    AccountRef getSystemAccount(String systemName);

    /**
     * Retrieve a currency by ID.
     *
     * @param currencyId Currency ID.
     * @return The currency.
     */
    Currency getCurrency(String currencyId);

    /**
     * List all registered currencies.
     *
     * @return List of currencies.
     */
    List<Currency> listCurrencies();

    /**
     * Create a new system account.
     *
     * @param systemName Unique human-readable name for the account.
     * @return Account reference.
     */
    AccountRef createSystemAccount(String systemName);

    // ── Display preferences ───────────────────────────────────────────────────

    /**
     * Store per-player display preferences for a currency.
     *
     * @param playerUuid    The player's Minecraft UUID.
     * @param currencyId    ID of the currency to configure.
     * @param pref          Desired display settings (all-off to disable all).
     */
    void setDisplayPreference(UUID playerUuid, String currencyId, DisplayPreference pref);

    /**
     * Fetch the stored {@link DisplayPreference} for a player and currency.
     *
     * @param playerUuid The player's Minecraft UUID.
     * @param currencyId ID of the currency to query.
     * @return Stored preference.
     */
    DisplayPreference getDisplayPreference(UUID playerUuid, String currencyId);

    // ── Admin controls ────────────────────────────────────────────────────────

    /**
     * Freeze or unfreeze an account so transfers to/from it are blocked.
     *
     * @param actorUuid  UUID of the admin performing the action.
     * @param account    The account to freeze or unfreeze.
     * @param frozen     {@code true} to freeze, {@code false} to unfreeze.
     * @return Transaction result.
     */
    TransactionResult setAccountFrozen(UUID actorUuid, AccountRef account, boolean frozen);

    /**
     * Reverse a ledger transaction by posting compensating entries.
     *
     * @param actorUuid  UUID of the admin performing the rollback.
     * @param txId       The transaction ID to reverse.
     * @return Transaction result.
     */
    TransactionResult rollbackTransaction(UUID actorUuid, long txId);
}
