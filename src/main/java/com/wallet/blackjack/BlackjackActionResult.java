/*
 * Enum with three outcomes for a blackjack action: rejected, keep open, close.
 */
package com.wallet.blackjack;

public enum BlackjackActionResult {
    REJECTED,
    KEEP_OPEN,
    CLOSE
}
