/*
 * A stationary trading entity tied to a cash clerk block at clerkPos, swapping fixed-amount casino
 * chips for wallet money or for emerald or diamond tender. Polymer shows it to clients as a
 * vanilla entity type. Each time the offer list is read, it is rebuilt from CashClerkOfferBook,
 * and a matching offerSpecs entry is stored at the same index. After a trade, the callback finds
 * that index, settles the trade with the clerk's mode, and on failure reverses the item moves. The
 * entity removes itself whenever it finds its clerk block entity gone.
 */
package com.wallet.cash;

import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.TransactionResult;
import com.wallet.common.ItemSettlement;
import com.wallet.market.MarketStallRegistry;

import eu.pb4.polymer.core.api.entity.PolymerEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1728;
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
import net.minecraft.class_9306;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class CashClerkVillagerEntity extends class_1314 implements PolymerEntity, class_1915 {

    /**
     * Performs the wallet charge and credit in CURRENCY mode; item modes never call it.
     */
    private final CashClerkExchangeService exchangeService = new CashClerkExchangeService();
    /**
     * Origin until setClerkPos or a saved position replaces it; getClerk looks up the block entity
     * here on every call.
     */
    private class_2338 clerkPos = class_2338.field_10980;
    @Nullable private class_1657 tradingPlayer;
    /**
     * Kept parallel to offerSpecs: rebuildOffers refills both in one loop, so offer i is described
     * by spec i.
     */
    private class_1916 currentOffers = new class_1916();
    private final List<CashClerkOfferBook.OfferSpec> offerSpecs = new ArrayList<>();

    public CashClerkVillagerEntity(class_1299<? extends CashClerkVillagerEntity> type, class_1937 level) {
        super(type, level);
        this.method_5875(true);
        this.method_5684(true);
        this.method_5971();
    }

    @Override
    public class_1299<?> getPolymerEntityType(PacketContext context) {
        return class_1299.field_6077;
    }

    @Override
    public void modifyRawTrackedData(List<class_2945.class_7834<?>> data, class_3222 player, boolean initial) {
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1361(this, class_1657.class, 8.0F));
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Acts only for the main hand and a server player, and only when method_8608 is false;
        // anything else passes.
        if (hand != class_1268.field_5808 || !(player instanceof class_3222 serverPlayer) || this.method_73183().method_8608()) {
            return class_1269.field_5811;
        }
        CashClerkBlockEntity clerk = this.getClerk();
        // A clerk whose block is gone makes the entity remove itself rather than open an empty
        // screen.
        if (clerk == null) {
            this.method_31472();
            return class_1269.field_5811;
        }
        // Only the owner with method_5715 set reaches the config GUI; everyone else, the owner
        // included otherwise, gets the trade screen.
        if (clerk.isOwner(serverPlayer.method_5667()) && serverPlayer.method_5715()) {
            CashClerkConfigGui.open(serverPlayer, clerk);
        } else {
            this.openFor(serverPlayer);
        }
        return class_1269.field_5812;
    }

    public void openFor(class_3222 player) {
        CashClerkBlockEntity clerk = this.getClerk();
        if (clerk == null) {
            return;
        }
        this.tradingPlayer = player;
        // In CURRENCY mode the offers use a wallet card as cost or result, so the player is given
        // one before the screen opens.
        if (clerk.getMode().usesWallet()) {
            this.ensureHasWalletCard(player);
        }
        this.method_17449(player, class_2561.method_43470(clerk.merchantTitle()), 1);
    }

    @Override
    public void method_8259(@Nullable class_1657 player) {
        this.tradingPlayer = player;
    }

    @Override
    @Nullable
    public class_1657 method_8257() {
        return this.tradingPlayer;
    }

    @Override
    public class_1916 method_8264() {
        // Rebuilding on every read keeps costs in line with the clerk's current mode and currency,
        // which may change while the screen is open.
        if (this.tradingPlayer instanceof class_3222 serverPlayer) {
            this.rebuildOffers(serverPlayer);
        }
        return this.currentOffers;
    }

    @Override
    public void method_8261(class_1916 offers) {
    }

    @Override
    public void method_8262(class_1914 offer) {
        if (!(this.tradingPlayer instanceof class_3222 player)) {
            return;
        }
        // The index links the traded offer to its spec; an offer not found, or one beyond
        // offerSpecs, is ignored.
        int offerIndex = this.currentOffers.indexOf(offer);
        if (offerIndex < 0 || offerIndex >= this.offerSpecs.size()) {
            return;
        }
        CashClerkBlockEntity clerk = this.getClerk();
        if (clerk == null) {
            this.method_31472();
            return;
        }

        CashClerkOfferBook.OfferSpec spec = this.offerSpecs.get(offerIndex);
        TransactionResult result = this.settleMerchantTrade(player, clerk, spec);
        // A failed settlement, such as a wallet charge the service refuses, returns the chip and
        // the paid items and reports the message from the result.
        if (!result.success()) {
            this.undoTrade(player, offer);
            player.method_64398(class_2561.method_43470(result.message()).method_27692(class_124.field_1061));
        } else if (spec.direction() == CashClerkOfferBook.Direction.REDEEM_CHIPS && clerk.getMode().usesWallet()) {
            this.recallResultItem(player, offer);
            this.ensureHasWalletCard(player);
            player.method_64398(class_2561.method_43470("Redeemed " + this.formatAmount(clerk.getMode(), spec.amount(), clerk.resolvedCurrency()) + " in chips to your wallet.").method_27692(class_124.field_1065));
        } else if (clerk.getMode().usesWallet()) {
            this.ensureHasWalletCard(player);
            player.method_64398(class_2561.method_43470("Bought " + this.formatAmount(clerk.getMode(), spec.amount(), clerk.resolvedCurrency()) + " in casino chips from your wallet.").method_27692(class_124.field_1065));
        } else if (spec.direction() == CashClerkOfferBook.Direction.BUY_CHIPS) {
            player.method_64398(class_2561.method_43470("Bought $" + spec.amount() + " in casino chips.").method_27692(class_124.field_1065));
        } else {
            player.method_64398(class_2561.method_43470("Redeemed $" + spec.amount() + " in chips.").method_27692(class_124.field_1065));
        }

        // Offers are rebuilt and sent again after every trade, failed or not, so the open screen
        // shows the refreshed list.
        this.rebuildOffers(player);
        player.method_17354(player.field_7512.field_7763, this.currentOffers, 1, 0, false, false);
        if (result.success()) {
            this.method_73183().method_8396(null, this.method_24515(), class_3417.field_14815, class_3419.field_15254, 1.0f, 1.0f);
        }
    }

    @Override
    public void method_8258(class_1799 stack) {
    }

    @Override
    public int method_19269() {
        return 0;
    }

    @Override
    public void method_19271(int xp) {
    }

    @Override
    public boolean method_19270() {
        return false;
    }

    @Override
    public class_3414 method_18010() {
        return class_3417.field_14815;
    }

    @Override
    public boolean method_38069() {
        return this.method_73183().method_8608();
    }

    @Override
    public boolean method_65125(class_1657 player) {
        return this.method_5805() && !this.method_31481();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Velocity is cleared on every tick, so the entity stays where it was placed.
        this.method_18800(0.0, 0.0, 0.0);
        // The clerk is checked once per 100 ticks, at age 50, 150, 250 and so on, and the entity
        // removes itself if the block entity is gone.
        if (this.field_6012 % 100 == 50 && this.getClerk() == null) {
            this.method_31472();
        }
    }

    public void refreshFromClerk() {
        CashClerkBlockEntity clerk = this.getClerk();
        if (clerk == null) {
            return;
        }
        this.method_5665(class_2561.method_43470(clerk.merchantTitle()));
        this.method_5880(true);
        // Offers are pushed only when the player's open handler is still a class_1728; otherwise
        // the next opening rebuilds them.
        if (this.tradingPlayer instanceof class_3222 serverPlayer && serverPlayer.field_7512 instanceof class_1728) {
            this.rebuildOffers(serverPlayer);
            serverPlayer.method_17354(serverPlayer.field_7512.field_7763, this.currentOffers, 1, 0, false, false);
        }
    }

    public void setClerkPos(class_2338 clerkPos) {
        this.clerkPos = clerkPos;
    }

    public class_2338 getClerkPos() {
        return this.clerkPos;
    }

    @Override
    public void method_5652(class_11372 output) {
        super.method_5652(output);
        output.method_71465("ClerkX", this.clerkPos.method_10263());
        output.method_71465("ClerkY", this.clerkPos.method_10264());
        output.method_71465("ClerkZ", this.clerkPos.method_10260());
    }

    @Override
    public void method_5749(class_11368 input) {
        super.method_5749(input);
        // Integer.MIN_VALUE marks a missing ClerkX, which keeps the current clerkPos; when ClerkX
        // is present but Y or Z is absent, that coordinate becomes 0.
        int x = input.method_71424("ClerkX", Integer.MIN_VALUE);
        if (x != Integer.MIN_VALUE) {
            this.clerkPos = new class_2338(x, input.method_71424("ClerkY", 0), input.method_71424("ClerkZ", 0));
        }
    }

    private void rebuildOffers(class_3222 player) {
        // A new list object is made, not a cleared one, so currentOffers and offerSpecs are
        // rebuilt together; with no clerk both stay empty.
        this.currentOffers = new class_1916();
        this.offerSpecs.clear();
        CashClerkBlockEntity clerk = this.getClerk();
        if (clerk == null) {
            return;
        }

        Currency currency = clerk.resolvedCurrency();
        // The wallet balance is read only in wallet mode; the balance and tender count are passed
        // to the offer builders.
        long walletBalance = clerk.getMode().usesWallet() ? this.walletBalance(player, clerk.resolvedCurrencyId()) : 0L;
        int tenderCount = this.countTender(player, clerk.getMode());
        for (CashClerkOfferBook.OfferSpec spec : CashClerkOfferBook.offerSpecs()) {
            class_1914 offer = this.buildOffer(player, clerk, currency, walletBalance, tenderCount, spec);
            this.currentOffers.add(offer);
            this.offerSpecs.add(spec);
        }

        if (clerk.getMode().usesWallet()) {
            this.ensureHasWalletCard(player);
        }
    }

    private class_1914 buildOffer(class_3222 player, CashClerkBlockEntity clerk, @Nullable Currency currency, long walletBalance, int tenderCount, CashClerkOfferBook.OfferSpec spec) {
        long amount = spec.amount();
        if (spec.direction() == CashClerkOfferBook.Direction.BUY_CHIPS) {
            // These switches over the mode must name every constant; a new CashClerkMode needs a
            // case here and in settleMerchantTrade.
            return switch (clerk.getMode()) {
                case CURRENCY -> this.walletBuyOffer(amount, currency, walletBalance);
                case EMERALD, DIAMOND -> this.itemBuyOffer(clerk.getMode(), amount, tenderCount);
            };
        }

        return switch (clerk.getMode()) {
            case CURRENCY -> this.walletRedeemOffer(amount, currency);
            case EMERALD, DIAMOND -> this.itemRedeemOffer(clerk.getMode(), amount);
        };
    }

    private class_1914 walletBuyOffer(long amount, @Nullable Currency currency, long walletBalance) {
        // The price is a wallet card and not money; the actual charge is made in
        // settleMerchantTrade once the trade happens.
        return new class_1914(new class_9306(MarketStallRegistry.WALLET_CARD_ITEM), CashClerkRegistry.chipStack(amount, 1), 9999, 0, 0.0f);
    }

    private class_1914 itemBuyOffer(CashClerkMode mode, long amount, int tenderCount) {
        // The cost is amount tender items cast to int, so an amount of 5 in EMERALD mode asks 5
        // tender items for one chip.
        return new class_1914(new class_9306(mode.tenderItem(), (int) amount), CashClerkRegistry.chipStack(amount, 1), 9999, 0, 0.0f);
    }

    private class_1914 walletRedeemOffer(long amount, @Nullable Currency currency) {
        return new class_1914(new class_9306(CashClerkRegistry.chipItem(amount)), new class_1799(MarketStallRegistry.WALLET_CARD_ITEM), 9999, 0, 0.0f);
    }

    private class_1914 itemRedeemOffer(CashClerkMode mode, long amount) {
        // The reverse of itemBuyOffer: the chip item for amount returns amount tender items.
        return new class_1914(new class_9306(CashClerkRegistry.chipItem(amount)), new class_1799(mode.tenderItem(), (int) amount), 9999, 0, 0.0f);
    }

    private TransactionResult settleMerchantTrade(class_3222 player, CashClerkBlockEntity clerk, CashClerkOfferBook.OfferSpec spec) {
        long amount = spec.amount();
        return switch (clerk.getMode()) {
            case CURRENCY -> spec.direction() == CashClerkOfferBook.Direction.BUY_CHIPS
                ? this.exchangeService.chargeWalletForMerchantPurchase(player, clerk.resolvedCurrencyId(), amount)
                : this.exchangeService.creditWalletForMerchantRedemption(player, clerk.resolvedCurrencyId(), amount);
            // Item modes need no settlement here and always report success with the spec amount.
            case EMERALD, DIAMOND ->
                TransactionResult.ok(amount, "Merchant item trade settled.");
        };
    }

    private void undoTrade(class_3222 player, class_1914 offer) {
        this.recallResultItem(player, offer);
        // Both cost slots are refunded as copies; an empty second slot is skipped.
        this.refundTradeCost(player, offer.method_19272());
        this.refundTradeCost(player, offer.method_8247());
        // A refunded card may give the player more than one card, so this brings it back to one.
        if (this.getClerk() != null && this.getClerk().getMode().usesWallet()) {
            this.ensureHasWalletCard(player);
        }
    }

    private void recallResultItem(class_3222 player, class_1914 offer) {
        class_1799 result = offer.method_8250();
        if (result.method_7960()) {
            return;
        }
        // A result taken by clicking is still held on the cursor when the trade callback runs.
        class_1799 cursor = player.field_7512.method_34255();
        // Only one item is taken back, from the cursor first and otherwise from the first
        // inventory stack that matches the result's item and components.
        if (class_1799.method_31577(cursor, result) && cursor.method_7947() >= 1) {
            cursor.method_7934(1);
            return;
        }
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (class_1799.method_31577(stack, result) && stack.method_7947() >= 1) {
                stack.method_7934(1);
                player.method_31548().method_5431();
                return;
            }
        }
    }

    private void refundTradeCost(class_3222 player, class_1799 cost) {
        if (cost.method_7960()) {
            return;
        }
        // A copy goes back through method_7394, so the offer's own cost stack is left unchanged.
        player.method_31548().method_7394(cost.method_7972());
    }

    private void ensureHasWalletCard(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(MarketStallRegistry.WALLET_CARD_ITEM)) {
                // Only the first card stack found is set to a count of one; any later card stacks
                // stay as they are.
                stack.method_7939(1);
                return;
            }
        }
        player.method_31548().method_7394(new class_1799(MarketStallRegistry.WALLET_CARD_ITEM));
    }

    private long walletBalance(class_3222 player, String currencyId) {
        AccountRef account = WalletMod.getService().getOrCreatePlayerAccount(player.method_5667());
        return WalletMod.getService().getBalance(account, currencyId);
    }

    private int countTender(class_3222 player, CashClerkMode mode) {
        // Modes with no tender item count as zero.
        return mode.tenderItem() == null ? 0 : ItemSettlement.countItems(player, mode.tenderItem());
    }

    private String formatAmount(CashClerkMode mode, long amount, @Nullable Currency currency) {
        return mode.rewardMode().formatAmount(amount, currency);
    }

    @Nullable
    private CashClerkBlockEntity getClerk() {
        // A null clerkPos or world gives no clerk, which leads callers to remove the entity or
        // skip the work.
        if (this.clerkPos == null || this.method_73183() == null) {
            return null;
        }
        net.minecraft.class_2586 blockEntity = this.method_73183().method_8321(this.clerkPos);
        return blockEntity instanceof CashClerkBlockEntity clerk ? clerk : null;
    }

    /**
     * The same yaw is given to all three rotation setters so the entity faces one way.
     */
    public void alignToClerk(float yaw) {
        this.method_36456(yaw);
        this.method_5847(yaw);
        this.method_5636(yaw);
    }
}
