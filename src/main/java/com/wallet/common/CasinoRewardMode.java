/*
 * Lists the ways a casino game can stake or pay out: wallet currency, casino chips, or a vanilla
 * item named by registry id. The predicates classify modes for callers, unitLabel and formatAmount
 * render a mode's stake text, and next cycles through the modes in declaration order. Only EMERALD
 * and DIAMOND carry an item id, so only those resolve to an item.
 */
package com.wallet.common;

import com.wallet.api.Currency;
import com.wallet.command.PlayerCommands;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

public enum CasinoRewardMode {
    CURRENCY("Currency", null),
    CHIPS("Casino Chips", null),
    EMERALD("Emeralds", "minecraft:emerald"),
    DIAMOND("Diamonds", "minecraft:diamond");

    private final String displayName;
    @Nullable
    private final String itemId;

    CasinoRewardMode(String displayName, @Nullable String itemId) {
        this.displayName = displayName;
        this.itemId = itemId;
    }

    public String displayName() {
        return displayName;
    }

    @Nullable
    public class_1792 item() {
        if (itemId == null) {
            return null;
        }
        // Resolves the id through the item registry on each call rather than caching the item.
        return class_7923.field_41178.method_63535(class_2960.method_60654(itemId));
    }

    @Nullable
    public String itemId() {
        return itemId;
    }

    public boolean usesWallet() {
        return this == CURRENCY;
    }

    public boolean usesChips() {
        return this == CHIPS;
    }

    public boolean usesDirectItem() {
        return itemId != null;
    }

    /**
     * True for CHIPS as well, whereas usesDirectItem is true only for EMERALD and DIAMOND.
     */
    public boolean isItemMode() {
        return this != CURRENCY;
    }

    public String unitLabel(@Nullable Currency currency, String currencyId) {
        if (this == CURRENCY) {
            return currency != null ? currency.displayName() + " (" + currency.currencyId() + ")" : currencyId;
        }
        if (this == CHIPS) {
            return "Casino Chips";
        }
        return displayName;
    }

    public String formatAmount(long amount, @Nullable Currency currency) {
        if (this == CURRENCY) {
            if (currency != null) {
                String symbol = currency.symbol();
                // A null or blank symbol falls back to a "$" prefix with the currency's own scale.
                if (symbol != null && !symbol.isBlank()) {
                    return PlayerCommands.formatBalance(amount, currency);
                }
                return MoneyFormatter.format(amount, "$", currency.scale());
            }
            return "$" + amount;
        }
        if (this == CHIPS) {
            return "$" + amount;
        }
        // Earlier returns leave only EMERALD and DIAMOND here. Only an amount of exactly 1 is
        // singular: 1 gives "1 emerald", while 0 and 3 give "0 diamonds" and "3 diamonds".
        String singular = this == EMERALD ? "emerald" : "diamond";
        return amount + " " + (amount == 1L ? singular : singular + "s");
    }

    public CasinoRewardMode next() {
        CasinoRewardMode[] vals = values();
        // Wraps from the last constant back to the first: DIAMOND at ordinal 3 gives (3 + 1) % 4 =
        // 0, which is CURRENCY.
        return vals[(ordinal() + 1) % vals.length];
    }
}
