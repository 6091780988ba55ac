/*
 * Runs a stall keeper that sells the contents of a market stall block entity, found through
 * stallPos. On interaction, the owner who is sneaking gets the configuration GUI; everyone else
 * gets a trade screen whose offers rebuildOffers builds from the stall's nine slots, with
 * offerToSlot linking each offer back to its slot. Money offers ask for the wallet card as a token
 * cost, and the coins move only in method_8262 after the trade completes. If the owner check, the
 * listing check or the transfer fails, undoTrade reverses the trade, and in every outcome the
 * offers are rebuilt and resent. The entity calls method_31472 whenever its stall block entity is
 * missing, and it saves stallPos as StallX/StallY/StallZ.
 */
package com.wallet.market;

import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.TransactionResult;
import com.wallet.api.TransferRequest;
import com.wallet.command.PlayerCommands;
import com.wallet.service.SqliteWalletService;

import eu.pb4.polymer.core.api.entity.PolymerEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1915;
import net.minecraft.class_1916;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9290;
import net.minecraft.class_9306;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

@SuppressWarnings("UnstableApiUsage")
public class StallVillagerEntity extends class_1314 implements PolymerEntity, class_1915 {

    /**
     * Null until setStallPos or method_5749 sets it; getStall then returns null, which
     * method_5992, method_8262 and method_5773 treat as a missing stall.
     */
    private class_2338 stallPos;
    @Nullable private class_1657 tradingPlayer;
    /**
     * Replaced with a fresh list on every rebuild, so method_8262's indexOf always searches the
     * list last sent to the player.
     */
    private class_1916 currentOffers = new class_1916();
    /**
     * Parallel to currentOffers: entry k is the stall slot behind offer k. For example, if only
     * slots 1 and 4 are stocked and priced, the offers are [slot 1, slot 4] and this list is [1,
     * 4].
     */
    private final List<Integer> offerToSlot = new ArrayList<>();

    public StallVillagerEntity(class_1299<? extends StallVillagerEntity> type, class_1937 world) {
        super(type, world);
        method_5875(true);
        method_5684(true);
        method_5971();
    }

    @Override public class_1299<?> getPolymerEntityType(PacketContext context) { return class_1299.field_6077; }
    @Override public void modifyRawTrackedData(List<class_2945.class_7834<?>> data,
                                                   class_3222 player, boolean initial) {}

    @Override protected void method_5959() { field_6201.method_6277(0, new class_1361(this, class_1657.class, 8.0F)); }

    /**
     * Only hand class_1268.field_5808 is handled; any other hand returns field_5811 so the
     * interaction is processed once.
     */
    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (hand != class_1268.field_5808) return class_1269.field_5811;
        if (player instanceof class_3222 sp) {
            // The client side returns field_5812 early and never reads the stall.
            if (method_73183().method_8608()) return class_1269.field_5812;
            MarketStallBlockEntity stall = getStall();
            if (stall == null) { method_31472(); return class_1269.field_5811; }
            // Both conditions are needed: an owner who is not sneaking falls through to the trade
            // screen like any buyer.
            if (stall.isOwner(sp.method_5667()) && sp.method_5715()) {
                MarketStallConfigGui.open(sp, stall);
            } else {
                // The card is given before the screen opens, so money offers are payable on the
                // first view.
                ensureHasCard(sp);
                tradingPlayer = sp;
                method_17449(sp, class_2561.method_43470(stall.getStallName()), 1);
            }
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    @Override public void method_8259(@Nullable class_1657 player) { this.tradingPlayer = player; }
    @Override @Nullable public class_1657 method_8257() { return tradingPlayer; }
    /**
     * Rebuilds on every call for a server player, so prices, affordability colours and stock
     * reflect the current stall and wallet state.
     */
    @Override
    public class_1916 method_8264() {
        if (tradingPlayer instanceof class_3222 sp) rebuildOffers(sp);
        return currentOffers;
    }
    /**
     * Incoming offer lists are ignored; the list is always built on the server by rebuildOffers.
     */
    @Override public void method_8261(class_1916 offers) {}

    @Override
    public void method_8262(class_1914 offer) {
        // Runs after the trade has completed, so every failure path below must reverse it with
        // undoTrade.
        if (!(tradingPlayer instanceof class_3222 sp)) return;
        int offerIdx = currentOffers.indexOf(offer);
        // An offer not in the current list, or a position past offerToSlot, is ignored without any
        // rollback.
        if (offerIdx < 0 || offerIdx >= offerToSlot.size()) return;
        final int stallSlot = offerToSlot.get(offerIdx);
        MarketStallBlockEntity stall = getStall();
        if (stall == null) { method_31472(); return; }
        long price = stall.getPrice(stallSlot);
        class_1799 itemCost = stall.getItemCost(stallSlot);
        boolean hasMoneyPrice = price > 0;
        boolean hasItemCost = !itemCost.method_7960();
        // Without an owner there is no one to pay; undo the trade.
        UUID ownerUuid = stall.getOwnerUuid();
        if (ownerUuid == null) {
            undoTrade(sp, offer);
            sp.method_64398(class_2561.method_43470("\u26a0 This stall has no owner set.").method_27692(class_124.field_1061));
            // Restore the wallet card if the offer used it.
            if (offerUsesWalletCard(offer)) ensureHasCard(sp);
            // The rebuilt list is resent via method_17354 so that the open screen shows the
            // restored offers.
            rebuildOffers(sp);
            sp.method_17354(sp.field_7512.field_7763, currentOffers, 1, 0, false, false);
            return;
        }
        // The listing may have changed since the offers were sent; verify
        // the offer still matches the stall's stock and cost.
        class_1799 stock = stall.getInventory().method_5438(stallSlot);
        if (!offerMatchesCurrentListing(offer, stock, price, itemCost)) {
            undoTrade(sp, offer);
            if (offerUsesWalletCard(offer)) ensureHasCard(sp);
            rebuildOffers(sp);
            sp.method_17354(sp.field_7512.field_7763, currentOffers, 1, 0, false, false);
            sp.method_64398(class_2561.method_43470("\u26a0 This listing changed or sold out. Please try again.")
                .method_27692(class_124.field_1061));
            return;
        }
        // The transfer runs only after the owner and listing checks pass, so coins never move for
        // a stale or ownerless listing.
        if (hasMoneyPrice) {
            SqliteWalletService wallet = WalletMod.getService();
            Currency currency = wallet.getPrimaryCurrency();
            // The "coins" fallback matches the one in rebuildOffers, so the transfer uses the same
            // currency id that the price lore was computed with.
            String currencyId = currency != null ? currency.currencyId() : "coins";
            AccountRef buyerAccount = wallet.getOrCreatePlayerAccount(sp.method_5667());
            AccountRef ownerAccount = wallet.getOrCreatePlayerAccount(ownerUuid);
            TransactionResult result = wallet.transfer(new TransferRequest(currencyId,
                sp.method_5667(), buyerAccount, ownerAccount, price,
                "Market stall: " + offer.method_8250().method_7964().getString(), null));
            if (!result.success()) {
                undoTrade(sp, offer);
                // Only the "insufficient_funds" code gets the friendly text; any other failure
                // shows result.message().
                String msg = "insufficient_funds".equals(result.code())
                    ? "\u26a0 You can't afford this item." : "\u26a0 Purchase failed: " + result.message();
                sp.method_64398(class_2561.method_43470(msg).method_27692(class_124.field_1061));
                // Unconditional here because a matched listing with a money price always had the
                // card as a cost.
                ensureHasCard(sp);
                rebuildOffers(sp);
                sp.method_17354(sp.field_7512.field_7763, currentOffers, 1, 0, false, false);
                return;
            }
        }
        // Stock is taken only after payment succeeds, one unit per trade, and method_5431 flags
        // the inventory as changed.
        stock.method_7934(1); stall.getInventory().method_5431();
        // The item cost vanilla took from the buyer goes to the owner while online, dropped at the
        // owner when the inventory is full.
        class_3222 owner = method_73183().method_8503().method_3760().method_14602(ownerUuid);
        // The item cost is delivered only when the owner is found among the server's players by
        // UUID.
        if (hasItemCost && owner != null) {
            class_1799 paid = itemCost.method_7972();
            if (!owner.method_31548().method_7394(paid)) owner.method_7328(paid, false);
        }
        // Item-only trades never consumed the card, so only money trades restore it.
        if (hasMoneyPrice) ensureHasCard(sp);
        rebuildOffers(sp);
        sp.method_17354(sp.field_7512.field_7763, currentOffers, 1, 0, false, false);
        method_73183().method_8396(null, method_24515(), class_3417.field_14815,
            class_3419.field_15254, 1f, 1f);
    }

    /**
     * Reverses the side effects of a completed trade if a later stall
     * check fails: takes back the result item and refunds the costs.
     */
    private void undoTrade(class_3222 sp, class_1914 offer) {
        recallResultItem(sp, offer);
        refundTradeCost(sp, offer.method_19272());
        refundTradeCost(sp, offer.method_8247());
    }

    /**
     * Removes one matching unit from the cursor or anywhere in the inventory; if none is found,
     * the screen is closed so the player cannot keep trading.
     */
    private void recallResultItem(class_3222 sp, class_1914 offer) {
        class_1799 result = offer.method_8250();
        if (result.method_7960()) return;
        class_1799 cursor = sp.field_7512.method_34255();
        if (class_1799.method_31577(cursor, result) && cursor.method_7947() >= 1) {
            cursor.method_7934(1);
            return;
        }
        // The first matching inventory slot loses one unit, and the scan stops there.
        for (int i = 0; i < sp.method_31548().method_5439(); i++) {
            class_1799 slot = sp.method_31548().method_5438(i);
            if (class_1799.method_31577(slot, result)
                    && slot.method_7947() >= 1) {
                slot.method_7934(1);
                sp.method_31548().method_5431();
                return;
            }
        }
        // The result item could not be found; log it and close the screen.
        WalletMod.LOGGER.warn("Market stall rollback: could not recall {} from {}",
            result.method_7964().getString(), sp.method_7334().name());
        sp.method_7346();
    }

    private void refundTradeCost(class_3222 sp, class_1799 cost) {
        // Empty costs and the wallet card are skipped; each other cost gets a copy added back to
        // the inventory.
        if (cost.method_7960() || cost.method_31574(MarketStallRegistry.WALLET_CARD_ITEM)) return;
        sp.method_31548().method_7394(cost.method_7972());
    }

    /**
     * Checks both cost slots, because the card is the first cost in money-only offers and the
     * second in mixed offers.
     */
    private static boolean offerUsesWalletCard(class_1914 offer) {
        return offer.method_19272().method_31574(MarketStallRegistry.WALLET_CARD_ITEM)
            || offer.method_8247().method_31574(MarketStallRegistry.WALLET_CARD_ITEM);
    }

    /**
     * Returns true only if the stall slot still holds stock, the result equals one unit of that
     * stock, and the costs fit the slot's current pricing. Case by case: price 50 with a cost of 3
     * items requires costA to be exactly those 3 and costB to be one card; the item cost alone
     * requires costB to be empty; the price alone requires costA to be one card and costB to be
     * empty; neither returns false.
     */
    private static boolean offerMatchesCurrentListing(class_1914 offer,
            class_1799 stock, long price,
            class_1799 itemCost) {
        if (stock.method_7960() || stock.method_7947() <= 0) return false;
        // The offered result carries the Price/Stock lore added in rebuildOffers, so the stock
        // copy is given the same lore before the two are compared.
        class_1799 listed = stock.method_46651(1);
        // The offer's own lore component is copied onto the one-unit copy, so only item and other
        // data are compared and the lore lines themselves cannot cause a mismatch.
        listed.method_57379(class_9334.field_49632, offer.method_8250().method_58694(class_9334.field_49632));
        if (!class_1799.method_31577(listed, offer.method_8250())) return false;

        boolean hasMoneyPrice = price > 0;
        boolean hasItemCost = !itemCost.method_7960();
        class_1799 costA = offer.method_19272();
        class_1799 costB = offer.method_8247();
        if (hasMoneyPrice && hasItemCost) {
            return matchesCost(costA, itemCost)
                && costB.method_31574(MarketStallRegistry.WALLET_CARD_ITEM) && costB.method_7947() == 1;
        }
        if (hasItemCost) {
            return matchesCost(costA, itemCost) && costB.method_7960();
        }
        if (hasMoneyPrice) {
            return costA.method_31574(MarketStallRegistry.WALLET_CARD_ITEM) && costA.method_7947() == 1
                && costB.method_7960();
        }
        return false;
    }

    private static boolean matchesCost(class_1799 offeredCost,
            class_1799 expectedCost) {
        // Counts must be equal, not merely enough: a listing whose cost changed from 3 to 4 units
        // no longer matches an offer built for 3.
        return !offeredCost.method_7960()
            && class_1799.method_31577(offeredCost, expectedCost)
            && offeredCost.method_7947() == expectedCost.method_7947();
    }

    @Override public void method_8258(class_1799 stack) {}
    /**
     * Fixed values: no experience is kept or shown, and no offer rewards are applied.
     */
    @Override public int method_19269() { return 0; }
    @Override public void method_19271(int xp) {}
    @Override public boolean method_19270() { return false; }
    @Override public class_3414 method_18010() { return class_3417.field_14815; }
    @Override public boolean method_38069() { return method_73183().method_8608(); }
    @Override public boolean method_65125(class_1657 player) { return method_5805() && !method_31481(); }

    /**
     * Rebuild the offer list for the currently-interacting player. Each stocked
     * slot with a price or an item cost becomes an offer for one item; empty
     * slots and slots without any cost are skipped.
     */
    private void rebuildOffers(class_3222 sp) {
        // The list and mapping are reset before the stall lookup, so a missing stall leaves the
        // player with no offers rather than stale ones.
        currentOffers = new class_1916();
        offerToSlot.clear();
        MarketStallBlockEntity stall = getStall();
        if (stall == null) return;

        // Resolve currency + buyer balance once (reused for every slot)
        SqliteWalletService wallet = WalletMod.getService();
        // Without a primary currency, the id falls back to "coins" and the symbol to "$", and the
        // price is shown as the symbol plus the raw number.
        Currency currency = wallet.getPrimaryCurrency();
        String currencyId = currency != null ? currency.currencyId() : "coins";
        String symbol = currency != null ? currency.symbol() : "$";
        AccountRef buyerAccount = wallet.getOrCreatePlayerAccount(sp.method_5667());
        // The balance is read once and reused for every slot's affordability colour; it is not
        // re-read between slots.
        long buyerBalance = wallet.getBalance(buyerAccount, currencyId);

        // Money trades ask for the wallet card as a cost item
        class_9306 walletCardCost = new class_9306(MarketStallRegistry.WALLET_CARD_ITEM);

        // Track whether any offer needs a wallet card in the inventory
        boolean anyMoneyTrade = false;

        // Exactly nine stall slots, 0 to 8, are scanned, and their indices are stored in
        // offerToSlot.
        for (int i = 0; i < 9; i++) {
            class_1799 stack = stall.getInventory().method_5438(i);
            long price = stall.getPrice(i);
            class_1799 itemCostStack = stall.getItemCost(i);
            if (stack.method_7960() || stack.method_7947() <= 0) continue;

            boolean hasItemCost = !itemCostStack.method_7960();
            boolean hasMoneyPrice = price > 0;

            // Skip slots with neither a price nor an item cost
            if (!hasMoneyPrice && !hasItemCost) continue;

            List<class_2561> lore = new ArrayList<>();
            if (hasMoneyPrice) {
                String priceStr = currency != null
                    ? PlayerCommands.formatBalance(price, currency)
                    : symbol + price;
                // Example: with a balance of 40 and a price of 50, the price line turns red and
                // "Insufficient funds" is added, but the offer is still listed and the transfer
                // later rejects it.
                boolean canAfford = buyerBalance >= price;
                class_124 priceColor = canAfford ? class_124.field_1060 : class_124.field_1061;
                lore.add(class_2561.method_43470("Price: " + priceStr).method_27692(priceColor));
                if (!canAfford) lore.add(class_2561.method_43470("Insufficient funds").method_27692(class_124.field_1061));
            }
            if (hasItemCost) {
                // Counted by item type alone via countItemInInventory, so this colour can differ
                // from whether the item cost itself is accepted.
                int playerHas = countItemInInventory(sp, itemCostStack);
                boolean hasEnough = playerHas >= itemCostStack.method_7947();
                lore.add(class_2561.method_43470("Cost: " + itemCostStack.method_7947() + "\u00d7 ")
                    .method_10852(itemCostStack.method_7964())
                    .method_27692(hasEnough ? class_124.field_1075 : class_124.field_1061));
            }
            lore.add(class_2561.method_43470("Stock: " + stack.method_7947()).method_27692(class_124.field_1080));

            class_1799 result = stack.method_46651(1);
            // Lore is attached to the displayed result copy; offerMatchesCurrentListing gives
            // stock.method_46651(1) the same lore before comparing the two.
            result.method_57379(class_9334.field_49632, new class_9290(lore));

            class_1914 offer;
            // These three offer shapes must match the cases checked in offerMatchesCurrentListing,
            // or every trade would be rolled back as a changed listing.
            if (hasItemCost && hasMoneyPrice) {
                // Item + coin: buyer gives item + wallet card; coins are
                // debited when the trade goes through.
                class_9306 primary = new class_9306(
                    itemCostStack.method_7909(), itemCostStack.method_7947());
                offer = new class_1914(primary, Optional.of(walletCardCost),
                    result, 9999, 0, 0f);
                anyMoneyTrade = true;
            } else if (hasItemCost) {
                // Item-only: buyer gives item, no coin transfer.
                class_9306 primary = new class_9306(
                    itemCostStack.method_7909(), itemCostStack.method_7947());
                offer = new class_1914(primary, result, 9999, 0, 0f);
            } else {
                // Coin only: buyer gives wallet card; coins debited when the trade goes through.
                offer = new class_1914(walletCardCost, result, 9999, 0, 0f);
                anyMoneyTrade = true;
            }
            // Adding to both lists together keeps offer index k paired with its stall slot.
            currentOffers.add(offer);
            offerToSlot.add(i);
        }

        // Called once after the loop, and only if some offer needs the card as a cost.
        if (anyMoneyTrade) ensureHasCard(sp);
    }

    /**
     * Sums the counts of every inventory slot holding the same item type; component data is
     * ignored.
     */
    private static int countItemInInventory(class_3222 sp,
                                             class_1799 target) {
        int count = 0;
        for (int i = 0; i < sp.method_31548().method_5439(); i++) {
            class_1799 invStack = sp.method_31548().method_5438(i);
            if (invStack.method_31574(target.method_7909())) count += invStack.method_7947();
        }
        return count;
    }

    /**
     * Only the first card stack found is set to one; any later card stacks are left as they are.
     * The result of adding a new card is not checked.
     */
    void ensureHasCard(class_3222 sp) {
        // Normalise an existing card stack to exactly one; otherwise give
        // the player a new card.
        for (int i = 0; i < sp.method_31548().method_5439(); i++) {
            class_1799 invStack = sp.method_31548().method_5438(i);
            if (invStack.method_31574(MarketStallRegistry.WALLET_CARD_ITEM)) {
                if (invStack.method_7947() != 1) invStack.method_7939(1);
                return;
            }
        }
        sp.method_31548().method_7394(new class_1799(MarketStallRegistry.WALLET_CARD_ITEM));
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The velocity is set to zero after the super tick on every tick, so the keeper stays at
        // its stall.
        method_18800(0.0, 0.0, 0.0);
        // The stall check runs once per 100 ticks, when field_6012 is 50, 150, 250 and so on, and
        // method_31472 is called if the stall is gone.
        if (field_6012 % 100 == 50 && getStall() == null) method_31472();
    }

    public void setStallPos(class_2338 pos) { this.stallPos = pos; }
    public class_2338 getStallPos() { return stallPos; }

    private MarketStallBlockEntity getStall() {
        // Returns null when stallPos is unset, when there is no world, or when the block entity at
        // stallPos is not a MarketStallBlockEntity.
        if (stallPos == null || method_73183() == null) return null;
        class_2586 be = method_73183().method_8321(stallPos);
        return be instanceof MarketStallBlockEntity s ? s : null;
    }

    public void refreshName() {
        MarketStallBlockEntity stall = getStall();
        if (stall != null) {
            method_5665(class_2561.method_43470(stall.getStallName()));
            method_5880(true);
        }
    }

    @Override
    public void method_5652(class_11372 output) {
        super.method_5652(output);
        if (stallPos != null) {
            // Written only when stallPos is set, so method_5749 must handle a missing StallX.
            output.method_71465("StallX", stallPos.method_10263());
            output.method_71465("StallY", stallPos.method_10264());
            output.method_71465("StallZ", stallPos.method_10260());
        }
    }

    @Override
    public void method_5749(class_11368 input) {
        super.method_5749(input);
        // Integer.MIN_VALUE marks a missing StallX; stallPos is then left unchanged, while a
        // missing StallY or StallZ falls back to 0.
        int x = input.method_71424("StallX", Integer.MIN_VALUE);
        if (x != Integer.MIN_VALUE) {
            stallPos = new class_2338(x,
                input.method_71424("StallY", 0), input.method_71424("StallZ", 0));
        }
    }
}
