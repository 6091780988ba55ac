/*
 * Stores unsettled blackjack stakes in SQL so they can be paid back after a table session is cut
 * short. syncTableState keeps one session row per table (position, currency, reward mode) and one
 * liability row per player, written in a single transaction, or deletes both when nothing is owed.
 * recoverOutstanding later reads them back and settles each liability by wallet payment, chip
 * claims or item claims, according to the stored mode. Item and chip claims wait in a claims table
 * until deliverPendingItemClaims hands them to the online player. Each public method opens its own
 * connection from the data source and logs SQL failures rather than throwing them.
 */
package com.wallet.blackjack;

import com.wallet.WalletMod;
import com.wallet.api.TransactionResult;
import com.wallet.api.WalletService;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.common.CasinoRewardMode;
import com.wallet.common.ItemSettlement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Persists outstanding blackjack table/player liabilities so they can be refunded
 * or turned into item claims after an interrupted session.
 */
public final class BlackjackRecoveryLedger {
    private final DataSource dataSource;
    private final BlackjackWalletHelper walletHelper = new BlackjackWalletHelper();

    public BlackjackRecoveryLedger(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void syncTableState(UUID tableId, String dimensionId, class_2338 pos, String currencyId,
                               CasinoRewardMode rewardMode, Map<UUID, Long> liabilities) {
        try (Connection conn = dataSource.getConnection()) {
            // Turning off auto-commit makes the session upsert and the liability replacement, or
            // the two deletes, land together or not at all.
            conn.setAutoCommit(false);
            try {
                // An empty map means nothing is owed, so both the liabilities and the session row
                // are removed rather than stored empty.
                if (liabilities.isEmpty()) {
                    deleteTableState(conn, tableId);
                } else {
                    upsertSession(conn, tableId, dimensionId, pos, currencyId, rewardMode);
                    replaceLiabilities(conn, tableId, liabilities);
                }
                conn.commit();
            } catch (SQLException e) {
                // Rolls back and rethrows so the outer catch logs the failure; the finally
                // restores auto-commit before the connection is closed.
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to sync blackjack recovery state for table {}", tableId, e);
        }
    }

    public void clearTableState(UUID tableId) {
        try (Connection conn = dataSource.getConnection()) {
            // Runs both deletes on a fresh connection without an explicit transaction of its own.
            deleteTableState(conn, tableId);
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to clear blackjack recovery state for table {}", tableId, e);
        }
    }

    /**
     * Pays back each stored liability according to the session's reward mode and returns the total
     * recovered; each paid liability row is deleted, and the rest of the stored state is cleared
     * only if every liability succeeded, so a partial failure leaves the unpaid rows for the next
     * call.
     */
    public long recoverOutstanding(UUID tableId, WalletService wallet) {
        SessionState state = loadSession(tableId);
        // A missing session, a load failure and a session without liability rows all return 0 and
        // leave stored state untouched.
        if (state == null || state.liabilities.isEmpty()) {
            return 0L;
        }

        long recoveredAmount = 0L;
        boolean allRecovered = true;
        for (Liability liability : state.liabilities) {
            // Non-positive amounts are skipped without clearing allRecovered, so they never block
            // the final cleanup.
            if (liability.amount <= 0L) continue;
            try {
                if (state.rewardMode == CasinoRewardMode.CURRENCY) {
                    // The idempotency key is built from table, player and the session's last
                    // update, so a retried refund of one interrupted round carries the same key.
                    TransactionResult result = walletHelper.payPlayer(
                            wallet, liability.playerUuid, state.currencyId, liability.amount,
                            "Blackjack recovery refund",
                            "blackjack-recovery:" + tableId + ":" + liability.playerUuid + ":" + state.updatedAtMs);
                    if (!result.success()) {
                        allRecovered = false;
                        WalletMod.LOGGER.error("Failed to refund blackjack recovery liability for table {} player {}: {}",
                                tableId, liability.playerUuid, result.message());
                        continue;
                    }
                } else if (state.rewardMode == CasinoRewardMode.CHIPS) {
                    // Chip mode turns the amount into chip item claims. Zero inserted rows,
                    // including an amount that decomposes into no stacks, counts as a failure.
                    int insertedClaims = insertChipClaims(liability.playerUuid, liability.amount);
                    if (insertedClaims <= 0) {
                        allRecovered = false;
                        continue;
                    }
                } else {
                    // Any other mode pays in the single item id stored with the session, as one
                    // claim row for the whole amount.
                    String itemId = state.itemId;
                    if (itemId == null || itemId.isBlank()) {
                        allRecovered = false;
                        WalletMod.LOGGER.error("Blackjack recovery entry {} missing item id", tableId);
                        continue;
                    }
                    try (Connection conn = dataSource.getConnection()) {
                        if (!insertPendingItemClaim(conn, liability.playerUuid, itemId, liability.amount)) {
                            allRecovered = false;
                            continue;
                        }
                    }
                }
                // Counted only after the payout or claim insert succeeded; the paid row is dropped
                // so a retry after another player's failure does not queue its claims again.
                recoveredAmount += liability.amount;
                deleteLiability(tableId, liability.playerUuid);
            } catch (Exception e) {
                allRecovered = false;
                WalletMod.LOGGER.error("Failed to recover blackjack liability for table {} player {}",
                        tableId, liability.playerUuid, e);
            }
        }
        // Only a fully successful pass removes the session row; otherwise it stays alongside the
        // unpaid liability rows for a later call.
        if (allRecovered) {
            clearTableState(tableId);
        }
        return recoveredAmount;
    }

    public int deliverPendingItemClaims(class_3222 player) {
        // Claims come back oldest first by claim_id; a load failure yields an empty list and a
        // return of 0.
        List<ItemClaim> claims = loadPendingItemClaims(player.method_5667());
        if (claims.isEmpty()) {
            return 0;
        }

        int delivered = 0;
        for (ItemClaim claim : claims) {
            class_1792 item;
            try {
                // An unparseable or unregistered item id is logged and skipped, leaving its claim
                // row in place.
                item = class_7923.field_41178.method_63535(class_2960.method_60654(claim.itemId));
            } catch (Exception e) {
                WalletMod.LOGGER.error("Blackjack item recovery claim {} has invalid item id {}",
                        claim.claimId, claim.itemId, e);
                continue;
            }
            if (item == null) {
                WalletMod.LOGGER.error("Blackjack item recovery claim {} references missing item {}",
                        claim.claimId, claim.itemId);
                continue;
            }
            // The claim row is deleted only after giveItems succeeds; a failed delivery keeps the
            // row for the next call.
            TransactionResult result = ItemSettlement.giveItems(player, item, claim.amount);
            if (!result.success()) {
                WalletMod.LOGGER.error("Failed to deliver blackjack item recovery claim {} to {}: {}",
                        claim.claimId, player.method_5667(), result.message());
                continue;
            }
            deletePendingItemClaim(claim.claimId);
            // The return value counts items, not claims: two claims of 5 and 3 items give 8.
            delivered += claim.amount;
        }
        return delivered;
    }

    public boolean hasOutstanding(UUID tableId) {
        // Looks only at liability rows, so a session row with no liabilities reports false; a
        // query failure also reports false.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT 1 FROM blackjack_recovery_liabilities WHERE table_id=? LIMIT 1")) {
            ps.setString(1, tableId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to query blackjack recovery state for table {}", tableId, e);
            return false;
        }
    }

    /**
     * Returns null when the table has no session row or any query fails; otherwise returns the
     * session fields plus all liability rows, read on the same connection.
     */
    private SessionState loadSession(UUID tableId) {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement sessionPs = conn.prepareStatement(
                     "SELECT currency_id, reward_mode, item_id, updated_at_ms FROM blackjack_recovery_sessions WHERE table_id=?")) {
            sessionPs.setString(1, tableId.toString());
            try (ResultSet sessionRs = sessionPs.executeQuery()) {
                if (!sessionRs.next()) return null;
                CasinoRewardMode rewardMode;
                try {
                    // An unrecognized stored mode name falls back to CURRENCY.
                    rewardMode = CasinoRewardMode.valueOf(sessionRs.getString("reward_mode"));
                } catch (IllegalArgumentException e) {
                    rewardMode = CasinoRewardMode.CURRENCY;
                }
                String currencyId = sessionRs.getString("currency_id");
                String itemId = sessionRs.getString("item_id");
                List<Liability> liabilities = new ArrayList<>();

                try (PreparedStatement liabilityPs = conn.prepareStatement(
                        "SELECT player_uuid, amount_minor_units FROM blackjack_recovery_liabilities WHERE table_id=?")) {
                    liabilityPs.setString(1, tableId.toString());
                    try (ResultSet liabilityRs = liabilityPs.executeQuery()) {
                        while (liabilityRs.next()) {
                            liabilities.add(new Liability(
                                    UUID.fromString(liabilityRs.getString(1)),
                                    liabilityRs.getLong(2)));
                        }
                    }
                }
                return new SessionState(currencyId, rewardMode, itemId, sessionRs.getLong("updated_at_ms"), liabilities);
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to load blackjack recovery session for table {}", tableId, e);
            return null;
        }
    }

    /**
     * Writes on the caller's connection, so whether the row commits alone or with others depends
     * on that connection's auto-commit setting.
     */
    private boolean insertPendingItemClaim(Connection conn, UUID playerUuid, String itemId, long amount) {
        // The amount column is written with setInt, so only 1 to Integer.MAX_VALUE passes; for
        // example, 3,000,000,000 is logged and rejected with false.
        if (amount <= 0 || amount > Integer.MAX_VALUE) {
            WalletMod.LOGGER.error("Blackjack item recovery amount out of range for {}: {}",
                    playerUuid, amount);
            return false;
        }
        try (PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO blackjack_item_claims(player_uuid, item_id, amount, created_at_ms) VALUES(?,?,?,?)")) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, itemId);
            ps.setInt(3, (int) amount);
            ps.setLong(4, System.currentTimeMillis());
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to insert blackjack item recovery claim for {}", playerUuid, e);
            return false;
        }
    }

    /**
     * Inserts the denominations in one transaction; the first failed insert returns 0 and closes
     * the connection uncommitted, so no claim for an earlier denomination stays in the table.
     */
    private int insertChipClaims(UUID playerUuid, long amount) {
        int inserted = 0;
        try (Connection conn = dataSource.getConnection()) {
            conn.setAutoCommit(false);
            // Each denomination stack from decomposeValue becomes one claim row holding that
            // chip's item id and the stack count, so the return value counts denominations, not
            // chips.
            for (CasinoChipHelper.ChipStack chipStack : CasinoChipHelper.decomposeValue(amount)) {
                String itemId = CashClerkRegistry.chipId(chipStack.denomination()).toString();
                if (!insertPendingItemClaim(conn, playerUuid, itemId, chipStack.count())) {
                    return 0;
                }
                inserted++;
            }
            conn.commit();
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to insert blackjack chip recovery claims for {}", playerUuid, e);
            return 0;
        }
        return inserted;
    }

    /**
     * Returns an empty list on SQL failure, which callers cannot tell apart from having no claims.
     */
    private List<ItemClaim> loadPendingItemClaims(UUID playerUuid) {
        List<ItemClaim> claims = new ArrayList<>();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT claim_id, item_id, amount\n" +
                     "FROM blackjack_item_claims\n" +
                     "WHERE player_uuid=?\n" +
                     "ORDER BY claim_id ASC\n")) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    claims.add(new ItemClaim(rs.getLong("claim_id"), rs.getString("item_id"), rs.getInt("amount")));
                }
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to load blackjack item recovery claims for {}", playerUuid, e);
        }
        return claims;
    }

    private void deleteLiability(UUID tableId, UUID playerUuid) {
        // Removes one player's liability row for the table on its own connection, outside any
        // transaction.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "DELETE FROM blackjack_recovery_liabilities WHERE table_id=? AND player_uuid=?")) {
            ps.setString(1, tableId.toString());
            ps.setString(2, playerUuid.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to delete blackjack recovery liability for table {} player {}",
                    tableId, playerUuid, e);
        }
    }

    private void deletePendingItemClaim(long claimId) {
        // Deletes a single delivered claim by its id on its own connection.
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM blackjack_item_claims WHERE claim_id=?")) {
            ps.setLong(1, claimId);
            ps.executeUpdate();
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to delete blackjack item recovery claim {}", claimId, e);
        }
    }

    private static void upsertSession(Connection conn, UUID tableId, String dimensionId,
                                      class_2338 pos, String currencyId, CasinoRewardMode rewardMode) throws SQLException {
        // For an existing table_id, every column is overwritten and updated_at_ms is refreshed on
        // each sync. That changes the idempotency key recoverOutstanding builds from it.
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO blackjack_recovery_sessions(\n" +
                "    table_id, dimension_id, block_x, block_y, block_z,\n" +
                "    currency_id, reward_mode, item_id, updated_at_ms\n" +
                ")\n" +
                "VALUES(?,?,?,?,?,?,?,?,?)\n" +
                "ON CONFLICT(table_id) DO UPDATE SET\n" +
                "    dimension_id=excluded.dimension_id,\n" +
                "    block_x=excluded.block_x,\n" +
                "    block_y=excluded.block_y,\n" +
                "    block_z=excluded.block_z,\n" +
                "    currency_id=excluded.currency_id,\n" +
                "    reward_mode=excluded.reward_mode,\n" +
                "    item_id=excluded.item_id,\n" +
                "    updated_at_ms=excluded.updated_at_ms\n")) {
            ps.setString(1, tableId.toString());
            ps.setString(2, dimensionId);
            ps.setInt(3, pos.method_10263());
            ps.setInt(4, pos.method_10264());
            ps.setInt(5, pos.method_10260());
            ps.setString(6, currencyId);
            ps.setString(7, rewardMode.name());
            // item_id comes from the reward mode itself, and it is the value the item-claim branch
            // of recoverOutstanding later reads.
            ps.setString(8, rewardMode.itemId());
            ps.setLong(9, System.currentTimeMillis());
            ps.executeUpdate();
        }
    }

    private static void replaceLiabilities(Connection conn, UUID tableId,
                                           Map<UUID, Long> liabilities) throws SQLException {
        // Deleting first makes the stored rows match the given map exactly; a player missing from
        // the map loses any old row.
        try (PreparedStatement deletePs = conn.prepareStatement(
                "DELETE FROM blackjack_recovery_liabilities WHERE table_id=?")) {
            deletePs.setString(1, tableId.toString());
            deletePs.executeUpdate();
        }

        try (PreparedStatement insertPs = conn.prepareStatement(
                "INSERT INTO blackjack_recovery_liabilities(table_id, player_uuid, amount_minor_units) VALUES(?,?,?)")) {
            for (var entry : liabilities.entrySet()) {
                // Null or non-positive amounts are not stored, so a map holding only zeros leaves
                // a session row with no liabilities.
                if (entry.getValue() == null || entry.getValue() <= 0L) continue;
                insertPs.setString(1, tableId.toString());
                insertPs.setString(2, entry.getKey().toString());
                insertPs.setLong(3, entry.getValue());
                insertPs.addBatch();
            }
            insertPs.executeBatch();
        }
    }

    /**
     * Liabilities are deleted before the session row; both deletes match by table id alone.
     */
    private static void deleteTableState(Connection conn, UUID tableId) throws SQLException {
        try (PreparedStatement liabilitiesPs = conn.prepareStatement(
                "DELETE FROM blackjack_recovery_liabilities WHERE table_id=?")) {
            liabilitiesPs.setString(1, tableId.toString());
            liabilitiesPs.executeUpdate();
        }

        try (PreparedStatement sessionPs = conn.prepareStatement(
                "DELETE FROM blackjack_recovery_sessions WHERE table_id=?")) {
            sessionPs.setString(1, tableId.toString());
            sessionPs.executeUpdate();
        }
    }

    /**
     * One loaded session; updatedAtMs feeds the refund idempotency key in recoverOutstanding.
     */
    private record SessionState(String currencyId, CasinoRewardMode rewardMode,
                                String itemId, long updatedAtMs, List<Liability> liabilities) {}
    /**
     * amount is read from amount_minor_units.
     */
    private record Liability(UUID playerUuid, long amount) {}
    /**
     * amount is the item count carried by one claim row.
     */
    private record ItemClaim(long claimId, String itemId, int amount) {}
}
