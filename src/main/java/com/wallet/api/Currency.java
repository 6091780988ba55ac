package com.wallet.api;

/**
 * Represents a currency in the wallet system.
 */
public record Currency(
    String currencyId,
    String displayName,
    String symbol,
    int scale,
    SupplyModel supplyModel,
    Long maxSupplyMinorUnits,
    boolean frozen
) {
}
