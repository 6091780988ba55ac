/*
 * Runs at most one roulette session per table. Each session holds its own engine and is indexed
 * both by session id and by table id. Client intents place bets and start spins; a spin collects
 * the stake, records it in the recovery ledger and only then starts the engine. Each tick that
 * moves the engine from SPINNING to RESULT pays out once and clears the liability. Disconnects,
 * table cancels and server shutdown refund any recorded stake before releasing the session.
 * Releasing drops the session from both maps and tears down the table display.
 */
package com.wallet.roulette;

import com.wallet.WalletMod;
import com.wallet.api.TransactionResult;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.common.CasinoRewardMode;
import com.wallet.common.ItemSettlement;
import com.wallet.common.OverflowChestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * An open session sits in both maps under its own ids; releaseSession is the one place that takes
 * it out of both, and it also sets the released flag that the lookups check.
 */
public final class RouletteSessionManager {

    /**
     * Candidate chip sizes, filtered against the table's maximum bet by chipChoices.
     */
    private static final long[] CHIP_PRESETS = {1, 5, 10, 25};

    private final RouletteWalletHelper walletHelper = new RouletteWalletHelper();
    private final Map<UUID, SessionHandle> sessionsById = new HashMap<>();
    /**
     * Holds one session per table id; openSession releases a previous IDLE session before it puts
     * the new one here.
     */
    private final Map<UUID, SessionHandle> sessionsByTableId = new HashMap<>();

    @Nullable
    public SessionHandle openSession(class_3222 player, RouletteTableBlockEntity table) {
        // A table whose world is not a class_3218 gets no session, and the caller receives null.
        if (!(table.method_10997() instanceof class_3218 world)) {
            return null;
        }

        SessionHandle existing = sessionsByTableId.get(table.getTableId());
        if (existing != null) {
            // When the same player reopens, the existing session is returned with its live player
            // refreshed, so pending bets and any collected stake carry over.
            if (existing.playerUuid.equals(player.method_5667())) {
                existing.updateLivePlayer(player);
                return existing;
            }
            // Another player's session blocks the table while its engine is not IDLE; once it is
            // IDLE it is released and replaced.
            if (existing.engine.getPhase() != RouletteEngine.Phase.IDLE) {
                return null;
            }
            releaseSession(existing);
        }

        // The engine is built from the table's currency, bet limits and reward mode as they read
        // at this moment, and the session also keeps the level it was opened on.
        SessionHandle created = new SessionHandle(
                this,
                UUID.randomUUID(),
                table.getTableId(),
                player.method_5667(),
                world,
                RouletteTableRef.of(world, table.method_11016()),
                new RouletteEngine(table.getCurrencyId(), table.getMinBet(), table.getMaxBet(), table.getRewardMode())
        );
        // The live player must be set before anything resolves an overflow context, because
        // buildOverflowContext reads the world from it.
        created.updateLivePlayer(player);
        sessionsById.put(created.sessionId, created);
        sessionsByTableId.put(created.tableId, created);
        return created;
    }

    /**
     * Meant to run once per table tick. It advances the engine one step and compares the phase
     * from before the step with the phase after it.
     */
    public void tick(RouletteTableBlockEntity table) {
        SessionHandle session = sessionsByTableId.get(table.getTableId());
        if (session == null || session.released) {
            return;
        }

        RouletteEngine.Phase before = session.engine.getPhase();
        session.engine.tick();
        RouletteEngine.Phase after = session.engine.getPhase();

        // Settlement fires only on the SPINNING to RESULT edge, so each spin is paid once.
        // Settlement runs before the announcement so that the chat summary can include any
        // settlement error it stored.
        if (before == RouletteEngine.Phase.SPINNING && after == RouletteEngine.Phase.RESULT) {
            settleResolvedSpin(session);
            announceResolvedSpin(session);
        }

        // The visual snapshot goes to nearby clients only when the table has no display of its
        // own. It is sent on every tick while spinning or showing a result, and otherwise only
        // when the phase changes.
        if (!table.hasDisplay() && (
                after == RouletteEngine.Phase.SPINNING
                        || after == RouletteEngine.Phase.RESULT
                        || before != after
        )) {
            RouletteNetworking.broadcastVisualSnapshot(table, visualSnapshot(session));
        }

        // A companion UI gets the full snapshot under the same timing rule, and only while a live
        // player is attached.
        if (session.uiMode == UiMode.COMPANION
                && session.livePlayer != null
                && (after == RouletteEngine.Phase.SPINNING || after == RouletteEngine.Phase.RESULT || before != after)) {
            RouletteNetworking.sendSnapshot(session);
        }

        // Deferred cleanup: a session whose UI was closed mid-spin has uiMode NONE, so it is
        // released here once its engine returns to IDLE.
        if (after == RouletteEngine.Phase.IDLE && session.uiMode == UiMode.NONE) {
            releaseSession(session);
        }
    }

    @Nullable
    public SessionHandle findSessionByTableAndPlayer(UUID tableId, UUID playerUuid) {
        SessionHandle session = sessionsByTableId.get(tableId);
        if (session == null || session.released) {
            return null;
        }
        if (!session.playerUuid.equals(playerUuid)) {
            return null;
        }
        return session;
    }

    /**
     * When a stake is recorded it goes through the refund path, which also cancels the engine. The
     * cleared visual and the companion close message are sent before the release, while the
     * session still holds its live player.
     */
    public void cancelTable(RouletteTableBlockEntity table, String reason) {
        SessionHandle session = sessionsByTableId.get(table.getTableId());
        if (session == null) {
            return;
        }

        if (session.liabilityRecorded) {
            recoverInterruptedSession(session, reason);
        } else {
            session.engine.cancel();
        }
        if (!table.hasDisplay()) {
            RouletteNetworking.broadcastVisualSnapshot(table, clearedVisualSnapshot(session));
        }
        closeUiIfNeeded(session, reason);
        releaseSession(session);
    }

    /**
     * A recorded stake whose player is still present is settled by its own spin, or refunded
     * directly when cancelled, so outstanding recovery leaves it alone.
     */
    public boolean settlesItself(UUID tableId) {
        SessionHandle session = sessionsByTableId.get(tableId);
        class_3222 player = session == null ? null : session.livePlayer;
        return session != null && session.liabilityRecorded
                && player != null && !player.method_14239() && !player.method_31481();
    }

    public void onPlayerDisconnect(class_3222 player) {
        // Owned sessions are gathered first because releaseSession removes entries from
        // sessionsById, which cannot be done while iterating its values.
        List<SessionHandle> ownedSessions = new ArrayList<>();
        for (SessionHandle session : sessionsById.values()) {
            if (session.playerUuid.equals(player.method_5667())) {
                ownedSessions.add(session);
            }
        }

        for (SessionHandle session : ownedSessions) {
            // With the live player cleared, chip and item refunds go through the recovery ledger
            // instead of the leaving player. Currency refunds still pay by UUID.
            session.livePlayer = null;
            // Setting uiMode to NONE stops any later companion sends to a player who is gone.
            session.uiMode = UiMode.NONE;
            if (session.liabilityRecorded) {
                recoverInterruptedSession(session, "Roulette session interrupted.");
            } else {
                session.engine.cancel();
            }
            // broadcastIdleVisual resolves the table through the session's stored level, so it
            // works without a live player.
            broadcastIdleVisual(session);
            releaseSession(session);
        }
    }

    public void onServerStopping() {
        // The values are copied for the same reason as on disconnect: releaseSession changes the
        // map during the loop.
        List<SessionHandle> sessions = new ArrayList<>(sessionsById.values());
        for (SessionHandle session : sessions) {
            if (session.liabilityRecorded) {
                recoverInterruptedSession(session, "Roulette server stopping.");
            } else {
                session.engine.cancel();
            }
            broadcastIdleVisual(session);
            releaseSession(session);
        }
    }

    public IntentOutcome handleIntent(class_3222 player, RouletteIntent intent) {
        // Three gates run in order before any action: the session is active, the caller owns it,
        // and the client's table reference matches the session's.
        SessionHandle session = sessionsById.get(intent.sessionId());
        if (session == null || session.released) {
            return IntentOutcome.error("Roulette session is no longer active.");
        }
        if (!session.playerUuid.equals(player.method_5667())) {
            return IntentOutcome.error("This roulette session belongs to another player.");
        }
        if (!session.tableRef.equals(intent.tableRef())) {
            return IntentOutcome.error("Roulette table reference is out of date.");
        }

        // Refreshing the live player on every accepted intent keeps later payouts and overflow
        // contexts pointed at the current player object.
        session.updateLivePlayer(player);
        return switch (intent.action()) {
            case ADD_BET -> {
                // addBet reports a rejection as a string and acceptance as null.
                String error = session.engine.addBet(intent.bet(), intent.amount());
                yield error != null ? IntentOutcome.error(error) : IntentOutcome.success(session, false);
            }
            case REMOVE_BET -> {
                session.engine.removeBet(intent.bet(), intent.amount());
                yield IntentOutcome.success(session, false);
            }
            case CLEAR_BETS -> {
                session.engine.clearBets();
                yield IntentOutcome.success(session, false);
            }
            case SET_CHIP -> {
                // The chip size can change only at IDLE. setSelectedChip falls back to the default
                // chip when the amount is not one of the offered choices.
                if (session.engine.getPhase() != RouletteEngine.Phase.IDLE) {
                    yield IntentOutcome.error("Wait for the spin to end.");
                }
                session.setSelectedChip(intent.amount());
                yield IntentOutcome.success(session, false);
            }
            case SPIN -> {
                String error = tryStartSpin(session, player);
                yield error != null ? IntentOutcome.error(error) : IntentOutcome.success(session, false);
            }
            case CLOSE_SESSION -> {
                // An idle session is released right away. Mid-spin, only the UI is detached, so
                // the spin still settles and tick releases the session once it returns to IDLE.
                if (session.engine.getPhase() == RouletteEngine.Phase.IDLE) {
                    broadcastIdleVisual(session);
                    releaseSession(session);
                } else {
                    session.uiMode = UiMode.NONE;
                }
                yield IntentOutcome.success(session, true);
            }
        };
    }

    public boolean attachSgui(SessionHandle session) {
        // Reports whether the mode actually changed. Attaching one UI kind replaces the other,
        // since a session holds a single mode.
        boolean changed = session.uiMode != UiMode.SGUI;
        session.uiMode = UiMode.SGUI;
        return changed;
    }

    public boolean attachCompanion(SessionHandle session) {
        boolean changed = session.uiMode != UiMode.COMPANION;
        session.uiMode = UiMode.COMPANION;
        return changed;
    }

    public void onSguiClosed(SessionHandle session) {
        // A released handle is left alone, so a late close event has no effect.
        if (session.released) {
            return;
        }
        // This detaches whatever UI mode is set and uses the same deferred release as
        // CLOSE_SESSION.
        session.uiMode = UiMode.NONE;
        if (session.engine.getPhase() == RouletteEngine.Phase.IDLE) {
            broadcastIdleVisual(session);
            releaseSession(session);
        }
    }

    public RouletteTableSnapshot snapshot(SessionHandle session) {
        // The last field reports whether the session is still active, so a client can detect a
        // released session from a snapshot.
        return new RouletteTableSnapshot(
                session.sessionId,
                session.tableRef,
                session.engine.getRewardMode(),
                session.engine.getCurrencyId(),
                session.engine.getMinBet(),
                session.engine.getMaxBet(),
                session.selectedChip(),
                session.engine.getPhase(),
                session.engine.getStateTimer(),
                session.engine.getTrackedPocketNumber(),
                session.engine.getBallPhase(),
                session.engine.getPendingBets(),
                session.engine.getTotalStake(),
                session.engine.getLastResult(),
                session.engine.getLastSettlementError(),
                !session.released
        );
    }

    public RouletteVisualSnapshot visualSnapshot(SessionHandle session) {
        // The winning number comes from the last result. If there is no result yet but the phase
        // is RESULT, the tracked pocket is used instead, and otherwise it stays null.
        Integer winningNumber = null;
        RouletteSpinResult result = session.engine.getLastResult();
        if (result != null) {
            winningNumber = result.winningNumber();
        } else if (session.engine.getPhase() == RouletteEngine.Phase.RESULT) {
            winningNumber = session.engine.getTrackedPocketNumber();
        }

        return new RouletteVisualSnapshot(
                session.tableRef,
                session.engine.getPhase(),
                session.engine.getStateTimer(),
                session.engine.getTrackedPocketNumber(),
                session.engine.getBallPhase(),
                winningNumber,
                List.copyOf(session.engine.getPendingBets().keySet())
        );
    }

    /**
     * Resets the table view to IDLE with timer 0, no ball phase, no winner and no bets. It keeps
     * the tracked pocket, so the wheel is shown at its last position.
     */
    private RouletteVisualSnapshot clearedVisualSnapshot(SessionHandle session) {
        return new RouletteVisualSnapshot(
                session.tableRef,
                RouletteEngine.Phase.IDLE,
                0,
                session.engine.getTrackedPocketNumber(),
                null,
                null,
                List.of()
        );
    }

    /**
     * The companion snapshot is always attempted. The table visual is sent only when asked for,
     * and only if the table resolves and has no display.
     */
    public void syncViews(SessionHandle session, boolean includeVisual) {
        if (session.uiMode == UiMode.COMPANION && session.livePlayer != null) {
            RouletteNetworking.sendSnapshot(session);
        }

        if (!includeVisual) {
            return;
        }

        findTableOnSessionLevel(session).ifPresent(table -> {
            if (!table.hasDisplay()) {
                RouletteNetworking.broadcastVisualSnapshot(table, visualSnapshot(session));
            }
        });
    }

    /**
     * Example: maxBet 10 gives [1, 5, 10]. maxBet 0 or a negative value leaves the filtered list
     * empty, so it becomes [max(1, maxBet)] = [1]. The result cannot be modified.
     */
    public static List<Long> chipChoices(long maxBet) {
        List<Long> values = new ArrayList<>();
        for (long preset : CHIP_PRESETS) {
            if (preset <= maxBet) {
                values.add(preset);
            }
        }
        if (values.isEmpty()) {
            values.add(Math.max(1L, maxBet));
        }
        return List.copyOf(values);
    }

    /**
     * Returns the smallest offered chip that is at least minBet. Example: min 3, max 10 gives
     * choices [1, 5, 10], so the result is 5. With min 30 and max 50 no preset qualifies, so it
     * returns max(1, min(50, 30)) = 30, a value that chipChoices does not list.
     */
    public static long defaultChip(long minBet, long maxBet) {
        for (long choice : chipChoices(maxBet)) {
            if (choice >= minBet) {
                return choice;
            }
        }
        return Math.max(1L, Math.min(maxBet, minBet));
    }

    /**
     * Returns null on success or a message for the player. The stake is taken before the liability
     * is recorded, and the liability is recorded before the engine starts, so every stage that
     * fails after collection hands the stake back.
     */
    @Nullable
    private String tryStartSpin(SessionHandle session, class_3222 player) {
        String validation = session.engine.validateSpinStart();
        if (validation != null) {
            return validation;
        }

        long totalStake = session.engine.getTotalStake();
        TransactionResult collection = collectStake(player, session.engine.getRewardMode(), session.engine.getCurrencyId(), totalStake);
        if (!collection.success()) {
            return collection.message();
        }

        try {
            // Recording the liability before the spin starts means a shutdown or crash mid-spin
            // still leaves the stake on the ledger for later recovery.
            WalletMod.getRouletteRecoveryLedger().recordLiability(
                    session.tableId,
                    session.playerUuid,
                    session.tableRef,
                    session.engine.getCurrencyId(),
                    session.engine.getRewardMode(),
                    totalStake
            );
            session.liabilityRecorded = true;
            session.collectedStake = totalStake;
            // spinCount rises only after a successful record. It is part of the payout nonce,
            // which separates the spins of one session.
            session.spinCount++;
        } catch (IllegalStateException exception) {
            // The liability flag stays false here, but collectedStake is set so that
            // refundCollectedStake knows how much to return.
            session.collectedStake = totalStake;
            refundCollectedStake(session, "Roulette start rollback");
            return "Roulette recovery is unavailable.";
        }

        String startError = session.engine.startSpin();
        if (startError != null) {
            // At this point the liability is recorded, so the interrupted-session path refunds the
            // stake, clears the ledger entry and cancels the engine.
            recoverInterruptedSession(session, "Roulette start rollback.");
            return startError;
        }
        return null;
    }

    /**
     * With no result it does nothing. A zero or negative payout keeps the stake and just clears
     * the liability. A failed payout leaves the liability recorded and stores the error on the
     * engine for display.
     */
    private void settleResolvedSpin(SessionHandle session) {
        RouletteSpinResult result = session.engine.getLastResult();
        if (result == null) {
            return;
        }
        if (result.totalPayout() <= 0L) {
            session.engine.setLastSettlementError(null);
            clearLiability(session);
            return;
        }

        TransactionResult payout = payPlayer(
                session.playerUuid,
                session.livePlayer,
                session.engine.getRewardMode(),
                session.engine.getCurrencyId(),
                result.totalPayout(),
                "Roulette win on " + result.winningNumber(),
                "roulette-payout:" + session.sessionId + ":" + session.spinCount + ":" + result.winningNumber(),
                buildOverflowContext(session)
        );
        if (!payout.success()) {
            session.engine.setLastSettlementError(payout.message());
            WalletMod.LOGGER.error("Failed to settle roulette payout for {}: {}", session.playerUuid, payout.message());
            return;
        }

        session.engine.setLastSettlementError(null);
        clearLiability(session);
    }

    /**
     * Skipped when no live player is present or the player fails the status checks. The sender is
     * a fixed prefix followed by the summary headline in the summary's color, and each detail goes
     * on its own indented line in a second fixed style.
     */
    private void announceResolvedSpin(SessionHandle session) {
        class_3222 player = session.livePlayer;
        if (player == null || player.method_14239() || player.method_31481()) {
            return;
        }

        RoulettePresentation.ResultSummary summary = RoulettePresentation.resultSummary(
                session.engine,
                session.engine.getLastResult(),
                session.engine.getLastSettlementError()
        );
        player.method_64398(
                class_2561.method_43470("[Roulette] ").method_27692(class_124.field_1065)
                        .method_10852(class_2561.method_43470(summary.headline()).method_27692(summary.color()))
        );
        for (String detail : summary.details()) {
            player.method_64398(class_2561.method_43470("  " + detail).method_27692(class_124.field_1080));
        }
    }

    /**
     * The refund route depends on reward mode: chips, direct items, or wallet currency. Each route
     * cancels the engine at the end. With no recorded liability or a zero stake, the engine is
     * only cancelled.
     */
    private void recoverInterruptedSession(SessionHandle session, String memo) {
        if (session.liabilityRecorded && session.collectedStake > 0L) {
            if (session.engine.getRewardMode().usesChips()) {
                class_3222 livePlayer = session.livePlayer;
                // A present player receives the chips directly, with overflow handling. A failure
                // keeps the liability and shows the message.
                if (livePlayer != null && !livePlayer.method_14239() && !livePlayer.method_31481()) {
                    TransactionResult refund = CasinoChipHelper.giveValue(livePlayer, session.collectedStake, buildOverflowContext(session));
                    if (refund.success()) {
                        clearLiability(session);
                    } else {
                        session.engine.setLastSettlementError(refund.message());
                    }
                } else {
                    // With no player present, recoverOutstanding processes the ledger as a whole.
                    // This session counts as settled only if its table's liability is gone
                    // afterwards; otherwise the refund stays queued.
                    try {
                        WalletMod.getRouletteRecoveryLedger().recoverOutstanding(WalletMod.getService());
                        if (!WalletMod.getRouletteRecoveryLedger().hasLiability(session.tableId)) {
                            clearLiability(session);
                        } else {
                            session.engine.setLastSettlementError("Chip refund queued for delivery later.");
                        }
                    } catch (IllegalStateException exception) {
                        session.engine.setLastSettlementError("Recovery refund is unavailable.");
                    }
                }
            } else if (session.engine.getRewardMode().usesDirectItem()) {
                class_3222 livePlayer = session.livePlayer;
                if (livePlayer != null && !livePlayer.method_14239() && !livePlayer.method_31481()) {
                    // The item count comes from toItemCount, which accepts only stakes from 1 to
                    // Integer.MAX_VALUE.
                    TransactionResult refund = ItemSettlement.giveItemsWithOverflow(livePlayer, session.engine.getRewardMode().item(), toItemCount(session.collectedStake), buildOverflowContext(session));
                    if (refund.success()) {
                        clearLiability(session);
                    } else {
                        session.engine.setLastSettlementError(refund.message());
                    }
                } else {
                    try {
                        WalletMod.getRouletteRecoveryLedger().recoverOutstanding(WalletMod.getService());
                        if (!WalletMod.getRouletteRecoveryLedger().hasLiability(session.tableId)) {
                            clearLiability(session);
                        } else {
                            session.engine.setLastSettlementError("Item refund queued for delivery later.");
                        }
                    } catch (IllegalStateException exception) {
                        session.engine.setLastSettlementError("Recovery refund is unavailable.");
                    }
                }
            } else {
                // Currency refunds pay by UUID, so they work even when the player has left.
                TransactionResult refund = payPlayer(
                        session.playerUuid,
                        session.livePlayer,
                        session.engine.getRewardMode(),
                        session.engine.getCurrencyId(),
                        session.collectedStake,
                        memo,
                        "roulette-refund:" + session.sessionId + ":" + session.playerUuid,
                        buildOverflowContext(session)
                );
                if (refund.success()) {
                    clearLiability(session);
                } else {
                    session.engine.setLastSettlementError(refund.message());
                }
            }
            session.engine.cancel();
            return;
        }

        session.engine.cancel();
    }

    /**
     * Used when the ledger could not record the stake. Its nonce ends in ":rollback", which keeps
     * it apart from the interrupted-session refund nonce.
     */
    private void refundCollectedStake(SessionHandle session, String memo) {
        if (session.collectedStake <= 0L) {
            return;
        }

        TransactionResult refund = payPlayer(
                session.playerUuid,
                session.livePlayer,
                session.engine.getRewardMode(),
                session.engine.getCurrencyId(),
                session.collectedStake,
                memo,
                "roulette-refund:" + session.sessionId + ":rollback",
                buildOverflowContext(session)
        );
        if (refund.success()) {
            clearLiability(session);
        } else {
            session.engine.setLastSettlementError(refund.message());
        }
    }

    /**
     * A failure from the ledger is swallowed, and the local flags are reset either way, so this
     * session will not try to refund the same stake again.
     */
    private void clearLiability(SessionHandle session) {
        try {
            WalletMod.getRouletteRecoveryLedger().clearLiability(session.tableId);
        } catch (IllegalStateException ignored) {
        }
        session.liabilityRecorded = false;
        session.collectedStake = 0L;
    }

    /**
     * Only the companion UI receives an explicit close message carrying the reason.
     */
    private void closeUiIfNeeded(SessionHandle session, String reason) {
        if (session.uiMode == UiMode.COMPANION && session.livePlayer != null) {
            RouletteNetworking.sendClose(session.livePlayer, session.sessionId, reason);
        }
    }

    private void releaseSession(SessionHandle session) {
        // released is set first, so any caller still holding the handle sees it as inactive even
        // before it leaves the maps.
        session.released = true;
        sessionsById.remove(session.sessionId);
        sessionsByTableId.remove(session.tableId);
        // Display teardown runs only when the reference carries a block position, and
        // findTableOnSessionLevel skips it if another live session has taken the table.
        if (session.tableRef != null && session.tableRef.blockPos() != null) {
            findTableOnSessionLevel(session).ifPresent(RouletteTableBlockEntity::destroyDisplay);
        }
    }

    private Optional<RouletteTableBlockEntity> findTable(SessionHandle session) {
        try {
            for (SessionHandle s : sessionsById.values()) {
                if (!s.sessionId.equals(session.sessionId)
                        && s.tableId.equals(session.tableId)
                        && !s.released) {
                    return Optional.empty();
                }
            }

            class_3222 player = session.livePlayer;
            if (player == null || !(player.method_51469() instanceof class_3218 world)) {
                return Optional.empty();
            }

            if (world.method_8321(session.tableRef.blockPos()) instanceof RouletteTableBlockEntity table) {
                return Optional.of(table);
            }
            return Optional.empty();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Resolves the table through the level captured at open time, so it works after the player has
     * left. Any exception during the lookup yields an empty result.
     */
    private Optional<RouletteTableBlockEntity> findTableOnSessionLevel(SessionHandle session) {
        try {
            // Another live session now owns this table, so it must not be touched.
            for (SessionHandle s : sessionsById.values()) {
                if (!s.sessionId.equals(session.sessionId)
                        && s.tableId.equals(session.tableId)
                        && !s.released) {
                    return Optional.empty();
                }
            }

            if (session.level.method_8321(session.tableRef.blockPos()) instanceof RouletteTableBlockEntity table) {
                return Optional.of(table);
            }
            return Optional.empty();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Shows an idle, empty table. This applies only to tables without their own display.
     */
    private void broadcastIdleVisual(SessionHandle session) {
        findTableOnSessionLevel(session).ifPresent(table -> {
            if (!table.hasDisplay()) {
                RouletteNetworking.broadcastVisualSnapshot(table, clearedVisualSnapshot(session));
            }
        });
    }

    /**
     * Chips and direct items are taken from the player's inventory; any other reward mode debits
     * the wallet currency by UUID.
     */
    private TransactionResult collectStake(class_3222 player, CasinoRewardMode rewardMode, String currencyId, long amount) {
        if (rewardMode.usesChips()) {
            return CasinoChipHelper.collectValue(player, amount);
        }
        if (rewardMode.usesDirectItem()) {
            return ItemSettlement.collectItems(player, rewardMode.item(), toItemCount(amount));
        }
        return walletHelper.collectBet(player.method_5667(), currencyId, amount, "Roulette spin");
    }

    /**
     * In chip mode the player, which may be null, is passed straight to giveValue together with
     * the overflow context. Direct items need a present player or the call fails with "no_player".
     * Currency pays by UUID using the memo and nonce.
     */
    private TransactionResult payPlayer(
            UUID playerUuid,
            @Nullable class_3222 player,
            CasinoRewardMode rewardMode,
            String currencyId,
            long amount,
            String memo,
            String nonce,
            @Nullable OverflowChestManager.OverflowContext overflowCtx
    ) {
        if (rewardMode.usesChips()) {
            return CasinoChipHelper.giveValue(player, amount, overflowCtx);
        }
        if (rewardMode.usesDirectItem()) {
            if (player == null || player.method_14239() || player.method_31481()) {
                return TransactionResult.fail("no_player", "Player not available.");
            }
            return ItemSettlement.giveItemsWithOverflow(player, rewardMode.item(), toItemCount(amount), overflowCtx);
        }
        return walletHelper.payPlayer(playerUuid, currencyId, amount, memo, nonce);
    }

    /**
     * Returns null when there is no live player or the player's world is not a class_3218.
     * Otherwise the context uses the table position and the table block's facing.
     */
    @Nullable
    private OverflowChestManager.OverflowContext buildOverflowContext(SessionHandle session) {
        class_3222 player = session.livePlayer;
        if (player == null || !(player.method_51469() instanceof class_3218 world)) {
            return null;
        }
        class_2680 state = world.method_8320(session.tableRef.blockPos());
        // If the block at the position is no longer a roulette table, a fixed default direction is
        // used.
        class_2350 facing = state.method_26204() instanceof RouletteTableBlock
                ? state.method_11654(RouletteTableBlock.FACING)
                : class_2350.field_11035;
        return new OverflowChestManager.OverflowContext(world, session.tableRef.blockPos(), facing);
    }

    /**
     * Example: 64 gives 64. 0 throws, and so does 3,000,000,000, which exceeds Integer.MAX_VALUE.
     */
    private int toItemCount(long amount) {
        if (amount <= 0L || amount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Roulette item stake out of range: " + amount);
        }
        return (int) amount;
    }

    /**
     * Error outcomes carry no session. success() is defined purely by the error being null.
     */
    public record IntentOutcome(
            @Nullable SessionHandle session,
            @Nullable String error,
            boolean closed
    ) {

        public static IntentOutcome success(@Nullable SessionHandle session, boolean closed) {
            return new IntentOutcome(session, null, closed);
        }

        public static IntentOutcome error(String error) {
            return new IntentOutcome(null, error, false);
        }

        public boolean success() {
            return error == null;
        }
    }

    /**
     * The identity fields are fixed at construction. The mutable state is private and changed only
     * by the enclosing manager, either directly or through these delegates.
     */
    public static final class SessionHandle {

        private final RouletteSessionManager manager;
        private final UUID sessionId;
        private final UUID tableId;
        private final UUID playerUuid;
        private final class_3218 level;
        private final RouletteTableRef tableRef;
        private final RouletteEngine engine;

        @Nullable
        private class_3222 livePlayer;
        private UiMode uiMode = UiMode.NONE;
        private boolean released;
        /**
         * liabilityRecorded and collectedStake are set together in tryStartSpin and reset together
         * in clearLiability. While the flag is true, the stake is also on the recovery ledger.
         */
        private boolean liabilityRecorded;
        private long collectedStake;
        private long selectedChip;
        /**
         * Counts spins whose stake was recorded. It feeds the payout nonce.
         */
        private int spinCount;

        private SessionHandle(
                RouletteSessionManager manager,
                UUID sessionId,
                UUID tableId,
                UUID playerUuid,
                class_3218 level,
                RouletteTableRef tableRef,
                RouletteEngine engine
        ) {
            this.manager = Objects.requireNonNull(manager, "manager");
            this.sessionId = Objects.requireNonNull(sessionId, "sessionId");
            this.tableId = Objects.requireNonNull(tableId, "tableId");
            this.playerUuid = Objects.requireNonNull(playerUuid, "playerUuid");
            this.level = Objects.requireNonNull(level, "level");
            this.tableRef = Objects.requireNonNull(tableRef, "tableRef");
            this.engine = Objects.requireNonNull(engine, "engine");
            // The session starts on the table's default chip, as in the defaultChip example.
            this.selectedChip = defaultChip(engine.getMinBet(), engine.getMaxBet());
        }

        public UUID sessionId() {
            return sessionId;
        }

        public RouletteTableRef tableRef() {
            return tableRef;
        }

        public RouletteEngine engine() {
            return engine;
        }

        public boolean isReleased() {
            return released;
        }

        @Nullable
        public class_3222 livePlayer() {
            return livePlayer;
        }

        public long selectedChip() {
            return selectedChip;
        }

        /**
         * Only exact matches from chipChoices are accepted. Example: maxBet 10 with amount 25
         * finds no match in [1, 5, 10], so the default chip is used.
         */
        public void setSelectedChip(long amount) {
            long fallback = defaultChip(engine.getMinBet(), engine.getMaxBet());
            for (long choice : chipChoices(engine.getMaxBet())) {
                if (choice == amount) {
                    selectedChip = choice;
                    return;
                }
            }
            selectedChip = fallback;
        }

        /**
         * Delegates to the manager's spin start. The ownership and table-reference checks that
         * handleIntent runs first are not repeated here.
         */
        @Nullable
        public String tryStartSpin(class_3222 player) {
            return manager.tryStartSpin(this, player);
        }

        public void syncViews(boolean includeVisual) {
            manager.syncViews(this, includeVisual);
        }

        public void onGuiClosed() {
            manager.onSguiClosed(this);
        }

        private void updateLivePlayer(class_3222 player) {
            this.livePlayer = player;
        }
    }

    /**
     * NONE means no UI is attached, and tick releases a session in this state as soon as its
     * engine is IDLE.
     */
    private enum UiMode {
        NONE,
        SGUI,
        COMPANION
    }
}
