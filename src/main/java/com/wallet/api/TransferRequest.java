package com.wallet.api;

import java.util.UUID;

/**
 * Request to move an amount of one currency from one account to another.
 */
public record TransferRequest(
    String currencyId,
    UUID actorUuid,
    AccountRef from,
    AccountRef to,
    long amountMinorUnits,
    String memo,
    String nonce
) {
}
