package com.wallet.api;

import org.jetbrains.annotations.Nullable;

/**
 * Result of a ledger transaction operation.
 *
 * @param txId Transaction ID if successful, null on failure.
 */
public record TransactionResult(
    boolean success,
    String code,
    String message,
    @Nullable Long txId
) {
    /**
     * A successful result always carries a txId and the code "ok".
     */
    public static TransactionResult ok(long txId, String message) {
        return new TransactionResult(true, "ok", message, txId);
    }

    /**
     * A failed result never carries a txId; callers must check success before reading it.
     */
    public static TransactionResult fail(String code, String message) {
        return new TransactionResult(false, code, message, null);
    }
}
