package com.wallet.api;

/**
 * Supply model for a currency.
 */
public enum SupplyModel {
    /**
     * Minting is limited by the currency's maximum supply.
     */
    CAPPED,           // Capped: minting limited by the maximum supply
    UNCAPPED,         // Uncapped: minting not limited
    /**
     * No minting is allowed at all.
     */
    DISABLED_MINT     // Disabled mint: no minting
}
