/*
 * Immutable description of one blackjack action against a table, identified by its UUID. The
 * factory methods fill unused fields with fixed defaults: seatIndex is -1 except for SIT, amount
 * is 0 except for PLACE_BET and SET_SIDE_BET, and sideBetType is set only by setSideBet.
 * Construction rejects a null action or a null table id.
 */
package com.wallet.blackjack;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Typed blackjack action target.
 */
public record BlackjackIntent(
        Action action,
        UUID tableId,
        int seatIndex,
        long amount,
        @Nullable SideBetType sideBetType
) {

    /**
     * Only action and tableId are required. seatIndex, amount and sideBetType are not checked
     * against the chosen action.
     */
    public BlackjackIntent {
        Objects.requireNonNull(action, "action");
        Objects.requireNonNull(tableId, "tableId");
    }

    public static BlackjackIntent sit(UUID tableId, int seatIndex) {
        return new BlackjackIntent(Action.SIT, tableId, seatIndex, 0, null);
    }

    public static BlackjackIntent placeBet(UUID tableId, long amount) {
        // Every factory except sit uses -1 as the seat index.
        return new BlackjackIntent(Action.PLACE_BET, tableId, -1, amount, null);
    }

    public static BlackjackIntent setSideBet(UUID tableId, SideBetType type, long amount) {
        return new BlackjackIntent(Action.SET_SIDE_BET, tableId, -1, amount, type);
    }

    public static BlackjackIntent lockBets(UUID tableId) {
        return new BlackjackIntent(Action.LOCK_BETS, tableId, -1, 0, null);
    }

    public static BlackjackIntent hit(UUID tableId) {
        return new BlackjackIntent(Action.HIT, tableId, -1, 0, null);
    }

    public static BlackjackIntent stand(UUID tableId) {
        return new BlackjackIntent(Action.STAND, tableId, -1, 0, null);
    }

    public static BlackjackIntent doubleDown(UUID tableId) {
        return new BlackjackIntent(Action.DOUBLE_DOWN, tableId, -1, 0, null);
    }

    public static BlackjackIntent split(UUID tableId) {
        return new BlackjackIntent(Action.SPLIT, tableId, -1, 0, null);
    }

    public static BlackjackIntent leave(UUID tableId) {
        return new BlackjackIntent(Action.LEAVE, tableId, -1, 0, null);
    }

    @Nullable
    public SideBetType sideBetType() {
        return sideBetType;
    }

    public enum Action {
        SIT,
        PLACE_BET,
        SET_SIDE_BET,
        LOCK_BETS,
        HIT,
        STAND,
        DOUBLE_DOWN,
        SPLIT,
        LEAVE
    }
}
