package com.wallet.api;

/**
 * Type of account in the wallet system.
 */
public enum AccountType {
    /**
     * Linked to a Minecraft UUID through getOrCreatePlayerAccount.
     */
    PLAYER,        // Player account linked to Minecraft UUID
    SYSTEM,        // System account (not tied to a player/entity)
    /**
     * Holds locked funds, such as an active wager.
     */
    ESCROW,        // Escrow account for locking funds
    MODULE         // Module-specific account
}
