/*
 * Carries the outcome of a poker action: whether it succeeded, a short code that is "ok" for every
 * success, and a message for the player.
 */
package com.wallet.poker;

public record PokerActionResult(boolean success, String code, String message) {
    public static PokerActionResult ok(String message) {
        return new PokerActionResult(true, "ok", message);
    }

    public static PokerActionResult fail(String code, String message) {
        return new PokerActionResult(false, code, message);
    }
}
