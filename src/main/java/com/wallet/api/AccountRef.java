package com.wallet.api;

/**
 * Reference to an account by internal ID.
 */
public record AccountRef(long accountId) {
}
