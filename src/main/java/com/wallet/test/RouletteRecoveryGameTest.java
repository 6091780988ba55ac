/*
 * Tests that RouletteRecoveryLedger settles stakes left open by an interruption. Each test records
 * a liability for a table and player, runs recoverOutstanding against a wallet service, and checks
 * the refund or item claim and that the liability is gone. Each test uses its own directory under
 * the server's class_5218.field_24188 path, with a System.nanoTime() suffix, so runs do not share
 * a database. The ledger and the service are built from separate DatabaseManager instances on the
 * same test_wallet.db file.
 */
package com.wallet.test;

import com.wallet.api.AccountRef;
import com.wallet.common.CasinoRewardMode;
import com.wallet.db.DatabaseManager;
import com.wallet.roulette.RouletteRecoveryLedger;
import com.wallet.roulette.RouletteTableRef;
import com.wallet.service.SqliteWalletService;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_5218;

public class RouletteRecoveryGameTest {

    @GameTest(maxTicks = 200)
    public void currencyRecoveryRefundsInterruptedStake(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503().method_27050(class_5218.field_24188)
                .resolve("roulette_recovery_test_" + System.nanoTime());
        // The directory must exist before DatabaseManager opens a file inside it.
        tempDir.toFile().mkdirs();
        DatabaseManager dbManager = new DatabaseManager(tempDir.resolve("test_wallet.db"));
        SqliteWalletService service = RouletteGameTestSupport.freshService(tempDir);
        // The ledger gets its own data source, pointed at the same file that freshService opened.
        RouletteRecoveryLedger ledger = new RouletteRecoveryLedger(dbManager.getDataSource());

        UUID playerUuid = UUID.randomUUID();
        AccountRef account = service.getOrCreatePlayerAccount(playerUuid);
        UUID tableId = UUID.randomUUID();
        // CURRENCY mode with 250 means recovery must credit 250 coins to the player account.
        ledger.recordLiability(
                tableId,
                playerUuid,
                new RouletteTableRef("minecraft:overworld", class_2338.field_10980),
                "coins",
                CasinoRewardMode.CURRENCY,
                250L);

        RouletteRecoveryLedger.RecoverySummary summary = ledger.recoverOutstanding(service);
        helper.method_75529(summary.refundedCurrency() == 250L, "Recovery should refund the interrupted roulette stake");
        helper.method_75529(summary.createdItemClaims() == 0, "Currency recovery should not create item claims");
        helper.method_75529(service.getBalance(account, "coins") == 250L, "Recovered stake should credit the player account");
        // A cleared entry is what prevents a second recovery pass from refunding the stake again.
        helper.method_75529(!ledger.hasLiability(tableId), "Recovery entry should be cleared once refunded");
        helper.method_36036();
    }

    @GameTest(maxTicks = 200)
    public void itemRecoveryClaimIsDeliveredWhenPlayerJoins(class_4516 helper) {
        Path tempDir = helper.method_35943().method_8503().method_27050(class_5218.field_24188)
                .resolve("roulette_item_recovery_test_" + System.nanoTime());
        tempDir.toFile().mkdirs();
        DatabaseManager dbManager = new DatabaseManager(tempDir.resolve("test_wallet.db"));
        SqliteWalletService service = RouletteGameTestSupport.freshService(tempDir);
        RouletteRecoveryLedger ledger = new RouletteRecoveryLedger(dbManager.getDataSource());

        UUID playerUuid = UUID.randomUUID();
        UUID tableId = UUID.randomUUID();
        // EMERALD mode turns the 5-unit liability into one pending item claim rather than a
        // currency credit.
        ledger.recordLiability(
                tableId,
                playerUuid,
                new RouletteTableRef("minecraft:overworld", class_2338.field_10980),
                "coins",
                CasinoRewardMode.EMERALD,
                5L);

        RouletteRecoveryLedger.RecoverySummary summary = ledger.recoverOutstanding(service);
        helper.method_75529(summary.createdItemClaims() == 1, "Item-mode roulette recovery should create one pending claim");
        helper.method_75529(!ledger.hasLiability(tableId), "Recovered item liability should be cleared from durable state");

        // Spawns the player with the liability's UUID, so the pending claim matches this player.
        class_3222 player = RouletteGameTestSupport.spawnFakePlayer(helper, playerUuid, "RouletteRecover");
        // The count returned must be 5, and the inventory must then hold 5 of
        // class_1802.field_8687.
        int delivered = ledger.deliverPendingItemClaims(player);
        helper.method_75529(delivered == 5, "Pending emerald claim should be delivered on join");
        helper.method_75529(player.method_31548().method_18861(class_1802.field_8687) == 5, "Recovered emeralds should enter the player inventory");
        RouletteGameTestSupport.disconnect(player, "roulette item recovery complete");
        helper.method_36036();
    }
}
