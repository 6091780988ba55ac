package com.wallet.api;

/**
 * One leg of a double-entry ledger transaction.
 */
public record LedgerLeg(
    AccountRef account,
    long deltaMinorUnits,
    String note
) {
}
