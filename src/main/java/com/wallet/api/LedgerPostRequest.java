package com.wallet.api;

import java.util.List;
import java.util.UUID;

/**
 * Request to post a double-entry ledger transaction.
 */
public record LedgerPostRequest(
    String currencyId,
    UUID actorUuid,
    String txType,
    String memo,
    String nonce,
    List<LedgerLeg> legs
) {
}
