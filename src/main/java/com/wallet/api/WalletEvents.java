package com.wallet.api;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Fabric API events for wallet operations.
 *
 * <p>Three events are available:</p>
 * <ul>
 *   <li>{@link #PRE_POST} — fired before a transaction commits; return {@code false}
 *       to veto the transaction.</li>
 *   <li>{@link #POST_COMMIT} — fired after a transaction commits.</li>
 *   <li>{@link #BALANCE_CHANGED} — fired when an account balance changes.</li>
 * </ul>
 *
 * <p>{@link #PRE_POST} listeners are synchronous and run on the caller thread.
 */
public final class WalletEvents {

    private WalletEvents() {}

    // ── PRE_POST ──────────────────────────────────────────────────────────────

    /** Called before a transaction commits. Return {@code false} to veto. */
    @FunctionalInterface
    public interface PrePost {
        /**
         * Called before the double-entry legs are committed.
         *
         * @param request the full ledger post request (read-only)
         * @return {@code true} to allow, {@code false} to reject the transaction
         */
        boolean onPrePost(LedgerPostRequest request);
    }

    /** Fires for each registered pre-post listener before committing. */
    public static final Event<PrePost> PRE_POST =
        EventFactory.createArrayBacked(PrePost.class, listeners -> request -> {
            // Listeners run in registration order and stop at the first veto, so listeners after a
            // rejecting one are never called for that request.
            for (var l : listeners) {
                if (!l.onPrePost(request)) return false;
            }
            // With no listeners registered, every request is allowed.
            return true;
        });

    // ── POST_COMMIT ───────────────────────────────────────────────────────────

    /** Called after a transaction commits successfully. */
    @FunctionalInterface
    public interface PostCommit {
        /**
         * @param request  the ledger post request that was executed
         * @param txId     the transaction ID assigned by the ledger
         */
        void onPostCommit(LedgerPostRequest request, long txId);
    }

    /** Fires for each registered post-commit listener after commit. */
    public static final Event<PostCommit> POST_COMMIT =
        EventFactory.createArrayBacked(PostCommit.class, listeners -> (request, txId) -> {
            // Every listener is called; none can stop the others, and the transaction is already
            // committed by then.
            for (var l : listeners) l.onPostCommit(request, txId);
        });

    // ── BALANCE_CHANGED ───────────────────────────────────────────────────────

    /** Called when an account balance changes. */
    @FunctionalInterface
    public interface BalanceChanged {
        /**
         * @param accountId   the account whose balance changed
         * @param currencyId  the currency of the changed balance
         * @param oldBalance  balance before this transaction
         * @param newBalance  balance after this transaction
         */
        void onBalanceChanged(long accountId, String currencyId, long oldBalance, long newBalance);
    }

    /** Fires for each registered balance-changed listener. */
    public static final Event<BalanceChanged> BALANCE_CHANGED =
        EventFactory.createArrayBacked(BalanceChanged.class, listeners -> (accountId, currencyId, oldBalance, newBalance) -> {
            // Every listener is called with the balance before and after the transaction, so a
            // change of 100 to 250 arrives as oldBalance 100, newBalance 250.
            for (var l : listeners) l.onBalanceChanged(accountId, currencyId, oldBalance, newBalance);
        });
}
