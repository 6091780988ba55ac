/*
 * Game tests for market stall trades that break after the result item has already reached the
 * buyer. Both tests make sure the shared wallet service has a "coins" currency. Each then spawns
 * an owner and a buyer, places a stall whose slot 0 holds priced stock, and spawns a villager
 * bound to that stall. Each test reads the villager's single offer, puts a copy of the result into
 * the buyer's inventory by hand and spoils the trade before passing the offer to the villager's
 * trade method. The assertions check balances, the buyer's item counts and the stall stock.
 */
package com.wallet.test;

import com.mojang.authlib.GameProfile;
import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.api.SupplyModel;
import com.wallet.market.MarketStallBlockEntity;
import com.wallet.market.MarketStallRegistry;
import com.wallet.market.StallVillagerEntity;
import com.wallet.service.SqliteWalletService;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2338;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2598;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

public class MarketStallGameTest {

    /**
     * The stall holds one item priced at 125, so taking that one item empties the listing. That
     * happens after the buyer already holds the result and before the trade method runs.
     */
    @GameTest(maxTicks = 200)
    public void staleOfferDoesNotChargeBuyer(class_4516 helper) {
        SqliteWalletService wallet = ensureWalletInitialised();

        class_3222 owner = spawnFakePlayer(helper, UUID.randomUUID(), "StallOwner");
        class_3222 buyer = spawnFakePlayer(helper, UUID.randomUUID(), "StallBuyer");

        class_2338 stallPos = helper.method_36052(class_2338.field_10980);
        MarketStallBlockEntity stall = placeStall(helper, stallPos);
        stall.setOwner(owner.method_5667());
        stall.getInventory().method_5447(0, new class_1799(class_1802.field_8477, 1));
        stall.setPrice(0, 125L);

        StallVillagerEntity villager = spawnVillager(helper, stallPos);
        // The buyer is attached to the villager before its offers are read, so the offer list and
        // the later trade both work with this buyer.
        villager.method_8259(buyer);

        class_1916 offers = villager.method_8264();
        // Only slot 0 is stocked, so exactly one offer is expected. The offers.get(0) call below
        // depends on this check passing.
        helper.method_75529(offers.size() == 1, "Stall should expose one offer");
        class_1914 offer = offers.get(0);

        // Simulate the result being handed out, then sell out the stock before the trade completes
        buyer.method_31548().method_7394(offer.method_8250().method_7972());
        // Removing the single item empties slot 0, and the inventory is then flagged as changed.
        // The trade method should therefore see the listing as sold out even though the offer
        // object is still held.
        stall.getInventory().method_5434(0, 1);
        stall.getInventory().method_5431();

        // Both baselines are read after setup and before the trade, so any charge or payout made
        // by method_8262 shows up as a difference in the equality checks below.
        long buyerBefore = wallet.getBalance(wallet.getOrCreatePlayerAccount(buyer.method_5667()), "coins");
        long ownerBefore = wallet.getBalance(wallet.getOrCreatePlayerAccount(owner.method_5667()), "coins");

        villager.method_8262(offer);

        helper.method_75529(wallet.getBalance(wallet.getOrCreatePlayerAccount(buyer.method_5667()), "coins") == buyerBefore,
                "Buyer balance should remain unchanged when the offer goes stale");
        helper.method_75529(wallet.getBalance(wallet.getOrCreatePlayerAccount(owner.method_5667()), "coins") == ownerBefore,
                "Owner balance should remain unchanged when the offer goes stale");
        helper.method_75529(buyer.method_31548().method_18861(class_1802.field_8477) == 0,
                "Stale offer should recall the granted result item");
        // An empty offer list proves the villager rebuilt its offers from the emptied stall rather
        // than keeping the old one.
        helper.method_75529(villager.method_8264().isEmpty(),
                "Sold-out listing should be removed after refresh");

        // Both players' connections get a completion message, and then method_36036 ends the test
        // as passed.
        owner.field_13987.method_52396(class_2561.method_43470("market stale offer test complete"));
        buyer.field_13987.method_52396(class_2561.method_43470("market stale offer test complete"));
        helper.method_36036();
    }

    /**
     * Stock of 3 result items costs 500 coins plus 3 items of a second kind. No coins are given to
     * the buyer anywhere in this test, and the assertions expect the trade to fail and be rolled
     * back.
     */
    @GameTest(maxTicks = 200)
    public void failedMixedCostTradeRestoresItemCost(class_4516 helper) {
        ensureWalletInitialised();

        class_3222 owner = spawnFakePlayer(helper, UUID.randomUUID(), "MixedOwner");
        class_3222 buyer = spawnFakePlayer(helper, UUID.randomUUID(), "MixedBuyer");

        class_2338 stallPos = helper.method_36052(new class_2338(2, 0, 0));
        MarketStallBlockEntity stall = placeStall(helper, stallPos);
        stall.setOwner(owner.method_5667());
        stall.getInventory().method_5447(0, new class_1799(class_1802.field_8695, 3));
        stall.setPrice(0, 500L);
        stall.setItemCost(0, new class_1799(class_1802.field_8687, 3));

        // The buyer starts with exactly the 3 cost items, which removeItems takes away again once
        // the offer has been read.
        buyer.method_31548().method_7394(new class_1799(class_1802.field_8687, 3));

        StallVillagerEntity villager = spawnVillager(helper, stallPos);
        villager.method_8259(buyer);

        class_1916 offers = villager.method_8264();
        helper.method_75529(offers.size() == 1, "Stall should expose one mixed-cost offer");
        class_1914 offer = offers.get(0);

        buyer.method_31548().method_7394(offer.method_8250().method_7972());
        removeItems(buyer, class_1802.field_8687, 3);
        helper.method_75529(buyer.method_31548().method_18861(class_1802.field_8687) == 0,
                "Test setup should simulate the item cost being consumed");

        villager.method_8262(offer);

        helper.method_75529(buyer.method_31548().method_18861(class_1802.field_8695) == 0,
                "Failed trade should recall the granted result item");
        helper.method_75529(buyer.method_31548().method_18861(class_1802.field_8687) == 3,
                "Failed mixed-cost trade should restore the consumed item cost");
        // The stall still holds all 3 items, so the failed trade took nothing from stall stock.
        helper.method_75529(stall.getInventory().method_5438(0).method_7947() == 3,
                "Failed trade should not consume stall stock");

        owner.field_13987.method_52396(class_2561.method_43470("market mixed-cost test complete"));
        buyer.field_13987.method_52396(class_2561.method_43470("market mixed-cost test complete"));
        helper.method_36036();
    }

    /**
     * The wallet service is shared between tests. The currency is created and setup finalised only
     * while the service reports it is not initialised, so whichever test runs first does the setup
     * and later calls reuse it. The service is returned in both cases.
     */
    private static SqliteWalletService ensureWalletInitialised() {
        SqliteWalletService wallet = WalletMod.getService();
        if (!wallet.isInitialised()) {
            wallet.createCurrency(new Currency("coins", "Coins", "$", 2, SupplyModel.UNCAPPED, null, false));
            wallet.finaliseSetup("coins", 0L);
        }
        return wallet;
    }

    /**
     * Builds a server player for the given profile and registers it on the server's player list.
     * One cookie object supplies both the value passed to the player's constructor and the join
     * call. The player is then moved to the absolute position of the test structure's origin
     * block.
     */
    private static class_3222 spawnFakePlayer(class_4516 helper, UUID uuid, String name) {
        MinecraftServer server = helper.method_35943().method_8503();
        class_3218 level = server.method_30002();
        GameProfile profile = new GameProfile(uuid, name);
        class_8792 cookie = class_8792.method_53824(profile, false);
        class_3222 player = new class_3222(server, level, profile, cookie.comp_1961());
        class_2535 connection = new class_2535(class_2598.field_11941);
        // Attach the connection to an in-memory channel so it can be used without a real socket
        new EmbeddedChannel(connection);
        server.method_3760().method_14570(connection, player, cookie);
        player.method_33574(helper.method_36052(class_2338.field_10980).method_46558());
        return player;
    }

    /**
     * Sets the stall block's default state at the position and reads back its block entity. If the
     * entity is not a MarketStallBlockEntity, it throws with the absolute position.
     */
    private static MarketStallBlockEntity placeStall(class_4516 helper, class_2338 stallPos) {
        helper.method_35943().method_8501(stallPos, MarketStallRegistry.MARKET_STALL_BLOCK.method_9564());
        class_2586 blockEntity = helper.method_35943().method_8321(stallPos);
        if (blockEntity instanceof MarketStallBlockEntity stall) {
            return stall;
        }
        throw new IllegalStateException("Expected market stall block entity at " + stallPos);
    }

    /**
     * The stall position is stored on the villager before it is added to the world. The villager
     * stands centred on top of the stall block: for a stall at (10, 64, 5) it is placed at (10.5,
     * 65.0, 5.5).
     */
    private static StallVillagerEntity spawnVillager(class_4516 helper, class_2338 stallPos) {
        StallVillagerEntity villager = new StallVillagerEntity(MarketStallRegistry.STALL_VILLAGER, helper.method_35943());
        villager.setStallPos(stallPos);
        villager.method_5814(stallPos.method_10263() + 0.5, stallPos.method_10264() + 1.0, stallPos.method_10260() + 0.5);
        helper.method_35943().method_8649(villager);
        return villager;
    }

    /**
     * Walks the slots in order and shrinks matching stacks until count items are gone. With stacks
     * of 2 and 2 and a count of 3, the first slot loses 2 and the second loses 1, leaving 1. If
     * fewer than count exist, all of them are removed and no error is raised. The inventory is
     * flagged as changed at the end.
     */
    private static void removeItems(class_3222 player, class_1792 item, int count) {
        int remaining = count;
        for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) {
                int taken = Math.min(remaining, stack.method_7947());
                stack.method_7934(taken);
                remaining -= taken;
            }
        }
        player.method_31548().method_5431();
    }
}
