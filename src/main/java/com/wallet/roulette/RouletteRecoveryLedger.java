/*
 * Keeps one durable row per roulette table with an amount owed to a player, and later turns
 * outstanding rows into wallet refunds or pending item claims. recordLiability and clearLiability
 * maintain roulette_recovery_sessions. recoverOutstanding reads those rows oldest-first, pays or
 * creates claims, and deletes a row only after its branch succeeds. Item and chip claims stay in
 * roulette_item_claims until deliverPendingItemClaims gives them to the player and deletes each
 * delivered claim. SQL failures are logged and swallowed throughout, so callers get a neutral
 * value rather than an exception.
 */
package com.wallet.roulette;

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
import java.util.UUID;

import javax.sql.DataSource;

import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Durable roulette refunds and item recovery tracking.
 */
public final class RouletteRecoveryLedger {
    private final DataSource dataSource;
    /**
     * Used only for the currency refunds in recoverOutstanding.
     */
    private final RouletteWalletHelper walletHelper = new RouletteWalletHelper();

    public RouletteRecoveryLedger(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Upsert keyed on table_id, so a table holds at most one row and each call replaces every
     * column. A zero or negative amount deletes the row instead of storing it. Failures are only
     * logged, so the caller cannot tell whether the row was written.
     */
    public void recordLiability(
            UUID tableId,
            UUID playerUuid,
            RouletteTableRef tableRef,
            String currencyId,
            CasinoRewardMode rewardMode,
            long amount
    ) {
        if (amount <= 0L) {
            clearLiability(tableId);
            return;
        }

        String itemId = rewardMode.itemId();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     """
                     INSERT INTO roulette_recovery_sessions(
                         table_id, player_uuid, dimension_id, block_x, block_y, block_z,
                         currency_id, reward_mode, item_id, amount_minor_units, updated_at_ms
                     )
                     VALUES(?,?,?,?,?,?,?,?,?,?,?)
                     ON CONFLICT(table_id) DO UPDATE SET
                         player_uuid=excluded.player_uuid,
                         dimension_id=excluded.dimension_id,
                         block_x=excluded.block_x,
                         block_y=excluded.block_y,
                         block_z=excluded.block_z,
                         currency_id=excluded.currency_id,
                         reward_mode=excluded.reward_mode,
                         item_id=excluded.item_id,
                         amount_minor_units=excluded.amount_minor_units,
                         updated_at_ms=excluded.updated_at_ms
                     """
             )) {
            ps.setString(1, tableId.toString());
            ps.setString(2, playerUuid.toString());
            ps.setString(3, tableRef.dimensionId());
            ps.setInt(4, tableRef.blockPos().method_10263());
            ps.setInt(5, tableRef.blockPos().method_10264());
            ps.setInt(6, tableRef.blockPos().method_10260());
            ps.setString(7, currencyId);
            ps.setString(8, rewardMode.name());
            ps.setString(9, itemId);
            ps.setLong(10, amount);
            // Takes a fresh timestamp on every write. Rewriting a liability therefore changes its
            // refund key and moves it later in the oldest-first recovery order.
            ps.setLong(11, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to record roulette recovery liability for table {}", tableId, e);
        }
    }

    /**
     * Missing rows are not an error; the delete simply affects nothing.
     */
    public void clearLiability(UUID tableId) {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM roulette_recovery_sessions WHERE table_id=?")) {
            ps.setString(1, tableId.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to clear roulette recovery liability for table {}", tableId, e);
        }
    }

    /**
     * A query failure returns false, the same as having no row.
     */
    public boolean hasLiability(UUID tableId) {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT 1 FROM roulette_recovery_sessions WHERE table_id=? LIMIT 1")) {
            ps.setString(1, tableId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to query roulette recovery liability for table {}", tableId, e);
            return false;
        }
    }

    /**
     * A row is deleted only once its entry is fully handled. A failed refund or claim insert
     * leaves the row for the next run. refundedCurrency sums refunded amounts, while createdClaims
     * counts inserted claim rows, so one chip entry split into three denominations adds three.
     */
    public RecoverySummary recoverOutstanding(WalletService wallet) {
        List<RecoveryEntry> entries = loadOutstanding();
        if (entries.isEmpty()) {
            return new RecoverySummary(0L, 0);
        }

        long refundedCurrency = 0L;
        int createdClaims = 0;
        for (RecoveryEntry entry : entries) {
            // A spin in progress is settled once, by its own spin.
            if (WalletMod.getRouletteSessionManager().settlesItself(entry.tableId())) {
                continue;
            }
            // A non-positive row owes nothing, so it is just removed.
            if (entry.amount() <= 0L) {
                clearLiability(entry.tableId());
                continue;
            }

            // The idempotency key combines the table, the player and the row's last update, so a
            // refund repeated after a crash before clearLiability is recognised as the same payout.
            if (entry.rewardMode() == CasinoRewardMode.CURRENCY) {
                TransactionResult result = walletHelper.payPlayer(
                        wallet,
                        entry.playerUuid(),
                        entry.currencyId(),
                        entry.amount(),
                        "Roulette recovery refund",
                        "roulette-recovery:" + entry.tableId() + ":" + entry.playerUuid() + ":" + entry.updatedAtMs()
                );
                if (!result.success()) {
                    WalletMod.LOGGER.error(
                            "Failed to refund roulette recovery liability for table {} player {}: {}",
                            entry.tableId(),
                            entry.playerUuid(),
                            result.message()
                    );
                    // Skips clearLiability, so the row, with its key unchanged, is retried on the
                    // next run.
                    continue;
                }
                refundedCurrency += entry.amount();
            } else if (entry.rewardMode() == CasinoRewardMode.CHIPS) {
                // Zero covers both a failed insert and an amount that breaks down into no chip
                // stacks. In either case the row is kept.
                int insertedClaims = insertChipClaims(entry.playerUuid(), entry.amount());
                if (insertedClaims <= 0) {
                    continue;
                }
                createdClaims += insertedClaims;
            } else {
                // Any other reward mode becomes a single claim row for the stored item id, sized
                // by the entry amount.
                String itemId = entry.itemId();
                if (itemId == null || itemId.isBlank()) {
                    WalletMod.LOGGER.error("Roulette recovery entry {} missing item id", entry.tableId());
                    continue;
                }
                try (Connection conn = dataSource.getConnection()) {
                    if (!insertPendingItemClaim(conn, entry.playerUuid(), itemId, entry.amount())) {
                        continue;
                    }
                } catch (SQLException e) {
                    WalletMod.LOGGER.error("Failed to insert roulette item recovery claim for {}", entry.playerUuid(), e);
                    continue;
                }
                createdClaims++;
            }

            // Reached only after the branch above succeeded. If this delete fails it is only
            // logged, and the row is processed again on the next run.
            clearLiability(entry.tableId());
        }

        return new RecoverySummary(refundedCurrency, createdClaims);
    }

    /**
     * Claims are tried in claim_id order. A claim whose item id is malformed or unknown, or which
     * the player cannot receive, is logged and kept for a later attempt. The result counts items
     * handed over, not claims: delivering claims of 64 and 10 returns 74.
     */
    public int deliverPendingItemClaims(class_3222 player) {
        List<ItemClaim> claims = loadPendingItemClaims(player.method_5667());
        if (claims.isEmpty()) {
            return 0;
        }

        int delivered = 0;
        for (ItemClaim claim : claims) {
            class_1792 item;
            try {
                // A thrown parse error and a null lookup result are both treated as a bad claim,
                // which is skipped without being deleted.
                item = class_7923.field_41178.method_63535(class_2960.method_60654(claim.itemId()));
            } catch (Exception e) {
                WalletMod.LOGGER.error("Roulette item recovery claim {} has invalid item id {}",
                        claim.claimId(), claim.itemId(), e);
                continue;
            }

            if (item == null) {
                WalletMod.LOGGER.error("Roulette item recovery claim {} references missing item {}",
                        claim.claimId(), claim.itemId());
                continue;
            }

            TransactionResult result = ItemSettlement.giveItems(player, item, claim.amount());
            if (!result.success()) {
                WalletMod.LOGGER.error("Failed to deliver roulette item recovery claim {} to {}: {}",
                        claim.claimId(), player.method_5667(), result.message());
                continue;
            }
            // Deleted only after giveItems succeeds, so a failed handover leaves the claim to be
            // retried.
            deletePendingItemClaim(claim.claimId());
            delivered += claim.amount();
        }
        return delivered;
    }

    /**
     * Uses the caller's connection and neither commits nor closes it, so inside insertChipClaims
     * every row belongs to one transaction. The amount must be 1 to Integer.MAX_VALUE because it
     * is stored with setInt. Anything else returns false without inserting.
     */
    private boolean insertPendingItemClaim(Connection conn, UUID playerUuid, String itemId, long amount) {
        if (amount <= 0L || amount > Integer.MAX_VALUE) {
            WalletMod.LOGGER.error("Roulette item recovery amount out of range for {}: {}", playerUuid, amount);
            return false;
        }

        try (PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO roulette_item_claims(player_uuid, item_id, amount, created_at_ms) VALUES(?,?,?,?)")) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, itemId);
            ps.setInt(3, (int) amount);
            ps.setLong(4, System.currentTimeMillis());
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to insert roulette item recovery claim for {}", playerUuid, e);
            return false;
        }
    }

    /**
     * The rows are inserted in one transaction, so a failure partway returns 0 with no chip row
     * committed. The liability then stays and will be decomposed again on the next run.
     */
    private int insertChipClaims(UUID playerUuid, long amount) {
        int inserted = 0;
        try (Connection conn = dataSource.getConnection()) {
            // With auto-commit off, the chip rows are grouped, and the commit below runs only
            // after every stack was inserted.
            conn.setAutoCommit(false);
            for (CasinoChipHelper.ChipStack chipStack : CasinoChipHelper.decomposeValue(amount)) {
                // Each denomination becomes its own claim row under that chip's item id, with the
                // stack count as the amount.
                String itemId = CashClerkRegistry.chipId(chipStack.denomination()).toString();
                if (!insertPendingItemClaim(conn, playerUuid, itemId, chipStack.count())) {
                    return 0;
                }
                inserted++;
            }
            conn.commit();
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to insert roulette chip recovery claims for {}", playerUuid, e);
            return 0;
        }
        return inserted;
    }

    /**
     * Returns entries oldest update first. An unrecognised reward_mode string is read as CURRENCY.
     * If the query fails, the rows read so far are returned, possibly none, and that run simply
     * recovers less.
     */
    private List<RecoveryEntry> loadOutstanding() {
        List<RecoveryEntry> entries = new ArrayList<>();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     """
                     SELECT table_id, player_uuid, dimension_id, block_x, block_y, block_z,
                            currency_id, reward_mode, item_id, amount_minor_units, updated_at_ms
                     FROM roulette_recovery_sessions
                     ORDER BY updated_at_ms ASC
                     """
             );
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                CasinoRewardMode rewardMode;
                try {
                    rewardMode = CasinoRewardMode.valueOf(rs.getString("reward_mode"));
                } catch (IllegalArgumentException e) {
                    rewardMode = CasinoRewardMode.CURRENCY;
                }
                entries.add(new RecoveryEntry(
                        UUID.fromString(rs.getString("table_id")),
                        UUID.fromString(rs.getString("player_uuid")),
                        new RouletteTableRef(
                                rs.getString("dimension_id"),
                                new class_2338(
                                        rs.getInt("block_x"),
                                        rs.getInt("block_y"),
                                        rs.getInt("block_z")
                                )
                        ),
                        rs.getString("currency_id"),
                        rewardMode,
                        rs.getString("item_id"),
                        rs.getLong("amount_minor_units"),
                        rs.getLong("updated_at_ms")
                ));
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to load roulette recovery state", e);
        }
        return entries;
    }

    /**
     * Fails like loadOutstanding, returning whatever was read before the error. Ascending claim_id
     * keeps the delivery order stable between calls.
     */
    private List<ItemClaim> loadPendingItemClaims(UUID playerUuid) {
        List<ItemClaim> claims = new ArrayList<>();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     """
                     SELECT claim_id, item_id, amount
                     FROM roulette_item_claims
                     WHERE player_uuid=?
                     ORDER BY claim_id ASC
                     """
             )) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    claims.add(new ItemClaim(
                            rs.getLong("claim_id"),
                            rs.getString("item_id"),
                            rs.getInt("amount")
                    ));
                }
            }
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to load roulette item recovery claims for {}", playerUuid, e);
        }
        return claims;
    }

    /**
     * A failed delete is only logged, and the claim stays in place.
     */
    private void deletePendingItemClaim(long claimId) {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM roulette_item_claims WHERE claim_id=?")) {
            ps.setLong(1, claimId);
            ps.executeUpdate();
        } catch (SQLException e) {
            WalletMod.LOGGER.error("Failed to delete roulette item recovery claim {}", claimId, e);
        }
    }

    /**
     * Currency refunded in minor units and number of claim rows created by one recovery run.
     */
    public record RecoverySummary(long refundedCurrency, int createdItemClaims) {
    }

    private record RecoveryEntry(
            UUID tableId,
            UUID playerUuid,
            RouletteTableRef tableRef,
            String currencyId,
            CasinoRewardMode rewardMode,
            String itemId,
            long amount,
            long updatedAtMs
    ) {
    }

    /**
     * amount is an item count, kept within int range by the check made when claims are inserted.
     */
    private record ItemClaim(long claimId, String itemId, int amount) {
    }
}
