/*
 * Game tests for the cash clerk block: placing one, opening its merchant, and checking how its
 * eight-offer ladder settles trades in currency and emerald modes. Each test spawns an owner and a
 * buyer through CashClerkGameTestSupport and places the clerk at the structure origin. It then
 * finds the villager tied to the clerk and disconnects both players before finishing. Trades are
 * simulated by removing the payment stack, inserting a copy of the offer's result and calling the
 * villager's trade hook, so the assertions check what that hook does to inventory and wallet
 * balance.
 */
package com.wallet.test;

import com.wallet.cash.CashClerkBlockEntity;
import com.wallet.cash.CashClerkMode;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.cash.CashClerkVillagerEntity;
import com.wallet.market.MarketStallRegistry;

import java.util.UUID;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

public class CashClerkGameTest {

    /**
     * Goes through the block click rather than openFor: the empty-hand interaction must report an
     * accepted result and open the merchant menu, and the villager must exist afterwards. No mode
     * is set, so this checks whatever mode placeClerk leaves in place.
     */
    @GameTest(maxTicks = 200)
    public void rightClickingClerkOpensMerchantAndSpawnsVillager(class_4516 helper) {
        CashClerkGameTestSupport.ensureWalletInitialised();
        class_3222 owner = CashClerkGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "ClerkOwner");
        class_3222 buyer = CashClerkGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "ClerkBuyer");
        CashClerkBlockEntity clerk = CashClerkGameTestSupport.placeClerk(helper, class_2338.field_10980, owner);
        // placeClerk takes the relative origin while the interaction needs the absolute position,
        // hence this conversion.
        class_2338 clerkPos = helper.method_36052(class_2338.field_10980);

        helper.method_75529(CashClerkGameTestSupport.useWithoutItem(buyer, clerkPos).method_23665(),
                "Clerk block interaction should be handled");
        CashClerkGameTestSupport.assertMerchantMenuOpen(helper, buyer);

        CashClerkVillagerEntity villager = CashClerkGameTestSupport.requireVillager(helper, clerk);
        class_1916 offers = villager.method_8264();
        helper.method_75529(offers.size() == 8,
                "Cash clerk should expose the fixed 8-offer ladder");
        helper.method_75529(CashClerkGameTestSupport.walletCardCount(buyer) == 1,
                "Currency-mode clerk should provision a single wallet card placeholder");

        CashClerkGameTestSupport.disconnect(owner, "cash clerk open test complete");
        CashClerkGameTestSupport.disconnect(buyer, "cash clerk open test complete");
        helper.method_36036();
    }

    /**
     * Seeds 100 so the 25 debit cannot overdraw. The buy uses offer 3 and the redeem offer 7, the
     * indices the assertions below tie to 25 chips.
     */
    @GameTest(maxTicks = 220)
    public void currencyModeMerchantBuysAndRedeemsAgainstWallet(class_4516 helper) {
        CashClerkGameTestSupport.ensureWalletInitialised();
        class_3222 owner = CashClerkGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "CurrencyOwner");
        class_3222 buyer = CashClerkGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "CurrencyBuyer");
        CashClerkGameTestSupport.seedPlayerBalance(buyer.method_5667(), 100L);

        CashClerkBlockEntity clerk = CashClerkGameTestSupport.placeClerk(helper, class_2338.field_10980, owner);
        clerk.setMode(CashClerkMode.CURRENCY);
        clerk.setCurrencyId("coins");
        CashClerkVillagerEntity villager = CashClerkGameTestSupport.requireVillager(helper, clerk);

        villager.openFor(buyer);
        CashClerkGameTestSupport.assertMerchantMenuOpen(helper, buyer);
        class_1916 offers = villager.method_8264();
        helper.method_75529(offers.size() == 8, "Currency clerk should expose 8 offers");

        // Mimics the merchant menu: the wallet card is taken as payment and a copy of the chip
        // result added before method_8262 runs. The balance drop and the card count of one
        // afterwards therefore come from the trade hook.
        class_1914 buyTwentyFive = offers.get(3);
        // With the seeded 100 and nothing spent yet, the check below expects 100 - 25 = 75.
        long beforeBuy = CashClerkGameTestSupport.walletBalance(buyer);
        CashClerkGameTestSupport.removeItems(buyer, MarketStallRegistry.WALLET_CARD_ITEM, 1);
        buyer.method_31548().method_7394(buyTwentyFive.method_8250().method_7972());
        villager.method_8262(buyTwentyFive);

        helper.method_75529(CashClerkGameTestSupport.walletBalance(buyer) == beforeBuy - 25L,
                "Buying chips should debit the wallet by the traded amount");
        helper.method_75529(CashClerkGameTestSupport.countItem(buyer, CashClerkRegistry.chipItem(25L)) == 1,
                "Bought chip should remain in the player's inventory");
        helper.method_75529(CashClerkGameTestSupport.walletCardCount(buyer) == 1,
                "Wallet card placeholder should be restored after purchase");

        // Offers are read from the villager again rather than reused from the earlier list.
        class_1914 redeemTwentyFive = villager.method_8264().get(7);
        long beforeRedeem = CashClerkGameTestSupport.walletBalance(buyer);
        CashClerkGameTestSupport.removeItems(buyer, CashClerkRegistry.chipItem(25L), 1);
        // If the redeem result is a wallet card, adding it here makes two, so the count of one
        // asserted below shows the hook took the extra back.
        buyer.method_31548().method_7394(redeemTwentyFive.method_8250().method_7972());
        villager.method_8262(redeemTwentyFive);

        // After the buy took 100 down to 75, this expects 75 + 25 = 100.
        helper.method_75529(CashClerkGameTestSupport.walletBalance(buyer) == beforeRedeem + 25L,
                "Redeeming chips should credit the wallet by the traded amount");
        helper.method_75529(CashClerkGameTestSupport.countItem(buyer, CashClerkRegistry.chipItem(25L)) == 0,
                "Redeemed chip should be consumed");
        helper.method_75529(CashClerkGameTestSupport.walletCardCount(buyer) == 1,
                "Wallet card placeholder result should be recalled back to one card");

        CashClerkGameTestSupport.disconnect(owner, "cash clerk currency test complete");
        CashClerkGameTestSupport.disconnect(buyer, "cash clerk currency test complete");
        helper.method_36036();
    }

    /**
     * No balance is seeded: emerald mode must leave the wallet alone, so the balance read before
     * the first trade must survive both trades unchanged.
     */
    @GameTest(maxTicks = 220)
    public void emeraldModeMerchantUsesEmeraldsInsteadOfWallet(class_4516 helper) {
        CashClerkGameTestSupport.ensureWalletInitialised();
        class_3222 owner = CashClerkGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "EmeraldOwner");
        class_3222 buyer = CashClerkGameTestSupport.spawnFakePlayer(helper, UUID.randomUUID(), "EmeraldBuyer");

        CashClerkBlockEntity clerk = CashClerkGameTestSupport.placeClerk(helper, class_2338.field_10980, owner);
        clerk.setMode(CashClerkMode.EMERALD);
        // Exactly the 25 emeralds the buy rung costs, so the buy leaves zero and the redeem brings
        // the count back to 25.
        buyer.method_31548().method_7394(new class_1799(class_1802.field_8687, 25));
        CashClerkVillagerEntity villager = CashClerkGameTestSupport.requireVillager(helper, clerk);

        villager.openFor(buyer);
        CashClerkGameTestSupport.assertMerchantMenuOpen(helper, buyer);
        class_1916 offers = villager.method_8264();
        helper.method_75529(offers.size() == 8, "Emerald clerk should expose 8 offers");
        // method_19272 on offer 3 is checked as the cost side and method_8250 on offer 7 as the
        // result side; both must be 25 emeralds.
        helper.method_75529(offers.get(3).method_19272().method_31574(class_1802.field_8687)
                        && offers.get(3).method_19272().method_7947() == 25,
                "Buy ladder should charge emeralds in emerald mode");
        helper.method_75529(offers.get(7).method_8250().method_31574(class_1802.field_8687)
                        && offers.get(7).method_8250().method_7947() == 25,
                "Redeem ladder should return emeralds in emerald mode");

        long walletBefore = CashClerkGameTestSupport.walletBalance(buyer);
        class_1914 buyTwentyFive = offers.get(3);
        // Pays by removing the emeralds directly, then hands over a copy of the chip result before
        // the trade hook runs.
        CashClerkGameTestSupport.removeItems(buyer, class_1802.field_8687, 25);
        buyer.method_31548().method_7394(buyTwentyFive.method_8250().method_7972());
        villager.method_8262(buyTwentyFive);

        helper.method_75529(CashClerkGameTestSupport.countItem(buyer, class_1802.field_8687) == 0,
                "Emerald buy should consume the emerald tender");
        helper.method_75529(CashClerkGameTestSupport.countItem(buyer, CashClerkRegistry.chipItem(25L)) == 1,
                "Emerald buy should grant the matching chip");
        helper.method_75529(CashClerkGameTestSupport.walletBalance(buyer) == walletBefore,
                "Emerald-mode merchant trades should not touch the wallet ledger");

        class_1914 redeemTwentyFive = villager.method_8264().get(7);
        CashClerkGameTestSupport.removeItems(buyer, CashClerkRegistry.chipItem(25L), 1);
        // Here the result copy is the 25 emeralds themselves, which gives the final count of 25.
        buyer.method_31548().method_7394(redeemTwentyFive.method_8250().method_7972());
        villager.method_8262(redeemTwentyFive);

        helper.method_75529(CashClerkGameTestSupport.countItem(buyer, CashClerkRegistry.chipItem(25L)) == 0,
                "Redeemed chip should be consumed");
        helper.method_75529(CashClerkGameTestSupport.countItem(buyer, class_1802.field_8687) == 25,
                "Redeeming chips in emerald mode should return emeralds directly");
        helper.method_75529(CashClerkGameTestSupport.walletBalance(buyer) == walletBefore,
                "Redeeming item-mode chips should leave wallet balance unchanged");

        CashClerkGameTestSupport.disconnect(owner, "cash clerk emerald test complete");
        CashClerkGameTestSupport.disconnect(buyer, "cash clerk emerald test complete");
        helper.method_36036();
    }
}
