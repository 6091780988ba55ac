/*
 * Keeps a double-entry ledger in a SQLite database. It stores currencies, accounts, per-currency
 * balance rows, transactions whose legs must sum to zero, key-value wallet metadata and an admin
 * audit log. Transfers, generic posts and reversals each validate their input, take ordered
 * per-account locks from the LockManager, and then run one JDBC transaction. That transaction
 * checks frozen flags, overdraft, a listener veto and the nonce, appends a header hash-linked to
 * the previous transaction, writes the legs and applies the deltas, and fires WalletEvents only
 * after commit. Setup runs createCurrency first and then finaliseSetup, whose stored primary
 * currency is mirrored in a volatile field that gates isInitialised and starting-balance grants.
 */
package com.wallet.service;

import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.AccountType;
import com.wallet.api.Currency;
import com.wallet.api.DisplayPreference;
import com.wallet.api.LedgerLeg;
import com.wallet.api.LedgerPostRequest;
import com.wallet.api.SupplyModel;
import com.wallet.api.TransactionResult;
import com.wallet.api.TransferRequest;
import com.wallet.api.WalletEvents;
import com.wallet.api.WalletService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * {@link WalletService} backed by a SQLite database via a
 * {@link DataSource}.
 *
 * <p>All balance-changing writes are performed under per-account locks
 * acquired through a {@link LockManager}. System accounts bypass the
 * overdraft check during posts but are locked like any other account.
 */
public final class SqliteWalletService implements WalletService {

    /**
     * Each method takes its own connection from this source and closes it in try-with-resources,
     * so no connection or open transaction is shared between calls.
     */
    private final DataSource dataSource;
    /**
     * Supplies the ordered account locks held around the whole database transaction in transfer,
     * post and rollbackTransaction, including the commit and the post-commit events.
     */
    private final LockManager lockManager;
    /**
     * Null until finaliseSetup commits or the constructor reads it from wallet_meta. Volatile so a
     * value set on one thread is seen by the others, since isInitialised and player starting
     * grants read it without locking.
     */
    private volatile String primaryCurrencyId;
    /**
     * Maps a player UUID to its account id, and is filled only through cachePlayerAccount after a
     * commit or a successful lookup. It lets getOrCreatePlayerAccount return without touching the
     * database.
     */
    private final Map<UUID, Long>   accountIdCache     = new ConcurrentHashMap<>();
    /**
     * Reverse of accountIdCache, written in the same call, so a cached player id can be mapped
     * back to its owner.
     */
    private final Map<Long, UUID>   accountOwnerCache  = new ConcurrentHashMap<>();
    /**
     * One monitor object per player UUID, so concurrent first calls for the same player run one at
     * a time while different players proceed in parallel; entries are not removed here.
     */
    private final Map<UUID, Object> playerAccountLocks = new ConcurrentHashMap<>();
    /**
     * Same per-key monitor scheme as playerAccountLocks, keyed by the trimmed system account
     * label.
     */
    private final Map<String, Object> systemAccountLocks = new ConcurrentHashMap<>();

    /**
     * The constructor reads only the primary_currency meta key, so a wallet that is already set up
     * reports isInitialised as true straight after construction.
     */
    public SqliteWalletService(DataSource dataSource, LockManager lockManager) {
        this.dataSource     = dataSource;
        this.lockManager    = lockManager;
        // Load primary currency on startup
        try (Connection conn = dataSource.getConnection()) {
            // If this read fails, the warning is logged, the field stays null and the service
            // behaves as uninitialised until finaliseSetup succeeds; no exception leaves the
            // constructor.
            this.primaryCurrencyId = getMeta(conn, "primary_currency");
        } catch (SQLException e) {
            WalletMod.LOGGER.warn("Could not load wallet meta on startup", e);
        }
    }

    // ===== Currency Management =====

    /**
     * Creates a new currency. The ID must be unique. Does not seal it.
     */
    public TransactionResult createCurrency(Currency currency) {
        // One INSERT in its own transaction, with frozen set to 0 and sealed_at_ms left unset so
        // updateCurrencySupply can still change the supply. Any SQL failure, such as a rejected
        // insert, is returned as sql_error rather than thrown.
        try (Connection conn = dataSource.getConnection()) {
            conn.setAutoCommit(false);
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO currencies(currency_id,display_name,symbol,scale,supply_model,max_supply,frozen,created_at_ms) VALUES(?,?,?,?,?,?,0,?)"
            )) {
                ps.setString(1, currency.currencyId());
                ps.setString(2, currency.displayName());
                ps.setString(3, currency.symbol());
                ps.setInt(4,    currency.scale());
                ps.setString(5, currency.supplyModel().name());
                // A null max supply is stored as SQL NULL, and loadCurrency maps it back to null
                // through its getObject check rather than to 0.
                if (currency.maxSupplyMinorUnits() != null) {
                    ps.setLong(6, currency.maxSupplyMinorUnits());
                } else {
                    ps.setNull(6, Types.INTEGER);
                }
                ps.setLong(7, System.currentTimeMillis());
                ps.executeUpdate();
            }
            conn.commit();
            // Admin-style operations return transaction id 0 because they write no ledger
            // transaction.
            return TransactionResult.ok(0, "Currency created: " + currency.currencyId());
        } catch (SQLException e) {
            return TransactionResult.fail("sql_error", e.getMessage());
        }
    }

    /**
     * Seals a currency and marks the wallet as fully initialised.
     * Must be called once after at least one currency has been created.
     */
    public TransactionResult finaliseSetup(String currencyId, long startingBalance) {
        // Checks run in a fixed order: starting balance, already initialised, currency exists,
        // seal. Every check runs inside one transaction, so a failure at any step leaves nothing
        // written.
        try (Connection conn = dataSource.getConnection()) {
            conn.setAutoCommit(false);
            try {
                // A negative value is refused because getOrCreatePlayerAccount grants it only when
                // it is positive.
                if (startingBalance < 0) {
                    conn.rollback();
                    return TransactionResult.fail("invalid_starting_balance", "Starting balance must be >= 0");
                }
                // Reject if already initialised
                if (primaryCurrencyId != null || "true".equalsIgnoreCase(getMeta(conn, "initialised"))) {
                    // Both the field and the stored initialised flag are consulted, so a database
                    // already marked initialised is refused even when the field is null, for
                    // example after the constructor's read failed.
                    conn.rollback();
                    return TransactionResult.fail("already_initialised", "Wallet is already initialised");
                }
                // Validate currency exists
                if (loadCurrency(conn, currencyId) == null) {
                    conn.rollback();
                    return TransactionResult.fail("not_found", "Currency not found: " + currencyId);
                }
                // Seal the currency
                try (PreparedStatement ps = conn.prepareStatement(
                        "UPDATE currencies SET sealed_at_ms=? WHERE currency_id=? AND sealed_at_ms IS NULL"
                )) {
                    ps.setLong(1, System.currentTimeMillis());
                    ps.setString(2, currencyId);
                    // The WHERE clause only matches an unsealed row, so a currency sealed earlier
                    // updates 0 rows and is reported as already_sealed, even though loadCurrency
                    // found it.
                    int rows = ps.executeUpdate();
                    if (rows == 0) {
                        conn.rollback();
                        return TransactionResult.fail("already_sealed", "Currency already sealed: " + currencyId);
                    }
                }
                // Ensure a treasury account exists
                Long treasuryId = findSystemAccountId(conn, "treasury");
                // An existing treasury row with that label is reused. Otherwise it is created as
                // SYSTEM, which makes it exempt from the overdraft check in post and lets it act
                // as the debit side of starting-balance grants.
                if (treasuryId == null) {
                    treasuryId = createAccountRow(conn, null, AccountType.SYSTEM, "treasury");
                }
                // Save meta
                setMeta(conn, "primary_currency",  currencyId);
                // These values are stored as text. getOrCreatePlayerAccount later parses
                // treasury_account and starting_balance back to longs for each new player.
                setMeta(conn, "treasury_account",  String.valueOf(treasuryId));
                setMeta(conn, "starting_balance",  String.valueOf(startingBalance));
                setMeta(conn, "initialised",       "true");
                conn.commit();
                // The field is set only after a successful commit, so a failed commit leaves
                // isInitialised false.
                primaryCurrencyId = currencyId;
                return TransactionResult.ok(0, "Wallet finalised with currency " + currencyId);
            } catch (SQLException e) {
                // Undoes the seal, any new treasury row and any meta written so far.
                conn.rollback();
                return TransactionResult.fail("sql_error", e.getMessage());
            } finally {
                // Restores auto-commit so the connection is closed in its default mode whichever
                // path was taken.
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            return TransactionResult.fail("sql_error", e.getMessage());
        }
    }

    @Override
    public Currency getPrimaryCurrency() {
        // Before setup this returns null without opening a connection.
        if (primaryCurrencyId == null) return null;
        try (Connection conn = dataSource.getConnection()) {
            return loadCurrency(conn, primaryCurrencyId);
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to load primary currency", e);
            return null;
        }
    }

    @Override
    public boolean isInitialised() {
        // Reflects only the in-memory field, not a fresh read of wallet_meta.
        return primaryCurrencyId != null;
    }

    // ===== Balance =====

    @Override
    public long getBalance(AccountRef account, String currencyId) {
        // Reads without taking account locks. A missing balance row, meaning the account never
        // held that currency, yields 0, and so does a logged SQL error, so callers see both cases
        // as a zero balance.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT balance FROM balances WHERE account_id=? AND currency_id=?"
             )) {
            ps.setLong(1, account.accountId());
            ps.setString(2, currencyId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : 0L;
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to read balance", e);
            return 0L;
        }
    }

    // ===== Transfer =====

    @Override
    public TransactionResult transfer(TransferRequest req) {
        // All argument checks happen before any lock is taken or connection opened.
        if (req.amountMinorUnits() <= 0)
            return TransactionResult.fail("invalid_amount", "Amount must be > 0");
        // Amounts above Long.MAX_VALUE / 2, which is 4,611,686,018,427,387,903 minor units, are
        // refused here.
        if (req.amountMinorUnits() > Long.MAX_VALUE / 2)
            return TransactionResult.fail("invalid_amount", "Amount exceeds safe limit");
        // Length is counted in UTF-16 chars by String.length, so 1024 is the limit in chars, not
        // in bytes.
        if (req.memo() != null && req.memo().length() > 1024)
            return TransactionResult.fail("memo_too_long", "Memo exceeds 1024 characters");
        long fromId = req.from().accountId();
        long toId   = req.to().accountId();
        // A self-transfer is refused before locking, so acquireOrdered always receives two
        // distinct ids from this method.
        if (fromId == toId)
            return TransactionResult.fail("same_account", "Cannot transfer to the same account");

        // The locks close when this block exits, after doTransfer has committed and fired its
        // events.
        try (var locks = lockManager.acquireOrdered(fromId, toId)) {
            return doTransfer(req, fromId, toId);
        } catch (SQLException e) {
            // SQLException from doTransfer becomes sql_error. Any other exception, including one
            // thrown by an event listener after commit, is reported as lock_error.
            return TransactionResult.fail("sql_error", e.getMessage());
        } catch (Exception e) {
            return TransactionResult.fail("lock_error", e.getMessage());
        }
    }

    /**
     * Precondition: the caller holds the locks for both accounts. Checks run frozen accounts,
     * currency, overdraft, veto and then nonce, and every early exit rolls back before anything
     * but balance placeholders has been written.
     */
    private TransactionResult doTransfer(TransferRequest req, long fromId, long toId) throws SQLException {
        try (Connection conn = dataSource.getConnection()) {
            // Manual commit keeps the checks, header, legs and both balance updates in one atomic
            // unit.
            conn.setAutoCommit(false);

            // Frozen account check
            if (isAccountFrozen(conn, fromId) || isAccountFrozen(conn, toId)) {
                conn.rollback();
                return TransactionResult.fail("account_frozen", "One or more accounts are frozen");
            }

            // Frozen currency check
            Currency currency = loadCurrency(conn, req.currencyId());
            // An unknown currency id is reported as unknown_currency, not as a SQL error.
            if (currency == null) {
                conn.rollback();
                return TransactionResult.fail("unknown_currency", "Currency not found: " + req.currencyId());
            }
            if (currency.frozen()) {
                conn.rollback();
                return TransactionResult.fail("currency_frozen", "Currency is frozen");
            }

            // Ensure balance rows exist for both accounts
            upsertBalanceRow(conn, fromId, req.currencyId());
            // Both balance rows must exist before applyDelta, whose UPDATE changes nothing on a
            // missing row. Creating them here also lets readBalance see a real 0.
            upsertBalanceRow(conn, toId, req.currencyId());

            // Overdraft check
            long fromBalance = readBalance(conn, fromId, req.currencyId());
            // Unlike doPost, this check has no system-account exemption: every sender, SYSTEM or
            // MODULE included, must hold at least the amount.
            if (fromBalance < req.amountMinorUnits()) {
                // A retried request whose first run already drained the funds is recognised here.
                // For example, balance 100, transfer 100 with nonce n commits as tx 7; a retry
                // then sees balance 0 < 100, finds nonce n and returns ok with tx 7 instead of
                // insufficient_funds.
                Long priorTxId = req.nonce() != null ? findExistingNonce(conn, req.actorUuid(), req.nonce()) : null;
                conn.rollback();
                if (priorTxId != null)
                    return TransactionResult.ok(priorTxId, "Duplicate nonce — returning existing transaction");
                return TransactionResult.fail("insufficient_funds", "Insufficient funds");
            }

            // Fire pre-post event
            LedgerPostRequest logicalPost = new LedgerPostRequest(
                    req.currencyId(), req.actorUuid(), "TRANSFER", req.memo(), req.nonce(),
                    List.of(
                            new LedgerLeg(req.from(), -req.amountMinorUnits(), "transfer debit"),
                            new LedgerLeg(req.to(),    req.amountMinorUnits(), "transfer credit")
                    )
            );
            // Listeners see the transfer as a two-leg post, debit first. A false result vetoes it.
            // The call runs while the database transaction is open and the account locks are held.
            if (!WalletEvents.PRE_POST.invoker().onPrePost(logicalPost)) {
                conn.rollback();
                return TransactionResult.fail("vetoed", "Transaction vetoed by policy");
            }

            // Nonce dedup
            if (req.nonce() != null) {
                // Dedup runs after the veto, so a replay with an already used nonce that still has
                // enough funds returns the original tx id and writes nothing.
                Long existingTxId = findExistingNonce(conn, req.actorUuid(), req.nonce());
                if (existingTxId != null) {
                    conn.rollback();
                    return TransactionResult.ok(existingTxId, "Duplicate nonce — returning existing transaction");
                }
            }

            // Build hash chain
            byte[] prevHash = getLastTxHash(conn);
            byte[] txHash = computeTxHash(prevHash, req.currencyId(), "TRANSFER", req.actorUuid(), req.memo(),
                    -req.amountMinorUnits(), req.amountMinorUnits());

            // Insert transaction header
            long txId = insertTxHeader(conn, req.currencyId(), "TRANSFER", req.actorUuid(),
                    req.memo(), req.nonce(), prevHash, txHash);

            // Leg indexes 0 and 1 match the order of the deltas fed into the hash.
            insertLeg(conn, txId, 0, fromId, -req.amountMinorUnits(), "transfer debit");
            insertLeg(conn, txId, 1, toId,    req.amountMinorUnits(),  "transfer credit");

            // Read old balances before update
            long oldA = readBalance(conn, fromId, req.currencyId());
            // Both reads happen before applyDelta, so oldA equals fromBalance. The new values sent
            // to listeners are computed, not re-read: oldA 100 with amount 30 gives an event of
            // 100 to 70.
            long oldB = readBalance(conn, toId,   req.currencyId());

            // Relative SQL updates with no range check of their own; the overdraft check above is
            // the only guard on the sender's balance.
            applyDelta(conn, fromId, req.currencyId(), -req.amountMinorUnits());
            applyDelta(conn, toId,   req.currencyId(),  req.amountMinorUnits());

            // Events fire only after commit, so listeners never see a transfer that was rolled
            // back, and a listener exception cannot undo the committed rows.
            conn.commit();

            // Fire post-commit and balance-changed events
            WalletEvents.POST_COMMIT.invoker().onPostCommit(logicalPost, txId);
            // Order is the post-commit event, then the sender's balance change, then the
            // receiver's.
            WalletEvents.BALANCE_CHANGED.invoker().onBalanceChanged(fromId, req.currencyId(), oldA, oldA - req.amountMinorUnits());
            WalletEvents.BALANCE_CHANGED.invoker().onBalanceChanged(toId,   req.currencyId(), oldB, oldB + req.amountMinorUnits());

            return TransactionResult.ok(txId, "Transfer complete");
        }
    }

    // ===== Generic Post =====

    @Override
    public TransactionResult post(LedgerPostRequest req) {
        // Unlike transfer, post places no sign or size limit on individual leg deltas; only the
        // zero sum and the overdraft rule constrain them.
        if (req.memo() != null && req.memo().length() > 1024)
            return TransactionResult.fail("memo_too_long", "Memo exceeds 1024 characters");
        // Verify legs sum to zero
        long sum = 0;
        // Legs -50, +30 and +20 sum to 0 and pass. Legs -50 and +40 sum to -10 and fail with that
        // sum in the message.
        for (LedgerLeg leg : req.legs()) sum += leg.deltaMinorUnits();
        if (sum != 0)
            return TransactionResult.fail("non_zero_sum", "Legs must sum to zero (got " + sum + ")");
        // An empty leg list sums to 0 and passes the check above, so it is caught here instead.
        if (req.legs().isEmpty())
            return TransactionResult.fail("no_legs", "At least one leg required");

        // Collect account IDs for lock acquisition
        long[] accountIds = req.legs().stream()
                .mapToLong(l -> l.account().accountId())
                .toArray();

        // One id is passed per leg, so an account used in several legs appears several times in
        // the array handed to acquireOrdered.
        try (var locks = lockManager.acquireOrdered(accountIds)) {
            return doPost(req);
        } catch (SQLException e) {
            return TransactionResult.fail("sql_error", e.getMessage());
        } catch (Exception e) {
            return TransactionResult.fail("lock_error", e.getMessage());
        }
    }

    /**
     * Precondition: the caller holds the locks for every leg account. The currency is checked
     * first, then each leg in turn, then the veto and the nonce, before anything is appended.
     */
    private TransactionResult doPost(LedgerPostRequest req) throws SQLException {
        try (Connection conn = dataSource.getConnection()) {
            conn.setAutoCommit(false);

            Currency currency = loadCurrency(conn, req.currencyId());
            if (currency == null) {
                conn.rollback();
                return TransactionResult.fail("unknown_currency", "Currency not found: " + req.currencyId());
            }
            if (currency.frozen()) {
                conn.rollback();
                return TransactionResult.fail("currency_frozen", "Currency is frozen");
            }

            // Ensure balance rows, check frozen accounts and overdraft
            Map<Long, Long> pendingDebits = new HashMap<>();
            // Frozen, placeholder-row and overdraft checks run per leg in list order; the first
            // failing leg rolls back the whole post.
            for (LedgerLeg leg : req.legs()) {
                long aid = leg.account().accountId();
                if (isAccountFrozen(conn, aid)) {
                    conn.rollback();
                    return TransactionResult.fail("account_frozen", "Account " + aid + " is frozen");
                }
                upsertBalanceRow(conn, aid, req.currencyId());
                // Overdraft check for debits (system accounts are exempt)
                if (leg.deltaMinorUnits() < 0 && !isSystemAccount(conn, aid)) {
                    long bal = readBalance(conn, aid, req.currencyId());
                    // Debits from the same account add up before comparing, because no delta has
                    // been applied yet and bal stays the same. With A at 50 and legs A -30, B +60,
                    // A -30: -30 leaves 20 and passes; the running total -60 leaves -10 and fails
                    // on the third leg.
                    long debits = pendingDebits.merge(aid, leg.deltaMinorUnits(), Long::sum);
                    if (bal + debits < 0) {
                        // Same nonce rule as in doTransfer: a replay that now lacks funds returns
                        // the original transaction instead of failing.
                        Long priorTxId = req.nonce() != null ? findExistingNonce(conn, req.actorUuid(), req.nonce()) : null;
                        conn.rollback();
                        if (priorTxId != null)
                            return TransactionResult.ok(priorTxId, "Duplicate nonce — returning existing transaction");
                        return TransactionResult.fail("insufficient_funds",
                                "Account " + aid + " insufficient funds for debit of " + leg.deltaMinorUnits());
                    }
                }
            }

            // Pre-post event
            if (!WalletEvents.PRE_POST.invoker().onPrePost(req)) {
                conn.rollback();
                return TransactionResult.fail("vetoed", "Transaction vetoed by policy");
            }

            // Nonce dedup
            if (req.nonce() != null) {
                // Unlike the overdraft path, this lookup also covers requests that would still
                // succeed, so a repeated nonce never posts twice.
                Long existingTxId = findExistingNonce(conn, req.actorUuid(), req.nonce());
                if (existingTxId != null) {
                    conn.rollback();
                    return TransactionResult.ok(existingTxId, "Duplicate nonce — returning existing transaction");
                }
            }

            // The hash covers every leg delta in list order, so reordering legs changes the stored
            // tx_hash.
            byte[] prevHash = getLastTxHash(conn);
            long[] deltas   = req.legs().stream().mapToLong(LedgerLeg::deltaMinorUnits).toArray();
            byte[] txHash   = computeTxHash(prevHash, req.currencyId(), req.txType(),
                    req.actorUuid(), req.memo(), deltas);

            long txId = insertTxHeader(conn, req.currencyId(), req.txType(),
                    req.actorUuid(), req.memo(), req.nonce(), prevHash, txHash);

            // Leg index i is the position in the request list, which loadRollbackLegs later uses
            // to order legs.
            for (int i = 0; i < req.legs().size(); i++) {
                LedgerLeg leg = req.legs().get(i);
                insertLeg(conn, txId, i, leg.account().accountId(), leg.deltaMinorUnits(), leg.note());
            }

            // Read old balances then apply deltas
            long[] oldBalances = new long[req.legs().size()];
            // Each read happens just before that leg's delta, so an account used twice reports
            // running values. With A at 100, legs A -10, A -20, B +30 record A as 100 then 90, and
            // the events show 100 to 90 and 90 to 70.
            for (int i = 0; i < req.legs().size(); i++) {
                LedgerLeg leg = req.legs().get(i);
                oldBalances[i] = readBalance(conn, leg.account().accountId(), req.currencyId());
                applyDelta(conn, leg.account().accountId(), req.currencyId(), leg.deltaMinorUnits());
            }

            // Commit precedes every event for the same reason as in doTransfer.
            conn.commit();

            WalletEvents.POST_COMMIT.invoker().onPostCommit(req, txId);
            // One balance event per leg, so an account in two legs gets two events.
            for (int i = 0; i < req.legs().size(); i++) {
                LedgerLeg leg = req.legs().get(i);
                WalletEvents.BALANCE_CHANGED.invoker().onBalanceChanged(
                        leg.account().accountId(), req.currencyId(),
                        oldBalances[i], oldBalances[i] + leg.deltaMinorUnits());
            }

            return TransactionResult.ok(txId, "Posted " + req.txType());
        }
    }

    // ===== Accounts =====

    @Override
    public AccountRef getOrCreatePlayerAccount(UUID playerUuid) {
        // Fast path, valid only for accounts this process has already cached.
        Long cachedId = accountIdCache.get(playerUuid);
        if (cachedId != null) {
            return new AccountRef(cachedId);
        }

        // computeIfAbsent gives every thread the same monitor for one UUID, and synchronising on
        // it makes the lookup and creation below run once at a time per player.
        Object lock = playerAccountLocks.computeIfAbsent(playerUuid, ignored -> new Object());
        synchronized (lock) {
            // Re-checked under the monitor because another thread may have finished creating and
            // caching the account while this one waited.
            cachedId = accountIdCache.get(playerUuid);
            if (cachedId != null) {
                return new AccountRef(cachedId);
            }

            try (Connection conn = dataSource.getConnection()) {
                conn.setAutoCommit(false);
                try {
                    // An account stored by an earlier run but not yet cached is found here; the
                    // commit ends the read transaction before caching it.
                    Long existingId = findPlayerAccountId(conn, playerUuid);
                    if (existingId != null) {
                        conn.commit();
                        cachePlayerAccount(playerUuid, existingId);
                        return new AccountRef(existingId);
                    }

                    // A player row is created with the UUID text as owner and no label.
                    long accountId = createAccountRow(conn, playerUuid.toString(), AccountType.PLAYER, null);
                    // Grant starting balance if configured
                    long grantedAmount = 0;
                    // No grant is made before finaliseSetup, because primaryCurrencyId is still
                    // null then.
                    if (primaryCurrencyId != null) {
                        String startingStr = getMeta(conn, "starting_balance");
                        long starting = 0;
                        if (startingStr != null) {
                            // Unparsable text is logged and treated as 0, which means no grant;
                            // the account is still created.
                            try { starting = Long.parseLong(startingStr); }
                            catch (NumberFormatException e) {
                                WalletMod.LOGGER.warn("Corrupted starting_balance in wallet_meta: {}", startingStr);
                            }
                        }
                        // Only a positive starting value creates balance changes and a MINT
                        // transaction.
                        if (starting > 0) {
                            grantedAmount = starting;
                            upsertBalanceRow(conn, accountId, primaryCurrencyId);
                            // The grant, the MINT header and its legs share this uncommitted
                            // transaction, so a failure later in the block discards all of them
                            // with the new account row.
                            applyDelta(conn, accountId, primaryCurrencyId, starting);
                            // Hash chain entry
                            byte[] prevHash = getLastTxHash(conn);
                            // The hash is taken over the memo text starting_balance and the single
                            // delta starting, not over the stored memo or the legs written below.
                            byte[] txHash   = computeTxHash(prevHash, primaryCurrencyId, "MINT",
                                    null, "starting_balance", starting);
                            long txId = insertTxHeader(conn, primaryCurrencyId, "MINT",
                                    null, "Starting balance for new player", null, prevHash, txHash);
                            // Treasury leg (negative = source)
                            String treasuryIdStr = getMeta(conn, "treasury_account");
                            // With a treasury, the grant is a balanced pair. Starting balance 100
                            // writes treasury -100 and player +100, and the treasury is debited
                            // with no overdraft check, so its balance can go negative.
                            if (treasuryIdStr != null) {
                                long treasuryId = Long.parseLong(treasuryIdStr);
                                upsertBalanceRow(conn, treasuryId, primaryCurrencyId);
                                insertLeg(conn, txId, 0, treasuryId, -starting, "mint source");
                                insertLeg(conn, txId, 1, accountId,   starting, "starting balance");
                                applyDelta(conn, treasuryId, primaryCurrencyId, -starting);
                            } else {
                                // Without a treasury entry, only the player's credit leg is
                                // written.
                                insertLeg(conn, txId, 0, accountId, starting, "starting balance");
                            }
                        }
                    }
                    // Cached only after commit, so the cache never holds an id whose creation was
                    // rolled back.
                    conn.commit();
                    cachePlayerAccount(playerUuid, accountId);
                    // The event reports 0 to the grant because the account row was created just
                    // before the grant.
                    if (grantedAmount > 0) {
                        // Announce the granted starting balance
                        WalletEvents.BALANCE_CHANGED.invoker()
                                .onBalanceChanged(accountId, primaryCurrencyId, 0, grantedAmount);
                    }
                    return new AccountRef(accountId);
                } catch (SQLException e) {
                    // After rolling back, the account is looked up through a new connection. If it
                    // now exists, for example because it was created through another connection,
                    // it is cached and returned instead of failing.
                    conn.rollback();
                    Long existingId = findExistingPlayerAccountId(playerUuid);
                    if (existingId != null) {
                        cachePlayerAccount(playerUuid, existingId);
                        return new AccountRef(existingId);
                    }
                    WalletMod.LOGGER.error("Failed to create player account", e);
                    throw new RuntimeException(e);
                } finally {
                    // Auto-commit is restored whichever way the block exits.
                    conn.setAutoCommit(true);
                }
            } catch (SQLException e) {
                WalletMod.LOGGER.error("Failed to create player account", e);
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public AccountRef getSystemAccount(String label) {
        // The label is trimmed. A null or blank label throws IllegalArgumentException, which the
        // SQLException handler below does not catch.
        String normalizedLabel = normalizeSystemAccountLabel(label);
        // Read-only lookup: returns the lowest matching SYSTEM or MODULE id, or null when none
        // exists or on a logged SQL error. It never creates an account.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT account_id FROM accounts WHERE label=? AND account_type IN ('SYSTEM','MODULE') ORDER BY account_id ASC LIMIT 1"
             )) {
            ps.setString(1, normalizedLabel);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new AccountRef(rs.getLong(1)) : null;
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to look up system account '{}'", label, e);
            return null;
        }
    }

    @Override
    public void setDisplayPreference(UUID playerUuid, String currencyId, DisplayPreference pref) {
        // Upserts one row per player and currency, with booleans stored as 1 or 0. A SQL failure
        // is only logged, so callers cannot tell whether the save succeeded.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO display_prefs(owner_uuid,currency_id,scoreboard_mirror,actionbar,bossbar,updated_at_ms)"
                     + " VALUES(?,?,?,?,?,?) ON CONFLICT(owner_uuid,currency_id) DO UPDATE SET"
                     + " scoreboard_mirror=excluded.scoreboard_mirror,"
                     + " actionbar=excluded.actionbar,"
                     + " bossbar=excluded.bossbar,"
                     + " updated_at_ms=excluded.updated_at_ms"
             )) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, currencyId);
            ps.setInt(3, pref.scoreboardMirror() ? 1 : 0);
            ps.setInt(4, pref.actionbar() ? 1 : 0);
            ps.setInt(5, pref.bossbar() ? 1 : 0);
            ps.setLong(6, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to save display preference", e);
        }
    }

    @Override
    public DisplayPreference getDisplayPreference(UUID playerUuid, String currencyId) {
        // Missing rows and logged SQL errors both fall through to DisplayPreference.DEFAULTS.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT scoreboard_mirror,actionbar,bossbar FROM display_prefs WHERE owner_uuid=? AND currency_id=?"
             )) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, currencyId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return new DisplayPreference(rs.getInt(1) != 0, rs.getInt(2) != 0, rs.getInt(3) != 0);
                }
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to load display preference", e);
        }
        return DisplayPreference.DEFAULTS;
    }

    // ===== Admin =====

    @Override
    public TransactionResult setAccountFrozen(UUID actorUuid, AccountRef account, boolean frozen) {
        // No explicit transaction is opened here: the update and the audit insert run as separate
        // statements on the same connection.
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE accounts SET frozen=? WHERE account_id=?")) {
                ps.setInt(1, frozen ? 1 : 0);
                ps.setLong(2, account.accountId());
                int rows = ps.executeUpdate();
                // An unknown account returns not_found before any audit row is written.
                if (rows == 0) return TransactionResult.fail("not_found", "Account not found");
            }
            // The JSON parameter is built by concatenation, which is valid because the id is a
            // number.
            logAdminAction(conn, actorUuid, frozen ? "FREEZE" : "UNFREEZE",
                    "{\"account_id\":" + account.accountId() + "}");
            return TransactionResult.ok(0, (frozen ? "Frozen" : "Unfrozen") + " account " + account.accountId());
        } catch (SQLException e) {
            return TransactionResult.fail("sql_error", e.getMessage());
        }
    }

    @Override
    public TransactionResult rollbackTransaction(UUID actorUuid, long txId) {
        // The leg accounts are read through a separate connection before any lock is taken, since
        // the lock set must be known first.
        long[] accountIds;
        try {
            accountIds = loadTransactionAccountIds(txId);
        } catch (SQLException e) {
            return TransactionResult.fail("sql_error", e.getMessage());
        }

        // The transaction and its legs are re-read under these locks inside doRollbackTransaction,
        // so its checks use state read under the locks.
        try (var locks = lockManager.acquireOrdered(accountIds)) {
            return doRollbackTransaction(actorUuid, txId);
        } catch (SQLException e) {
            return TransactionResult.fail("sql_error", e.getMessage());
        } catch (Exception e) {
            return TransactionResult.fail("lock_error", e.getMessage());
        }
    }

    // ===== Query helpers =====

    /** Returns the most recent transaction summaries for an account. */
    public List<TxSummary> getRecentTransactions(long accountId, String currencyId, int limit) {
        // Offset 0 means the first page.
        return getRecentTransactions(accountId, currencyId, limit, 0);
    }

    /** Returns recent transaction summaries for an account with pagination. */
    public List<TxSummary> getRecentTransactions(long accountId, String currencyId, int limit, int offset) {
        // Yields one row per leg, so a transaction with two legs on this account shows up twice.
        // Rows are ordered newest tx_id first, and limit 10 with offset 20 returns the third page
        // of ten.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT t.tx_id, t.tx_type, t.memo, t.created_at_ms, tl.delta\n"
                     + "FROM transaction_legs tl\n"
                     + "JOIN transactions t ON t.tx_id = tl.tx_id\n"
                     + "WHERE tl.account_id=? AND t.currency_id=?\n"
                     + "ORDER BY t.tx_id DESC LIMIT ? OFFSET ?"
             )) {
            ps.setLong(1, accountId);
            ps.setString(2, currencyId);
            ps.setInt(3, limit);
            ps.setInt(4, offset);
            try (ResultSet rs = ps.executeQuery()) {
                ArrayList<TxSummary> entries = new ArrayList<>();
                while (rs.next()) {
                    // The delta is this account's leg amount, not the transaction total.
                    entries.add(new TxSummary(
                            rs.getLong(1), rs.getString(2),
                            rs.getString(3), rs.getLong(4), rs.getLong(5)));
                }
                return entries;
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to load recent transactions", e);
            return List.of();
        }
    }

    /** Lightweight transaction summary for history display. */
    public record TxSummary(long txId, String txType, String memo, long createdAtMs, long delta) {}

    /** Audit entry for admin action log display. */
    public record AuditEntry(long auditId, String actorUuid, String action, String paramsJson, long createdAtMs) {}

    @Override
    public Currency getCurrency(String currencyId) {
        // Returns null both for an unknown id and on a logged SQL error.
        try (Connection conn = dataSource.getConnection()) {
            return loadCurrency(conn, currencyId);
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to load currency '{}'", currencyId, e);
            return null;
        }
    }

    @Override
    public List<Currency> listCurrencies() {
        // getObject is checked before getLong because getLong returns 0 for SQL NULL, which would
        // turn an unlimited max supply into 0. A stored supply_model text that SupplyModel does
        // not know throws IllegalArgumentException out of valueOf, which the SQLException handler
        // does not catch.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT currency_id,display_name,symbol,scale,supply_model,max_supply,frozen FROM currencies")) {
            try (ResultSet rs = ps.executeQuery()) {
                List<Currency> result = new ArrayList<>();
                while (rs.next()) {
                    result.add(new Currency(
                            rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4),
                            SupplyModel.valueOf(rs.getString(5)),
                            rs.getObject(6) != null ? rs.getLong(6) : null,
                            rs.getInt(7) != 0));
                }
                return result;
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to list currencies", e);
            return List.of();
        }
    }

    @Override
    public AccountRef createSystemAccount(String label) {
        // Trimming first means " bank" and "bank" share one monitor and resolve to one row.
        String normalizedLabel = normalizeSystemAccountLabel(label);
        Object lock = systemAccountLocks.computeIfAbsent(normalizedLabel, ignored -> new Object());
        synchronized (lock) {
            try (Connection conn = dataSource.getConnection()) {
                conn.setAutoCommit(false);
                try {
                    Long existingId = findSystemAccountId(conn, normalizedLabel);
                    if (existingId != null) {
                        // The commit on the found path only ends the read transaction; nothing was
                        // written.
                        conn.commit();
                        return new AccountRef(existingId);
                    }

                    long id = createAccountRow(conn, null, AccountType.SYSTEM, normalizedLabel);
                    conn.commit();
                    return new AccountRef(id);
                } catch (SQLException e) {
                    conn.rollback();
                    // On failure, the lookup is repeated through a new connection, so a row that
                    // exists despite the error is returned instead of throwing.
                    Long existingId = findExistingSystemAccountId(normalizedLabel);
                    if (existingId != null) {
                        return new AccountRef(existingId);
                    }
                    WalletMod.LOGGER.error("Failed to create system account '{}'", normalizedLabel, e);
                    throw new RuntimeException(e);
                } finally {
                    conn.setAutoCommit(true);
                }
            } catch (SQLException e) {
                WalletMod.LOGGER.error("Failed to create system account '{}'", normalizedLabel, e);
                throw new RuntimeException(e);
            }
        }
    }

    /** Freezes or unfreezes a whole currency. Logs to admin_audit. */
    public TransactionResult setCurrencyFrozen(UUID actorUuid, String currencyId, boolean frozen) {
        // doTransfer and doPost refuse a currency while this flag is set. The update and the audit
        // insert run as separate statements, as in setAccountFrozen.
        try (Connection conn = dataSource.getConnection()) {
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE currencies SET frozen=? WHERE currency_id=?")) {
                ps.setInt(1, frozen ? 1 : 0);
                ps.setString(2, currencyId);
                int rows = ps.executeUpdate();
                if (rows == 0) return TransactionResult.fail("not_found", "Currency not found: " + currencyId);
            }
            // Double quotes in the id are backslash-escaped, so a"b is logged as
            // {"currency_id":"a\"b"}.
            logAdminAction(conn, actorUuid, frozen ? "FREEZE_CURRENCY" : "UNFREEZE_CURRENCY",
                    "{\"currency_id\":\"" + currencyId.replace("\"", "\\\"") + "\"}");
            return TransactionResult.ok(0, (frozen ? "Frozen" : "Unfrozen") + " currency " + currencyId);
        } catch (SQLException e) {
            return TransactionResult.fail("sql_error", e.getMessage());
        }
    }

    /** Updates the supply model and optional max supply for an existing unsealed currency. */
    public TransactionResult updateCurrencySupply(String currencyId, SupplyModel model, Long maxSupply) {
        // The WHERE clause matches only unsealed rows, so a missing id and an already sealed
        // currency both update 0 rows and share the not_found result.
        try (Connection conn = dataSource.getConnection()) {
            conn.setAutoCommit(false);
            try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE currencies SET supply_model=?, max_supply=? WHERE currency_id=? AND sealed_at_ms IS NULL")) {
                ps.setString(1, model.name());
                // Null is stored as SQL NULL, which the readers map back to null.
                if (maxSupply != null) ps.setLong(2, maxSupply);
                else                  ps.setNull(2, Types.INTEGER);
                ps.setString(3, currencyId);
                int rows = ps.executeUpdate();
                if (rows == 0) {
                    conn.rollback();
                    return TransactionResult.fail("not_found", "Currency not found or already sealed: " + currencyId);
                }
            }
            conn.commit();
            return TransactionResult.ok(0, "Supply model updated for " + currencyId);
        } catch (SQLException e) {
            return TransactionResult.fail("sql_error", e.getMessage());
        }
    }

    /** Returns recent admin audit log entries. */
    public List<AuditEntry> readAdminAudit(int limit) {
        // Newest entries come first, ordered by audit_id, not by timestamp.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT audit_id, actor_uuid, action, params_json, created_at_ms FROM admin_audit ORDER BY audit_id DESC LIMIT ?"
             )) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                ArrayList<AuditEntry> entries = new ArrayList<>();
                while (rs.next()) {
                    entries.add(new AuditEntry(
                            rs.getLong(1), rs.getString(2),
                            rs.getString(3), rs.getString(4), rs.getLong(5)));
                }
                return entries;
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to read admin audit", e);
            return List.of();
        }
    }

    // ===== Private helpers =====

    private TransactionResult doRollbackTransaction(UUID actorUuid, long txId) throws SQLException {
        // Works in two passes over the original legs: first every leg is checked (frozen account,
        // overdraft), then the reversal is written, so a failed check leaves only the uncommitted
        // placeholder rows, which are rolled back.
        try (Connection conn = dataSource.getConnection()) {
            conn.setAutoCommit(false);
            try {
                // Load original transaction
                try (PreparedStatement ps = conn.prepareStatement(
                        "SELECT reversed_by FROM transactions WHERE tx_id=?")) {
                    ps.setLong(1, txId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (!rs.next()) {
                            conn.rollback();
                            return TransactionResult.fail("not_found", "Transaction not found");
                        }
                        // A non-null reversed_by marks an earlier reversal, so each transaction
                        // can be reversed only once.
                        if (rs.getObject(1) != null) {
                            conn.rollback();
                            return TransactionResult.fail("already_reversed", "Already reversed by tx " + rs.getLong(1));
                        }
                    }
                }
                String currencyId;
                // The currency is read in a second query; the row was seen above in the same
                // transaction, and this reports not_found if it is missing now.
                try (PreparedStatement ps = conn.prepareStatement(
                        "SELECT currency_id FROM transactions WHERE tx_id=?")) {
                    ps.setLong(1, txId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (!rs.next()) {
                            conn.rollback();
                            return TransactionResult.fail("not_found", "Transaction disappeared during rollback");
                        }
                        currencyId = rs.getString(1);
                    }
                }
                // Load original legs
                List<RollbackLeg> originalLegs = loadRollbackLegs(conn, txId);
                // A header with no legs is refused rather than writing an empty reversal.
                if (originalLegs.isEmpty()) {
                    conn.rollback();
                    return TransactionResult.fail("invalid_transaction", "Transaction has no ledger legs");
                }

                for (RollbackLeg leg : originalLegs) {
                    long reversalDelta = -leg.delta();
                    upsertBalanceRow(conn, leg.accountId(), currencyId);
                    if (isAccountFrozen(conn, leg.accountId())) {
                        conn.rollback();
                        return TransactionResult.fail("account_frozen", "Rollback blocked by frozen account " + leg.accountId());
                    }
                    // Only legs that the reversal debits are checked, each on its own against the
                    // current balance. If the original credited a player +40 and the player now
                    // holds 30, the reversal's -40 leaves -10 and fails; system and module
                    // accounts are exempt.
                    if (reversalDelta < 0 && !isSystemAccount(conn, leg.accountId())) {
                        long balance = readBalance(conn, leg.accountId(), currencyId);
                        if (balance + reversalDelta < 0) {
                            conn.rollback();
                            return TransactionResult.fail("insufficient_funds", "Rollback would overdraw account " + leg.accountId());
                        }
                    }
                }

                // The reversal hash is fed currency, type, actor and memo only; no deltas are
                // passed, so the varargs array is empty.
                byte[] prevHash = getLastTxHash(conn);
                byte[] txHash = computeTxHash(prevHash, currencyId, "REVERSAL", actorUuid,
                        "Reversal of tx " + txId);
                // The reversal carries no nonce, so findExistingNonce never matches it.
                long reversalId = insertTxHeader(conn, currencyId, "REVERSAL", actorUuid,
                        "Reversal of tx " + txId, null, prevHash, txHash);

                // Reversal legs keep the original leg indexes and negated deltas, and each note is
                // prefixed with the original note.
                for (RollbackLeg leg : originalLegs) {
                    long reversalDelta = -leg.delta();
                    insertLeg(conn, reversalId, leg.legIndex(), leg.accountId(),
                            reversalDelta, "reversal of: " + leg.note());
                    applyDelta(conn, leg.accountId(), currencyId, reversalDelta);
                }

                // Linking the original to its reversal makes a second rollback of the same
                // transaction return already_reversed.
                try (PreparedStatement ps = conn.prepareStatement(
                        "UPDATE transactions SET reversed_by=? WHERE tx_id=?")) {
                    ps.setLong(1, reversalId);
                    ps.setLong(2, txId);
                    ps.executeUpdate();
                }

                // The audit row shares this transaction, so it is committed or rolled back
                // together with the reversal.
                logAdminAction(conn, actorUuid, "ROLLBACK",
                        "{\"original_tx\":" + txId + ",\"reversal_tx\":" + reversalId + "}");
                conn.commit();
                return TransactionResult.ok(reversalId, "Reversed transaction " + txId);
            } catch (SQLException e) {
                // Rethrown after rollback, so rollbackTransaction turns the error into sql_error.
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        }
    }

    /**
     * A nonce is unique only per actor, so the same nonce text from two actors gives two separate
     * transactions. When several rows match, the first row the query returns wins.
     */
    private static Long findExistingNonce(Connection conn, UUID actorUuid, String nonce) throws SQLException {
        // Null actors need the IS NULL query because SQL comparison with = NULL never matches a
        // row.
        if (actorUuid != null) {
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT tx_id FROM transactions WHERE actor_uuid=? AND nonce=?")) {
                ps.setString(1, actorUuid.toString());
                ps.setString(2, nonce);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? rs.getLong(1) : null;
                }
            }
        } else {
            // Transactions without an actor
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT tx_id FROM transactions WHERE actor_uuid IS NULL AND nonce=?")) {
                ps.setString(1, nonce);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? rs.getLong(1) : null;
                }
            }
        }
    }

    /**
     * ON CONFLICT DO NOTHING leaves an existing balance as it is, and a new row starts at 0 so
     * applyDelta's UPDATE has a row to change.
     */
    private static void upsertBalanceRow(Connection conn, long accountId, String currencyId) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO balances(account_id,currency_id,balance,updated_at_ms) VALUES(?,?,0,?) ON CONFLICT(account_id,currency_id) DO NOTHING"
        )) {
            ps.setLong(1, accountId);
            ps.setString(2, currencyId);
            ps.setLong(3, System.currentTimeMillis());
            ps.executeUpdate();
        }
    }

    /**
     * A missing row reads as 0, the same value that upsertBalanceRow inserts.
     */
    private static long readBalance(Connection conn, long accountId, String currencyId) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT balance FROM balances WHERE account_id=? AND currency_id=?"
        )) {
            ps.setLong(1, accountId);
            ps.setString(2, currencyId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : 0;
            }
        }
    }

    /**
     * The delta is added in SQL, so the result is based on the value in the row. There is no range
     * or overdraft check here; callers do those before calling.
     */
    private static void applyDelta(Connection conn, long accountId, String currencyId, long delta) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "UPDATE balances SET balance=balance+?, updated_at_ms=? WHERE account_id=? AND currency_id=?"
        )) {
            ps.setLong(1, delta);
            ps.setLong(2, System.currentTimeMillis());
            ps.setLong(3, accountId);
            ps.setString(4, currencyId);
            ps.executeUpdate();
        }
    }

    /**
     * A null actor is stored as SQL NULL, which findExistingNonce matches with IS NULL.
     * created_at_ms is set here, not by the caller.
     */
    private static long insertTxHeader(Connection conn, String currencyId, String txType,
            UUID actorUuid, String memo, String nonce, byte[] prevHash, byte[] txHash) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO transactions(currency_id,tx_type,actor_uuid,memo,nonce,created_at_ms,prev_hash,tx_hash) VALUES(?,?,?,?,?,?,?,?)",
                Statement.RETURN_GENERATED_KEYS
        )) {
            ps.setString(1, currencyId);
            ps.setString(2, txType);
            ps.setString(3, actorUuid != null ? actorUuid.toString() : null);
            ps.setString(4, memo);
            ps.setString(5, nonce);
            ps.setLong(6, System.currentTimeMillis());
            ps.setBytes(7, prevHash);
            ps.setBytes(8, txHash);
            ps.executeUpdate();
            // The new tx_id comes from the generated keys; rs.next() is called without checking
            // its result.
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    /**
     * Writes one leg; the balance change is made separately through applyDelta.
     */
    private static void insertLeg(Connection conn, long txId, int legIndex, long accountId, long delta, String note) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO transaction_legs(tx_id,leg_index,account_id,delta,note) VALUES(?,?,?,?,?)"
        )) {
            ps.setLong(1, txId);
            ps.setInt(2, legIndex);
            ps.setLong(3, accountId);
            ps.setLong(4, delta);
            ps.setString(5, note);
            ps.executeUpdate();
        }
    }

    /**
     * System accounts pass a null owner, and player accounts pass a null label. The id generated
     * by the database is returned.
     */
    private static long createAccountRow(Connection conn, String ownerUuid, AccountType type, String label) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO accounts(owner_uuid,account_type,label,created_at_ms) VALUES(?,?,?,?)",
                Statement.RETURN_GENERATED_KEYS
        )) {
            ps.setString(1, ownerUuid);
            ps.setString(2, type.name());
            ps.setString(3, label);
            ps.setLong(4, System.currentTimeMillis());
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    /**
     * An account id with no row reads as not frozen.
     */
    private static boolean isAccountFrozen(Connection conn, long accountId) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT frozen FROM accounts WHERE account_id=?"
        )) {
            ps.setLong(1, accountId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) != 0;
            }
        }
    }

    /**
     * MODULE accounts share the SYSTEM overdraft exemption. An unknown id returns false, so its
     * debits still face the overdraft check.
     */
    private static boolean isSystemAccount(Connection conn, long accountId) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT account_type FROM accounts WHERE account_id=?"
        )) {
            ps.setLong(1, accountId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return false;
                String type = rs.getString(1);
                return "SYSTEM".equals(type) || "MODULE".equals(type);
            }
        }
    }

    /**
     * Returns null when no row matches. max_supply goes through the same getObject check as in
     * listCurrencies, so SQL NULL stays null.
     */
    private static Currency loadCurrency(Connection conn, String currencyId) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT currency_id,display_name,symbol,scale,supply_model,max_supply,frozen FROM currencies WHERE currency_id=?"
        )) {
            ps.setString(1, currencyId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                return new Currency(
                        rs.getString(1), rs.getString(2), rs.getString(3),
                        rs.getInt(4), SupplyModel.valueOf(rs.getString(5)),
                        rs.getObject(6) != null ? rs.getLong(6) : null,
                        rs.getInt(7) != 0
                );
            }
        }
    }

    /**
     * The chain tail is the row with the highest tx_id, whatever its currency or creation time.
     */
    private static byte[] getLastTxHash(Connection conn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT tx_hash FROM transactions ORDER BY tx_id DESC LIMIT 1"
        ); ResultSet rs = ps.executeQuery()) {
            // 32 bytes is the length of a SHA-256 digest, so the first transaction's prev_hash is
            // as long as every later one.
            return rs.next() ? rs.getBytes(1) : new byte[32]; // zeros for genesis
        }
    }

    /**
     * Returns null for a missing key, and callers treat that as not configured.
     */
    private static String getMeta(Connection conn, String key) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT v FROM wallet_meta WHERE k=?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Upsert: an existing key is overwritten instead of raising a conflict.
     */
    private static void setMeta(Connection conn, String key, String value) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO wallet_meta(k,v) VALUES(?,?) ON CONFLICT(k) DO UPDATE SET v=excluded.v")) {
            ps.setString(1, key);
            ps.setString(2, value);
            ps.executeUpdate();
        }
    }

    /**
     * Uses the caller's connection, so the audit row joins whatever transaction is open on it. A
     * null actor is stored as SQL NULL.
     */
    private static void logAdminAction(Connection conn, UUID actorUuid, String action, String paramsJson) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO admin_audit(actor_uuid,action,params_json,created_at_ms) VALUES(?,?,?,?)"
        )) {
            ps.setString(1, actorUuid != null ? actorUuid.toString() : null);
            ps.setString(2, action);
            ps.setString(3, paramsJson);
            ps.setLong(4, System.currentTimeMillis());
            ps.executeUpdate();
        }
    }

    /** Computes SHA-256(prev_hash || canonical_bytes). canonical = currencyId||txType||actorUuid||memo||deltas. */
    private static byte[] computeTxHash(byte[] prevHash, String currencyId, String txType,
            UUID actorUuid, String memo, long... deltas) {
        // SHA-256 is a required algorithm in every Java platform, so the NoSuchAlgorithmException
        // branch is not expected to run.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // A null prevHash adds no bytes; callers here always pass the result of getLastTxHash.
            if (prevHash != null) md.update(prevHash);
            md.update(currencyId.getBytes(StandardCharsets.UTF_8));
            md.update(txType.getBytes(StandardCharsets.UTF_8));
            // A null actor or memo contributes no bytes, and no separators are written between
            // fields.
            if (actorUuid != null) md.update(actorUuid.toString().getBytes(StandardCharsets.UTF_8));
            if (memo != null)      md.update(memo.getBytes(StandardCharsets.UTF_8));
            for (long d : deltas) {
                byte[] buf = new byte[8];
                // Each delta is written as 8 big-endian bytes: 258 becomes 00 00 00 00 00 00 01
                // 02, and -1 becomes eight 0xFF bytes.
                for (int i = 0; i < 8; i++) buf[7 - i] = (byte) (d >>> (i * 8));
                md.update(buf);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only player accounts resolved by this instance are cached, so this returns null for anything
     * else without querying the database.
     */
    public Long getCachedAccountId(UUID playerUuid) {
        return accountIdCache.get(playerUuid);
    }

    /**
     * Same limits as getCachedAccountId: system accounts are never in this map.
     */
    public UUID getCachedAccountOwner(long accountId) {
        return accountOwnerCache.get(accountId);
    }

    /**
     * Both maps are written together so each lookup direction agrees with the other.
     */
    private void cachePlayerAccount(UUID playerUuid, long accountId) {
        accountIdCache.put(playerUuid, accountId);
        accountOwnerCache.put(accountId, playerUuid);
    }

    /**
     * SQL errors are swallowed and return null, so the caller falls through to logging and
     * throwing its original error.
     */
    private Long findExistingPlayerAccountId(UUID playerUuid) {
        try (Connection conn = dataSource.getConnection()) {
            return findPlayerAccountId(conn, playerUuid);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Same error handling as findExistingPlayerAccountId, used by createSystemAccount's recovery
     * path.
     */
    private Long findExistingSystemAccountId(String label) {
        try (Connection conn = dataSource.getConnection()) {
            return findSystemAccountId(conn, label);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Trimming before use means surrounding whitespace never takes part in lookup, creation or the
     * lock key.
     */
    private static String normalizeSystemAccountLabel(String label) {
        if (label == null || label.isBlank()) {
            throw new IllegalArgumentException("System account label must not be blank");
        }
        return label.trim();
    }

    /**
     * An account that appears in several legs appears several times here, matching what post
     * passes to the lock manager. A transaction with no legs gives an empty array.
     */
    private long[] loadTransactionAccountIds(long txId) throws SQLException {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT account_id FROM transaction_legs WHERE tx_id=? ORDER BY leg_index")) {
            ps.setLong(1, txId);
            try (ResultSet rs = ps.executeQuery()) {
                List<Long> accountIds = new ArrayList<>();
                while (rs.next()) {
                    accountIds.add(rs.getLong(1));
                }
                return accountIds.stream().mapToLong(Long::longValue).toArray();
            }
        }
    }

    /**
     * Legs come back in leg_index order, the order they were posted in.
     */
    private static List<RollbackLeg> loadRollbackLegs(Connection conn, long txId) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT leg_index, account_id, delta, note FROM transaction_legs WHERE tx_id=? ORDER BY leg_index")) {
            ps.setLong(1, txId);
            try (ResultSet rs = ps.executeQuery()) {
                List<RollbackLeg> legs = new ArrayList<>();
                while (rs.next()) {
                    legs.add(new RollbackLeg(rs.getInt(1), rs.getLong(2), rs.getLong(3), rs.getString(4)));
                }
                return legs;
            }
        }
    }

    /**
     * Only PLAYER rows match, so a SYSTEM account with the same owner text is ignored.
     */
    private static Long findPlayerAccountId(Connection conn, UUID playerUuid) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT account_id FROM accounts WHERE owner_uuid=? AND account_type='PLAYER'")) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        }
    }

    /**
     * Matches on the exact label, taking the lowest SYSTEM or MODULE account id when several share
     * it.
     */
    private static Long findSystemAccountId(Connection conn, String label) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT account_id FROM accounts WHERE label=? AND account_type IN ('SYSTEM','MODULE') ORDER BY account_id ASC LIMIT 1")) {
            ps.setString(1, label);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        }
    }

    /**
     * One original leg as read for a reversal; delta is the original sign, which the reversal
     * negates.
     */
    private record RollbackLeg(int legIndex, long accountId, long delta, String note) {}
}
